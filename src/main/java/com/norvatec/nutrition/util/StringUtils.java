package com.norvatec.nutrition.util;

public class StringUtils {
	/** True for null and for text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
