package com.norvatec.nutrition.entity;

import net.norvatec.fw.db.ann.Column;

/**
 * 方案菜谱表: one dish of a Solution, with its weight in grams and its nutrients.
 */
public class SolutionRecipe {

	/** 方案id*/
	@Column(pk=true)
	public int solutionId;
	/** 菜谱id*/
	@Column(pk=true)
	public String recipeId;
	/** 菜名*/
	public String recipeName;
	/** 图片*/
	public String recipeImage;
	/** 重量(克)*/
	public double weight;
	/** 营养素*/
	public double energy, protein, fat, carbohydrates, ca, p, k, na, fe, zn, se, cu, ve, vb1, vb2, vc;

	public void setSolutionId(int solutionId) {
		this.solutionId = solutionId;
	}

	public String getRecipeId() {
		return recipeId;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public String getRecipeImage() {
		return recipeImage;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
}
