package com.norvatec.nutrition.bo;

import static org.junit.Assert.assertEquals;

import net.norvatec.fw.db.DhDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;

@RunWith(RobolectricTestRunner.class)
public class SolutionBOTest {

	private final DhDB db = new DhDB(RuntimeEnvironment.getApplication());
	private final SolutionBO bo = new SolutionBO();

	@After
	public void close() {
		db.getDb().close();
	}

	private void plan(int id, String userId, String meal, String day) {
		Solution s = new Solution();
		s.setSolutionId(id);
		s.setUserid(userId);
		s.setFastTime(meal);
		s.setCreateTime(day);
		db.save(s);
		for (String recipeId : new String[] { "r1", "r2" }) {
			SolutionRecipe r = new SolutionRecipe();
			r.setSolutionId(id);
			r.recipeId = recipeId;
			r.setWeight(100);
			db.save(r);
		}
	}

	@Test
	public void deleteTodaySolutionRemovesOnlyThatPlanAndItsRecipes() {
		plan(1, "u1", "早餐", "2024-05-01");
		plan(2, "u1", "午餐", "2024-05-01");
		plan(3, "u1", "早餐", "2024-05-02");
		plan(4, "u2", "早餐", "2024-05-01");

		bo.deleteTodaySolution(db, "早餐", "u1", "2024-05-01");

		assertEquals(3, db.queryList(Solution.class, null).size());
		assertEquals(0, db.queryList(SolutionRecipe.class, ":solutionId = ?", 1).size());
		Cursor c = db.getDb().rawQuery("select count(*), sum(weight) from solutionrecipe", null);
		c.moveToFirst();
		assertEquals(6, c.getInt(0));
		assertEquals(600, c.getDouble(1), 0);
		c.close();
	}

	@Test
	public void maxIdsAreZeroOnEmptyTablesAndTheLargestIdOtherwise() {
		assertEquals(0, bo.getSolutionId(db));
		assertEquals(0, CatalogBO.getMaxCatalogTmpId(db));

		plan(7, "u1", "早餐", "2024-05-01");
		plan(3, "u1", "午餐", "2024-05-01");
		for (int id : new int[] { 2, 5 }) {
			Catalog catalog = new Catalog();
			catalog.setCustomtmpid(id);
			db.save(catalog);
		}
		assertEquals(7, bo.getSolutionId(db));
		assertEquals(5, CatalogBO.getMaxCatalogTmpId(db));
	}
}
