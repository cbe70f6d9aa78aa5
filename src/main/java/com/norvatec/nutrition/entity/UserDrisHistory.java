package com.norvatec.nutrition.entity;

import net.norvatec.fw.db.ann.Column;

/**
 * 成员历史表: the record of a member on one day (same properties as UserDris), one row per user,
 * group and createtime.
 */
public class UserDrisHistory {

	/** 用户id*/
	@Column(pk=true)
	public String userId;
	/** 群组id*/
	@Column(pk=true)
	public String groupId;
	/** 姓名*/
	public String userName;
	/** 性别 男/女*/
	public String sex;
	/** 生日 yyyy-MM-dd*/
	public String birthday;
	/** 身高(厘米)*/
	public double height;
	/** 体重(千克)*/
	public double weight;
	/** 头像文件名*/
	public String imagepath;
	/** 劳动强度, index into API.workings*/
	public String intensity;
	/** 人群, index into API.crow*/
	public String crow;
	/** 孕期, index into API.pregnancy*/
	public String pregnancy;
	public double bmi;
	/** 记录日期 yyyy-MM-dd*/
	@Column(pk=true)
	public String createtime;
	/** 每日营养素参考摄入量*/
	public double energy, protein, fat, carbohydrates, ca, p, k, na, fe, zn, se, cu, ve, vb1, vb2, vc;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public double getHeight() {
		return height;
	}

	public double getWeight() {
		return weight;
	}

	public String getIntensity() {
		return intensity;
	}

	public String getCrow() {
		return crow;
	}

	public String getPregnancy() {
		return pregnancy;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
