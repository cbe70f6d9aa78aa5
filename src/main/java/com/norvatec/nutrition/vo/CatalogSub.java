/*
 * Holds a sub-category's code, name and image path behind getters; select alone has a setter, so
 * it is the only state the object changes.
 */
package com.norvatec.nutrition.vo;

import java.io.Serializable;

/**
 * 子分类 of a Catalog.
 */
public class CatalogSub implements Serializable {

	public String code;
	public String name;
	public String imagepath;
	/** 是否选中*/
	public boolean select;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getImagepath() {
		return imagepath;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
