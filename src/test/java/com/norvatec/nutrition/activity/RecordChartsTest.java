/*
 * Checks a group member's record and chart screens: today's needs against intake, adult and child
 * height and weight charts, and weekly and chosen-range intake charts. Each test seeds the local
 * database first. member saves the member with fixed needs and one history row per day, and meal
 * saves a single meal. open then starts a screen with the member's id and, optionally, a date
 * range. Results are read from the drawn charts: chart finds the view inside its area and field
 * reads its private state by reflection, so renaming a chart's field breaks these tests. Child
 * charts wait for levels fetched from the test server that TestSupport.server starts.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.chart.AdultBMIDialChartView;
import com.norvatec.nutrition.chart.ChildLevelBarChartView;
import com.norvatec.nutrition.chart.HeightLineChartView;
import com.norvatec.nutrition.chart.WeightLineChartView;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordChartsTest {

	/** A member of the current group, born years ago, with a history row per day given. */
	static UserDris member(String sex, int years, String... days) {
		UserDris u = new UserDris();
		// The id is built from the age alone, so two members of the same age in one test would
		// share an id.
		u.userId = "u" + years;
		// Taking the group id from the shared preference puts the member in the group the app is
		// currently showing.
		u.groupId = IocContainer.getShare().get(NutritionPerference.class).groupId;
		u.userName = "测试";
		u.sex = sex;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		// Going back one month beyond the years keeps the age at exactly that many whole years on
		// any day of the run, for example 8 for the girl used to test levels from seven.
		c.add(Calendar.MONTH, -1);
		u.birthday = DateUtils.formatDate(c.getTime());
		// These fixed needs drive the expected numbers: energy 2000 and protein 50 are the
		// denominators in the needs and intake-chart tests, height 130 is the value beside the
		// child levels, and bmi 22.5 is what the adult dial shows.
		u.height = 130;
		u.weight = 26;
		u.bmi = 22.5;
		u.energy = 2000;
		u.protein = 50;
		u.fat = 60;
		u.carbohydrates = 300;
		Family.db().save(u);
		for (String day : days) {
			// The recorded value is 100 plus the day string's hash remainder by 10, which can be
			// negative, so it lies between 91 and 109 and differs from day to day.
			J43HistoryCorrectionTest.history(u, day, 100 + day.hashCode() % 10);
		}
		return u;
	}

	/**
	 * Saves one meal; id must differ between meals of a test, day is the date text the range
	 * charts filter on, and meal is the meal name that decides which share of the day's needs it
	 * is measured against.
	 */
	static void meal(UserDris u, int id, String day, String meal, double energy, double protein) {
		Solution s = new Solution();
		s.solutionId = id;
		s.userid = u.userId;
		s.createTime = day;
		s.fastTime = meal;
		s.energy = energy;
		s.protein = protein;
		Family.db().save(s);
	}

	/**
	 * When startEnd is given it must hold both the start and the end date; setup takes the
	 * activity through its start-up lifecycle before it is returned.
	 */
	static <T extends Activity> T open(Class<T> c, UserDris u, String... startEnd) {
		Intent it = new Intent().putExtra("userId", u.userId);
		if (startEnd.length > 0) {
			it.putExtra("timeStart", startEnd[0]).putExtra("timeEnd", startEnd[1]);
		}
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/** The chart view drawn inside a chart area (each sits in its own wrapper), null before it shows. */
	static View chart(Activity a, int area) {
		ViewGroup g = a.findViewById(area);
		// The area's first child is a wrapper and the chart is that wrapper's first child; an area
		// missing from the layout or still empty yields null, which the tests read as no chart
		// shown.
		return g == null || g.getChildCount() == 0 ? null : ((ViewGroup) g.getChildAt(0)).getChildAt(0);
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up from the object's own class so fields declared in a chart's superclass are
		// found too; the nearest class declaring the name wins.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// The lookup gives up and rethrows only when the class without a superclass,
				// Object, also lacks the field.
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	@Test
	public void J44TodaysNeedsAgainstIntake() throws Exception {
		UserDris u = member("男", 30);
		meal(u, 1, DateUtils.getCurentDate(), "早餐", 500, 60);
		Activity a = open(NutritionDemandActivity.class, u);
		// Idling the main looper runs the work the screen posted during setup; before that the
		// list and chart would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.findViewById(R.id.nutrition_demand_list_lv);
		assertEquals(16, list.getAdapter().getCount());
		// The 500 kcal breakfast against 2000 gives 25%, and its 60 g protein against 50 gives
		// 120%; the same percentages must appear in the list rows and in the chart values.
		assertEquals("能量\n2000\n500\n25%\n(千卡)\n", TestSupport.texts(list.getAdapter().getView(0, null, list)));
		assertEquals("蛋白质\n50\n60\n120%\n(克)\n", TestSupport.texts(list.getAdapter().getView(1, null, list)));
		double[] percents = (double[]) field(chart(a, R.id.nutrition_reach1_ll), "values");
		assertEquals(25, percents[0], 0.01);
		assertEquals(120, percents[1], 0.01);
	}

	/** A member no longer in the group, such as one deleted meanwhile, has no needs to show. */
	@Test
	public void J44WithoutTheMembersNeedsNothingIsShown() {
		UserDris gone = member("男", 30);
		// After the delete only the id is left in the intent, so the screen finds no member and
		// must neither fill its list nor draw a chart.
		Family.db().delete(gone);
		Activity a = open(NutritionDemandActivity.class, gone);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ListView) a.findViewById(R.id.nutrition_demand_list_lv)).getAdapter());
		assertNull(chart(a, R.id.nutrition_reach1_ll));
	}

	@Test
	public void J45HeightOfAnAdultShowsHistoryAndBmiDial() throws Exception {
		UserDris u = member("男", 30, "2024-05-01", "2024-05-02");
		Activity a = open(AdultHeightChartActivity.class, u);
		assertEquals("身高分析", ((TextView) a.findViewById(R.id.layoutWithBackBtnTitleTv)).getText().toString());
		// Two history days give two dates on the line chart, and the dial carries the bmi saved by
		// member.
		assertEquals(2, ((String[]) field(chart(a, R.id.line_chart), "dates")).length);
		assertEquals(HeightLineChartView.class, chart(a, R.id.line_chart).getClass());
		assertEquals(22.5, (Double) field(chart(a, R.id.compare_chart), "bmi"), 0);
		assertEquals(AdultBMIDialChartView.class, chart(a, R.id.compare_chart).getClass());
	}

	@Test
	public void J45J46AnAdultWithoutARowInTheGroupOpensWithoutTheDial() {
		// Never saved, so neither adult screen finds a row for this id; both must still open, with
		// only the dial area left empty.
		UserDris gone = new UserDris();
		gone.userId = "gone";
		for (Class<? extends Activity> c : List.of(AdultHeightChartActivity.class, AdultWeightChartActivity.class))
			assertNull(chart(open(c, gone), R.id.compare_chart));
	}

	@Test
	public void J45HeightOfAGirlFromSevenShowsFiveServerLevels() throws Exception {
		TestSupport.server();
		UserDris u = member("女", 8, "2024-05-01");
		Activity a = open(ChildHeightChartActivity.class, u);
		// The levels arrive from the server after setup, so the test polls until the bar chart is
		// added instead of reading it at once.
		TestSupport.waitFor(() -> chart(a, R.id.compare_chart) != null);
		ChildLevelBarChartView bars = (ChildLevelBarChartView) chart(a, R.id.compare_chart);
		// The five levels come from the server's answer for an eight-year-old girl; values holds
		// the single height of 130 saved by member.
		assertArrayEquals(new double[] { 117.7, 123.1, 128.5, 133.9, 139.3 }, (double[]) field(bars, "levels"), 0.01);
		assertArrayEquals(new double[] { 130 }, (double[]) field(bars, "values"), 0);
		assertEquals(HeightLineChartView.class, chart(a, R.id.line_chart).getClass());
	}

	@Test
	public void J46WeightOfABoyShowsSevenLevelsAndOfAnAdultTheDial() throws Exception {
		TestSupport.server();
		UserDris boy = member("男", 5, "2024-05-01");
		Activity a = open(ChildWeightChartActivity.class, boy);
		TestSupport.waitFor(() -> chart(a, R.id.compare_chart) != null);
		assertEquals("体重分析", ((TextView) a.findViewById(R.id.layoutWithBackBtnTitleTv)).getText().toString());
		// A five-year-old boy gets seven named levels, from thinnest to heaviest.
		String[] names = (String[]) field(chart(a, R.id.compare_chart), "levelNames");
		assertEquals("瘦,偏瘦,中等偏下,同龄平均,中等偏上,偏胖,胖", String.join(",", names));
		assertEquals(WeightLineChartView.class, chart(a, R.id.line_chart).getClass());

		// The adult weight screen needs no server and draws both charts during setup, so no wait
		// is needed.
		Activity adult = open(AdultWeightChartActivity.class, member("女", 40, "2024-05-01"));
		assertEquals(WeightLineChartView.class, chart(adult, R.id.line_chart).getClass());
		assertEquals(AdultBMIDialChartView.class, chart(adult, R.id.compare_chart).getClass());
	}

	@Test
	public void J45ChildLevelsWithoutTheServerSayNetworkError() {
		String url = API.URL_GET_CHILD_LEVEL;
		// Pointing the static URL at an unreachable local port makes the level request fail; the
		// finally block restores it because every later test shares the field.
		API.URL_GET_CHILD_LEVEL = "http://127.0.0.1:1/nutritionserver/user/user/getChildLevel/";
		try {
			Activity a = open(ChildHeightChartActivity.class, member("男", 5));
			TestSupport.waitFor(() -> "网络访问错误！".equals(TestSupport.toast()));
			assertNull(chart(a, R.id.compare_chart));
		} finally {
			API.URL_GET_CHILD_LEVEL = url;
		}
	}

	/** Breakfast counts 0.3 and lunch 0.4 of that day's needs; days outside the range count nothing. */
	@Test
	public void J47WeeklyChartSumsIntakeAgainstMealShares() throws Exception {
		UserDris u = member("男", 30, "2024-05-01", "2024-05-02", "2024-06-01");
		meal(u, 1, "2024-05-01", "早餐", 600, 15);
		meal(u, 2, "2024-05-02", "午餐", 400, 20);
		meal(u, 3, "2024-06-01", "午餐", 900, 20);
		// The range covers the first two history days and leaves out the third, so the 900 kcal
		// lunch on that day must not count.
		Activity a = open(PersonNutritionChartActivity.class, u, "2024-04-29", "2024-05-05");
		assertEquals("2024-04-29\n至\n2024-05-05\n", TestSupport.texts((View) a.findViewById(R.id.time_start_tv).getParent()));
		// Labels are looked up by name rather than by index, so the order of the chart's series
		// does not matter.
		double[] percents = (double[]) field(chart(a, R.id.line_chart), "values");
		List<?> labels = (List<?>) field(chart(a, R.id.line_chart), "labels");
		// Energy needs are 0.3 × 2000 = 600 for the breakfast plus 0.4 × 2000 = 800 for the lunch,
		// 1400 in all, against 600 + 400 = 1000 eaten, about 71.4%; protein needs are 0.3 × 50 +
		// 0.4 × 50 = 35 against 15 + 20 = 35 eaten, 100%; no meal has carbohydrates, so that value
		// stays 0.
		assertEquals(1000 / 1400.0 * 100, percents[labels.indexOf("能量")], 0.01);
		assertEquals(35 / 35.0 * 100, percents[labels.indexOf("蛋白")], 0.01);
		assertEquals(0, percents[labels.indexOf("碳水")], 0);
	}

	/** Picks the day of May 2024 in the date screen that a tap on the date field opens. */
	static void pickMay2024(PersonNutritionRangeChartActivity a, int field, int day) {
		a.findViewById(field).performClick();
		// The tap starts the picker for a result; building the picker from that intent and handing
		// its result back through receiveResult replays the round trip between the two screens.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectDateActivity picker = Robolectric.buildActivity(SelectDateActivity.class, started).setup().get();
		GridView days = picker.findViewById(R.id.calendar_gridview);
		// With position 2 plus the day, the first of the month lands at position 3, after three
		// leading cells of its week row.
		int pos = 2 + day; // 1 May 2024 is a Wednesday
		days.performItemClick(days.getAdapter().getView(pos, null, days), pos, pos);
		picker.findViewById(R.id.selDate_finishBtn).performClick();
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void J48ChosenRangeRedrawsAndChecksItsDates() throws Exception {
		UserDris u = member("男", 30, "2024-05-02");
		meal(u, 1, "2024-05-02", "午餐", 400, 20);
		PersonNutritionRangeChartActivity a = open(PersonNutritionRangeChartActivity.class, u, "2024-05-01", "2024-05-31");
		double[] values = (double[]) field(chart(a, R.id.line_chart), "values");
		// One 400 kcal lunch against 0.4 × 2000 = 800 gives 50% energy, and its 20 g protein
		// against 0.4 × 50 = 20 gives 100%.
		assertEquals(50, values[0], 0.01);
		assertEquals(100, values[((List<?>) field(chart(a, R.id.line_chart), "labels")).indexOf("蛋白")], 0.01);
		assertNull(TestSupport.toast());

		// Moving the start past the only meal's day leaves the range without meals, so a refresh
		// toasts and redraws zeros.
		pickMay2024(a, R.id.time_start_tv, 20);
		assertEquals("2024-05-20", ((TextView) a.findViewById(R.id.time_start_tv)).getText().toString());
		a.findViewById(R.id.refresh_iv).performClick();
		assertEquals("该用户此期间内没有配餐！", TestSupport.toast());
		assertEquals(0, ((double[]) field(chart(a, R.id.line_chart), "values"))[0], 0);
		// the end date's picker shows it picked, and saving without a tap keeps it
		a.findViewById(R.id.time_end_tv).performClick();
		SelectDateActivity picker = Robolectric.buildActivity(SelectDateActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		picker.findViewById(R.id.selDate_finishBtn).performClick();
		// The picker opened for the end date starts on the end already chosen, so finishing it
		// untouched returns that same date.
		assertEquals("2024-05-31", shadowOf(picker).getResultIntent().getStringExtra("select_date"));

		// An end earlier than the new start is refused on refresh with a toast rather than drawn.
		pickMay2024(a, R.id.time_end_tv, 10);
		a.findViewById(R.id.refresh_iv).performClick();
		assertEquals("开始日期必须小于等于结束日期", TestSupport.toast());
	}
}
