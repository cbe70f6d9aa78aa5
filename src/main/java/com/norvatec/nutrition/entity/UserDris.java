package com.norvatec.nutrition.entity;

import net.norvatec.fw.db.ann.Column;
import net.norvatec.fw.db.ann.NoColumn;

/**
 * 家庭成员表: a member of the family group with the daily reference intake (DRI) of the 16
 * nutrients of API.findElements.
 */
public class UserDris {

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
	public String createtime;
	/** 每日营养素参考摄入量*/
	public double energy, protein, fat, carbohydrates, ca, p, k, na, fe, zn, se, cu, ve, vb1, vb2, vc;
	/** 在家庭组中所占的比例, computed at run time*/
	@NoColumn
	public double percent;

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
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

	public String getImagepath() {
		return imagepath;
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

	public double getBmi() {
		return bmi;
	}

	public double getEnergy() {
		return energy;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
