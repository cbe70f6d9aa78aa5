/*
 * Holds one ingredient line of a food basket: an amount (actweight) of one material with its name
 * and type, plus recipe name, recipe type and image path for display. Three fields carry
 * @Column(pk=true): fasttime, createTime and materialsid, so these three values together identify
 * a row. The three @NoColumn fields are kept out of the column mapping. The fields are public, and
 * the accessors only read or assign them, with no checks.
 */
package com.norvatec.nutrition.entity;

import net.norvatec.fw.db.ann.Column;
import net.norvatec.fw.db.ann.NoColumn;

/**
 * 菜篮表
 *
 */
public class FoodBasket {


	/** 快捷ID*/
	@Column(pk=true)
	public String fasttime;
	/** 生成时间*/
	@Column(pk=true)
	public String createTime;
	/** 材料id/plal_0001*/
	@Column(pk=true)
	public String materialsid;
	/** 数量*/
	public double actweight;
	/** 材料名称*/
	public String materialsname;
	/** 材料种类*/
	public String materialstype;

	/** 菜名*/
	@NoColumn
	public String recipeName;
	/** 菜式*/
	@NoColumn
	public String recipeType;
	/** 图片*/
	@NoColumn
	public String imagePath;

	
	public String getFasttime() {
		return fasttime;
	}

	public void setFasttime(String fasttime) {
		this.fasttime = fasttime;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getMaterialsid() {
		return materialsid;
	}

	public void setMaterialsid(String materialsid) {
		this.materialsid = materialsid;
	}
	
	/**
	 * Returns the stored amount; an item never given an amount reads 0.0, the default for a double
	 * field.
	 */
	public double getActweight() {
		return actweight;
	}

	public void setActweight(double actweight) {
		this.actweight = actweight;
	}
	
	public String getMaterialsname() {
		return materialsname;
	}

	public void setMaterialsname(String materialsname) {
		this.materialsname = materialsname;
	}
	
	public String getMaterialstype() {
		return materialstype;
	}

	public void setMaterialstype(String materialstype) {
		this.materialstype = materialstype;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	public String getRecipeType() {
		return recipeType;
	}

	public void setRecipeType(String recipeType) {
		this.recipeType = recipeType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
