/*
 * A recipe saved as a favorite by a family group, keyed on both groupId and recipeId, with the
 * name, image, craft and flavor stored next to the key.
 */
package com.norvatec.nutrition.entity;

import net.norvatec.fw.db.ann.Column;

/**
 * 菜谱收藏表
 */
public class CollectionRecipe {

	/** 群组id*/
	@Column(pk=true)
	public String groupId;
	/** 菜谱id*/
	@Column(pk=true)
	public String recipeId;
	/** 菜名*/
	public String recipeName;
	/** 图片*/
	public String recipeImage;
	/** 工艺*/
	public String craft;
	/** 口味*/
	public String flavor;

	/**
	 * Only some fields have accessors; craft and flavor are public fields and are set directly.
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getRecipeId() {
		return recipeId;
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
