package com.norvatec.nutrition.bo;

import net.norvatec.fw.db.DhDB;

import android.database.Cursor;

import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;

/**
 * 方案业务类: the stored plans (Solution with its SolutionRecipe rows).
 */
public class SolutionBO {

	/**
	 * The largest stored solutionId, 0 when there is none. The caller adds one for a new plan.
	 */
	public int getSolutionId(DhDB db) {
		db.createTable(Solution.class);
		Cursor c = db.getDb().rawQuery("select max(solutionId) from solution", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Deletes the plans of one user for one meal on one day, with their recipes, so that the plan
	 * saved next is the only one.
	 */
	public void deleteTodaySolution(DhDB db, String fastTime, String userId, String createTime) {
		String where = ":userid = ? and :fastTime = ? and :createTime = ?";
		for (Solution s : db.queryList(Solution.class, where, userId, fastTime, createTime)) {
			db.delete(SolutionRecipe.class, ":solutionId = ?", s.solutionId);
		}
		db.delete(Solution.class, where, userId, fastTime, createTime);
	}
}
