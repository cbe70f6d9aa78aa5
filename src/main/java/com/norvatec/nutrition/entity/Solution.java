package com.norvatec.nutrition.entity;

import java.util.List;

import net.norvatec.fw.db.ann.Column;
import net.norvatec.fw.db.ann.NoColumn;

/**
 * 方案表: the dishes chosen for one user's meal on one day, with the nutrient totals of the meal.
 */
public class Solution {

	/** 方案id, the largest stored id plus one*/
	@Column(pk=true)
	public int solutionId;
	/** 用户id*/
	public String userid;
	/** 日期 yyyy-MM-dd*/
	public String createTime;
	/** 早餐/午餐/晚餐*/
	public String fastTime;
	/** 成品/原料, sent by the server*/
	public String solutionType;
	/** 营养素合计*/
	public double energy, protein, fat, carbohydrates, ca, p, k, na, fe, zn, se, cu, ve, vb1, vb2, vc;
	/** 方案菜谱*/
	@NoColumn
	public List<SolutionRecipe> recipeResult;

	public void setSolutionId(int solutionId) {
		this.solutionId = solutionId;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setFastTime(String fastTime) {
		this.fastTime = fastTime;
	}

	public List<SolutionRecipe> getRecipeResult() {
		return recipeResult;
	}
}
