package com.norvatec.nutrition.vo;

/**
 * One dish of a scheme as shown in the scheme grids.
 */
public class TemplateItem {

	public String name;
	public String imagepath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}
}
