package com.norvatec.nutrition.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
	/** actual as a percentage of target, to one decimal; 0 when the target is 0. */
	public static double percentWithDouble(String actual, String target) {
		double t = Double.parseDouble(target);
		if (t == 0) {
			return 0;
		}
		return round(Double.parseDouble(actual) / t * 100, 1);
	}

	/** Rounded to two decimals. */
	public static double doubleFormat(double d) {
		return round(d, 2);
	}

	private static double round(double d, int scale) {
		return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
