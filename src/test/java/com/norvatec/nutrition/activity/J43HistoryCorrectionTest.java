/*
 * Tests correcting a member's data for a past day. history() saves a UserDrisHistory row copied
 * from the member, with its own date and height. open() builds UserHistoryInfoUpdateActivity for a
 * member id and a day. Saving the form updates that day's row when one exists. When none exists,
 * it adds a row filled from the member.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;

import net.norvatec.fw.util.BeanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J43HistoryCorrectionTest {

	static UserDrisHistory history(UserDris user, String day, double height) {
		UserDrisHistory h = new UserDrisHistory();
		// The member's fields are copied first, so only the date and height set afterwards differ
		// from the member.
		BeanUtil.copyBean(user, h);
		h.createtime = day;
		h.height = height;
		Family.db().save(h);
		return h;
	}

	static UserHistoryInfoUpdateActivity open(UserDris user, String day) {
		Intent it = new Intent().putExtra("userId", user.userId).putExtra("selectDate", day);
		return Robolectric.buildActivity(UserHistoryInfoUpdateActivity.class, it).setup().get();
	}

	@Test
	public void J43CorrectAPastDayKeepsOneRowForThatDay() {
		UserDris user = Family.start();
		// These are changed on the member in memory only, so they reach the database only through
		// the history row saved next.
		user.sex = "女";
		user.crow = "1";
		history(user, "2024-05-01", 150);
		UserHistoryInfoUpdateActivity form = open(user, "2024-05-01");
		assertEquals("成员更新", ((TextView) form.findViewById(R.id.reForm_backIV)).getText().toString());
		// The form shows the day's height of 150, not the member's height.
		assertEquals("150.0", ((TextView) form.findViewById(R.id.person_height_et)).getText().toString());
		// that day's sex is shown checked (white on green), and can be changed
		assertEquals(Color.WHITE, ((TextView) form.findViewById(R.id.reForm_girlTV)).getCurrentTextColor());
		form.findViewById(R.id.reForm_boyTV).performClick();
		((TextView) form.findViewById(R.id.weight_et)).setText("48");
		form.findViewById(R.id.reForm_cmtIV).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertEquals("更新成功！", TestSupport.toast());
		UserDrisHistory row = Family.db().queryFrist(UserDrisHistory.class, ":userId = ? and :createtime = ? ", user.userId,
				"2024-05-01");
		// Weight and sex come from the form, and height stays from the day's row. Switching to a
		// boy also sets the crowd to "0".
		assertEquals(48, row.weight, 0);
		assertEquals(150, row.height, 0);
		assertEquals("男", row.sex);
		assertEquals("0", row.crow); // a boy is in the general crowd
		// One row means the save updated the day's row rather than adding a second one.
		assertEquals(1, Family.db().queryList(UserDrisHistory.class, ":userId = ? ", user.userId).size());
	}

	@Test
	public void J43ADayWithoutHistoryStartsFromTheMemberAndAddsItsRow() {
		UserDris user = Family.start();
		UserHistoryInfoUpdateActivity form = open(user, "2024-04-02");
		assertEquals(user.userName, ((TextView) form.findViewById(R.id.register_username_et)).getText().toString());
		form.findViewById(R.id.reForm_cmtIV).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		UserDrisHistory row = Family.db().queryFrist(UserDrisHistory.class, ":userId = ? and :createtime = ? ", user.userId,
				"2024-04-02");
		// With no row for that day, the member's own height is saved.
		assertEquals(user.height, row.height, 0);
	}

	@Test
	public void J43AMemberWithoutARowInTheGroupOpensABlankForm() {
		UserDris gone = new UserDris();
		gone.userId = "gone";
		// A member id with no member row leaves the name field empty.
		assertEquals("", ((TextView) open(gone, "2024-04-02").findViewById(R.id.register_username_et)).getText().toString());
	}
}
