/*
 * Catalog is one row of the custom plan table, with customtmpid as its primary key. It implements
 * Serializable, so a whole plan can be written with Java serialization, for example into a Bundle.
 * subList is not transient, so it is serialized along with the plan.
 */
package com.norvatec.nutrition.entity;

import java.io.Serializable;
import java.util.List;

import com.norvatec.nutrition.vo.CatalogSub;

import net.norvatec.fw.db.ann.Column;
import net.norvatec.fw.db.ann.NoColumn;

/**
 * 自定义方案表: a meal plan of the user built from the catalog of the server. code1/name1/imagepath1
 * and code2/name2/imagepath2 are comma-terminated lists, e.g. "A,B,".
 */
public class Catalog implements Serializable {

	/** 方案id, the largest stored id plus one*/
	@Column(pk=true)
	public int customtmpid;
	/** 方案名*/
	public String name;
	/** 成品/原料*/
	public String type;
	/** 早餐/午餐/晚餐*/
	public String fasttime;
	/** 生成时间 yyyy-MM-dd*/
	public String createtime;
	/**
	 * To add an item to one of these lists, append the value followed by a comma so the list stays
	 * comma-terminated; for example, "A,B," + "C," gives "A,B,C,".
	 */
	public String code1;
	public String name1;
	public String imagepath1;
	/**
	 * The second group of lists uses the same comma-terminated form as code1, name1 and
	 * imagepath1.
	 */
	public String code2;
	public String name2;
	public String imagepath2;
	/** 子分类*/
	@NoColumn
	public List<CatalogSub> subList;
	/** 是否选中*/
	@NoColumn
	public boolean select;

	public void setCustomtmpid(int customtmpid) {
		this.customtmpid = customtmpid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFasttime(String fasttime) {
		this.fasttime = fasttime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCode1() {
		return code1;
	}

	public void setCode1(String code1) {
		this.code1 = code1;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getImagepath1() {
		return imagepath1;
	}

	public void setImagepath1(String imagepath1) {
		this.imagepath1 = imagepath1;
	}

	public String getCode2() {
		return code2;
	}

	public void setCode2(String code2) {
		this.code2 = code2;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getImagepath2() {
		return imagepath2;
	}

	public void setImagepath2(String imagepath2) {
		this.imagepath2 = imagepath2;
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it show in this plan; it is
	 * null until something assigns subList, since the field has no initializer.
	 */
	public List<CatalogSub> getSubList() {
		return subList;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
