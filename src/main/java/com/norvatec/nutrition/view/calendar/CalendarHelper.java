package com.norvatec.nutrition.view.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import hirondelle.date4j.DateTime;

/**
 * Conversions between date texts, java.util.Date and the date4j DateTime that the calendar uses.
 */
public class CalendarHelper {

	public static Date getDateFromString(String dateString, String dateFormat) throws ParseException {
		return new SimpleDateFormat(dateFormat, Locale.ENGLISH).parse(dateString);
	}

	/**
	 * The day of dateString, or null when it does not match dateFormat.
	 */
	public static DateTime getDateTimeFromString(String dateString, String dateFormat) {
		try {
			return convertDateToDateTime(getDateFromString(dateString, dateFormat));
		} catch (ParseException e) {
			return null;
		}
	}

	public static DateTime convertDateToDateTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return DateTime.forDateOnly(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public static Date convertDateTimeToDate(DateTime dateTime) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay());
		return c.getTime();
	}
}
