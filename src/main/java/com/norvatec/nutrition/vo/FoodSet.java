/*
 * Holds one food entry: a recipe id, names, an image, and carbohydrate, protein and fat amounts as
 * boxed Doubles, plus an int solution id. The five-argument constructor leaves foodImage null and
 * solutionId 0, and the no-argument constructor leaves every field at its default. An unset macro
 * getter returns null, so unboxing it into a double throws NullPointerException.
 */
package com.norvatec.nutrition.vo;

public class FoodSet {
	private String foodImage;
	private String foodNames;
	private Double carbohydrates;
	private Double protein;
	private Double fat;
	private String recipe_id;
	/**
	 * Being primitive, an unset solutionId reads 0 rather than null, so 0 cannot be told apart
	 * from a real id of 0.
	 */
	private int solutionId;

	public FoodSet() {
	}
	public FoodSet(String recipe_id, String foodNames, Double carbohydrates, Double protein, Double fat) {
		super();
		this.recipe_id = recipe_id;
		this.foodNames = foodNames;
		this.carbohydrates = carbohydrates;
		this.protein = protein;
		this.fat = fat;
	}
	
	public String getFoodImage() {
		return foodImage;
	}
	
	public void setFoodImage(String foodImage) {
		this.foodImage = foodImage;
	}
	
	public String getFoodNames() {
		return foodNames;
	}
	
	public void setFoodNames(String foodNames) {
		this.foodNames = foodNames;
	}
	
	public Double getCarbohydrates() {
		return carbohydrates;
	}
	
	public void setCarbohydrates(Double carbohydrates) {
		this.carbohydrates = carbohydrates;
	}
	
	public Double getProtein() {
		return protein;
	}
	
	public void setProtein(Double protein) {
		this.protein = protein;
	}
	
	public Double getFat() {
		return fat;
	}
	
	public void setFat(Double fat) {
		this.fat = fat;
	}
	
	public String getRecipe_id() {
		return recipe_id;
	}
	
	public void setRecipe_id(String recipe_id) {
		this.recipe_id = recipe_id;
	}
	public int getSolutionId() {
		return solutionId;
	}
	public void setSolutionId(int solutionId) {
		this.solutionId = solutionId;
	}
	
	
}
