package com.norvatec.nutrition.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as yyyy-MM-dd, the form the database and the server use.
 */
public class DateUtils {

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** Today. */
	public static String getCurentDate() {
		return formatDate(new Date());
	}

	/** Full years since a yyyy-MM-dd birthday; 0 when it is missing or not a date. */
	public static int getAge(String birthday) {
		if (StringUtils.isEmpty(birthday)) {
			return 0;
		}
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday.trim()));
		} catch (ParseException e) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return Math.max(age, 0);
	}

	/** Monday of this week (weeks run Monday to Sunday). */
	public static String getWeekStart() {
		return formatDate(monday().getTime());
	}

	/** Sunday of this week. */
	public static String getWeekEnd() {
		Calendar c = monday();
		c.add(Calendar.DAY_OF_MONTH, 6);
		return formatDate(c.getTime());
	}

	/** First day of this month. */
	public static String getMonthStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return formatDate(c.getTime());
	}

	/** Last day of this month. */
	public static String getMonthEnd() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return formatDate(c.getTime());
	}

	private static Calendar monday() {
		Calendar c = Calendar.getInstance();
		// Sunday is day 1 in Calendar; it belongs to the week that began six days before.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c;
	}
}
