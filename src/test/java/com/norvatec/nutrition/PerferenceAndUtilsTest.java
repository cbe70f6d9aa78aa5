package com.norvatec.nutrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatec.nutrition.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerferenceAndUtilsTest {

	@Test
	public void weekRunsMondayToSundayAndMonthFromFirstToLast() throws Exception {
		Calendar start = day(DateUtils.getWeekStart());
		Calendar end = day(DateUtils.getWeekEnd());
		String today = DateUtils.getCurentDate();
		assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
		assertEquals(Calendar.SUNDAY, end.get(Calendar.DAY_OF_WEEK));
		assertTrue(DateUtils.getWeekStart().compareTo(today) <= 0 && today.compareTo(DateUtils.getWeekEnd()) <= 0);
		start.add(Calendar.DAY_OF_MONTH, 6);
		assertEquals(start, end);

		assertEquals(today.substring(0, 8) + "01", DateUtils.getMonthStart());
		Calendar next = day(DateUtils.getMonthEnd());
		next.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
		assertTrue(DateUtils.getMonthEnd().startsWith(today.substring(0, 8)));
	}

	@Test
	public void ageCountsFullYearsOnly() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -18);
		assertEquals(18, DateUtils.getAge(DateUtils.formatDate(c.getTime())));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(17, DateUtils.getAge(DateUtils.formatDate(c.getTime())));
		assertEquals(0, DateUtils.getAge(null));
		assertEquals(0, DateUtils.getAge("生日"));
	}

	private static Calendar day(String s) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s));
		return c;
	}
}
