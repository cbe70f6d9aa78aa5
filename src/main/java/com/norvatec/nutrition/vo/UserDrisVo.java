package com.norvatec.nutrition.vo;

import java.io.Serializable;

/**
 * A member as listed for selection, read from the userDris table.
 */
public class UserDrisVo implements Serializable {

	public String userId;
	public String groupId;
	public String userName;
	public String imagepath;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getImagepath() {
		return imagepath;
	}
}
