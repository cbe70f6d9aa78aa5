/*
 * A set meal saved as a favorite by a family group, keyed on both groupId and packageId.
 */
package com.norvatec.nutrition.entity;

import net.norvatec.fw.db.ann.Column;

/**
 * 套餐收藏表: recipeId, recipeName and recipeImage are comma-joined lists of the package's dishes.
 */
public class CollectionPackage {

	/** 群组id*/
	@Column(pk=true)
	public String groupId;
	/** 套餐id*/
	@Column(pk=true)
	public String packageId;
	/**
	 * Each dish list is a single string, so adding or removing a dish means rewriting the whole
	 * value; splitting "a,b" on commas gives a and b.
	 */
	public String recipeId;
	public String recipeName;
	public String recipeImage;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setRecipeId(String recipeId) {
		this.recipeId = recipeId;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	public String getRecipeImage() {
		return recipeImage;
	}

	public void setRecipeImage(String recipeImage) {
		this.recipeImage = recipeImage;
	}
}
