/*
 * Describes one subscribable category: a system-assigned id marked @Column(pk=true), a display
 * name, an image path, a type and a source flag, with plain accessors over public fields; it
 * implements Serializable.
 */
package com.norvatec.nutrition.entity;

import java.io.Serializable;

import net.norvatec.fw.db.ann.Column;

/**
 * 群组订阅表
 *
 */
public class Subscribe implements Serializable {

	/**分类id 系统分配*/
	@Column(pk=true)
	public String subscribeid;

	/**分类名*/
	public String subscribename;
	/**图片地址*/
	public String imagepath;
	/**类型*/
	public String type;
	/**来源*/
	public String userflg; //0系统分类 其他为群组id
	
	public Subscribe() {
		super();
	}

	public String getSubscribeid() {
		return subscribeid;
	}

	public void setSubscribeid(String subscribeid) {
		this.subscribeid = subscribeid;
	}

	public String getSubscribename() {
		return subscribename;
	}

	public void setSubscribename(String subscribename) {
		this.subscribename = subscribename;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Per the field's note, "0" marks a system category and any other value is a group id; the
	 * value is returned as stored, with no parsing.
	 */
	public String getUserflg() {
		return userflg;
	}

	public void setUserflg(String userflg) {
		this.userflg = userflg;
	}

}
