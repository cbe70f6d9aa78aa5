package com.norvatec.nutrition.vo;

/**
 * A dish of a logged meal as read by the history and food basket queries: FoodSet with the weight,
 * the solution type and the names of the members who ate it.
 */
public class Recipe extends FoodSet {

	private double weight;
	private String type;
	private String userName;

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
