package com.norvatec.nutrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerferenceAndUtilsTest {

	@Test
	public void perferenceSurvivesRefreshAndLoad() {
		NutritionPerference p = IocContainer.getShare().get(NutritionPerference.class);
		assertTrue(p.isFirstUse);
		assertEquals("default", p.groupId);
		assertEquals(1, p.version);

		p.isFirstUse = false;
		p.groupId = "g7";
		p.checkInDate = "2024-05-01";
		p.refresh();
		NutritionPerference other = new NutritionPerference();
		assertFalse(other.isFirstUse);
		assertEquals("g7", other.groupId);
		assertEquals("2024-05-01", other.checkInDate);

		other.bindAcount = "13800000000";
		other.commit();
		p.load();
		assertEquals("13800000000", p.bindAcount);
	}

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

	@Test
	public void percentIsActualOverTarget() {
		assertEquals(44.8, NumberUtils.percentWithDouble("650.000", "1450"), 0);
		assertEquals(100.0, NumberUtils.percentWithDouble("1450", "1450.0"), 0);
		assertEquals(0, NumberUtils.percentWithDouble("650.0", "0"), 0);
		assertEquals(12.35, NumberUtils.doubleFormat(12.345), 0);
	}

	private static Calendar day(String s) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s));
		return c;
	}
}
