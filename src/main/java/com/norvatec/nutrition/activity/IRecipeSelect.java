package com.norvatec.nutrition.activity;

import com.norvatec.nutrition.vo.SelectRecipe;

/**
 * The screen that holds the recipes being chosen (AddRecipeActivity, RecipeSelectActivity); the
 * favourites and history tabs add and remove their recipes through it, by recipe id.
 */
public interface IRecipeSelect {
	boolean addRecipe(SelectRecipe recipe);

	void removeRecipe(String id);

	boolean isContains(String id);
}
