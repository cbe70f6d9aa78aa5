package net.norvatec.fw.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.vo.UserDrisVo;

@RunWith(RobolectricTestRunner.class)
public class DhDBTest {

	/**
	 * Built per test instance against the application context; close() runs after each test.
	 */
	private final DhDB db = new DhDB(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		db.getDb().close();
	}

	/**
	 * Every history row gets groupId g1, so rows built here differ only by user, day and weight.
	 */
	private static UserDrisHistory history(String userId, String day, double weight) {
		UserDrisHistory h = new UserDrisHistory();
		h.userId = userId;
		h.groupId = "g1";
		h.createtime = day;
		h.weight = weight;
		return h;
	}

	private static UserDris user(String userId, String groupId, String name) {
		UserDris u = new UserDris();
		u.userId = userId;
		u.groupId = groupId;
		u.userName = name;
		return u;
	}

	@Test
	public void saveWithSameCompositeKeyReplacesTheRow() {
		db.save(history("u1", "2024-05-01", 60));
		db.save(history("u1", "2024-05-02", 61));
		// Same user, group and day as the first save, so this replaces that row: two rows remain,
		// and that day reads weight 62.
		db.save(history("u1", "2024-05-01", 62));

		List<UserDrisHistory> list = db.queryList(UserDrisHistory.class, ":userId = ? and :groupId = ? ", "u1", "g1");
		assertEquals(2, list.size());
		assertEquals(62, db.queryFrist(UserDrisHistory.class, ":createtime = ?", "2024-05-01").getWeight(), 0);

		// update and delete by bean match on the whole key
		UserDrisHistory h = history("u1", "2024-05-02", 70);
		// No where clause: the row is found by its key fields, so the day's weight becomes 70, and
		// the delete removes that same row.
		db.update(h);
		assertEquals(70, db.queryFrist(UserDrisHistory.class, ":createtime = ?", "2024-05-02").weight, 0);
		db.delete(h);
		// A null where clause selects every row, leaving one.
		assertEquals(1, db.queryList(UserDrisHistory.class, null).size());
	}

	@Test
	public void whereClausesTakeFieldTokensAndParameters() {
		db.save(user("u1", "g1", "妈妈"));
		db.save(user("u2", "g1", "爸爸"));
		db.save(user("u1", "g2", "other"));

		// The colon token and the bare column name userId both work in one clause; only u2 in g1
		// matches.
		assertEquals("爸爸", db.queryFrist(UserDris.class, ":groupId = ? and userId = ? ", "g1", "u2").userName);
		// No match gives null, not an exception.
		assertNull(db.queryFrist(UserDris.class, ":userId = ? and :groupId = ? ", "u3", "g1"));

		// Raw SQL plus a where clause built by SqlProxy maps rows onto a view object; g1 holds two
		// users.
		List<UserDrisVo> vos = db.queryList(SqlProxy.selectSql(UserDrisVo.class, "select * from userDris ", ":groupId = ? ", "g1"));
		List<String> names = new ArrayList<String>();
		for (UserDrisVo vo : vos) {
			names.add(vo.getUserName());
		}
		assertEquals(2, names.size());
		assertEquals(true, names.contains("妈妈") && names.contains("爸爸"));

		UserDris changed = user("u1", "g1", "奶奶");
		// Renames u1 in g1; the delete of u2 then leaves one g1 row, the renamed one.
		db.update(changed, ":userId = ? and :groupId = ? ", "u1", "g1");
		db.delete(UserDris.class, ":userId = ? and :groupId = ? ", "u2", "g1");
		assertEquals("奶奶", db.queryList(UserDris.class, ":groupId = ? ", "g1").get(0).getUserName());
		assertEquals(1, db.queryList(UserDris.class, ":groupId = ? ", "g1").size());
	}

	@Test
	public void noColumnFieldsStayOutOfTheTable() {
		UserDris u = user("u1", "g1", "妈妈");
		// percent is set but not stored, so it reads back as 0, while energy is kept as 1800.
		u.setPercent(0.4);
		u.energy = 1800;
		db.save(u);
		Solution s = new Solution();
		s.solutionId = 1;
		s.recipeResult = new ArrayList<SolutionRecipe>();
		db.save(s);

		assertFalse(columns("userDris").contains("percent"));
		assertFalse(columns("solution").contains("recipeResult"));
		UserDris read = db.queryFrist(UserDris.class, ":userId = ?", "u1");
		assertEquals(0, read.getPercent(), 0);
		assertEquals(1800, read.getEnergy(), 0);
	}

	private List<String> columns(String table) {
		List<String> names = new ArrayList<String>();
		// table_info gives one row per column, with the column's name in its name field.
		Cursor c = db.getDb().rawQuery("pragma table_info(" + table + ")", null);
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return names;
	}
}
