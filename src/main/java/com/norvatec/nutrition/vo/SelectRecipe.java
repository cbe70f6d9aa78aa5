/*
 * Holds a recipe picked for evaluation: descriptive fields plus a quantity kept as three strings
 * that callers must parse. Before any setter runs, the quantity reads as 100 units of 克, each unit
 * weighing 1.
 */
package com.norvatec.nutrition.vo;

import java.io.Serializable;

/**
 * A recipe chosen for evaluation. weight and unitWeight hold numbers as text.
 */
public class SelectRecipe implements Serializable {

	public String recipeid;
	public String recipename;
	public String imagepath;
	public String tagname;
	public String craft;
	public String flavor;
	public String usecount;
	/** 重量: the count in unitName, 100 克 until the keyboard sets it*/
	public String weight = "100";
	/** 单位重量(克)*/
	public String unitWeight = "1";
	/** 单位名称*/
	public String unitName = "克";
	/** 是否选中*/
	public boolean select;

	public String getRecipeid() {
		return recipeid;
	}

	public void setRecipeid(String recipeid) {
		this.recipeid = recipeid;
	}

	public String getRecipename() {
		return recipename;
	}

	public void setRecipename(String recipename) {
		this.recipename = recipename;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getTagname() {
		return tagname;
	}

	public void setCraft(String craft) {
		this.craft = craft;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public void setUsecount(String usecount) {
		this.usecount = usecount;
	}

	public String getWeight() {
		return weight;
	}

	/**
	 * Stores the text as given; nothing here checks that it parses as a number, so an empty or
	 * non-numeric string is kept unchanged.
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getUnitWeight() {
		return unitWeight;
	}

	/**
	 * With the default "1", the weight count equals grams directly, since unitName also starts as
	 * 克.
	 */
	public void setUnitWeight(String unitWeight) {
		this.unitWeight = unitWeight;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
