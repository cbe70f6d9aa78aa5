/*
 * Tests the records tab of the home screen, whose labels show the chosen member, whether each meal
 * of the chosen day was recorded, and height and weight. J40 switches member through
 * NutritionObjectSelectActivity's replayed result, and J41 picks calendar days. The last test
 * checks which screen each entry and each analysis menu item opens, with which extras.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.util.DateUtils;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The records tab, reached by HomeActivity's tab strip. */
@RunWith(RobolectricTestRunner.class)
public class HealthyFollowTest {


	/**
	 * Joins, in order, the user label, the breakfast, lunch and dinner states, then height and
	 * weight.
	 */
	static String labels(Activity a) {
		int[] ids = { R.id.healFol_userTV, R.id.healFol_bkfStateTV, R.id.healFol_lunStateTV, R.id.healFol_dinStateTV, R.id.healFol_hTV, R.id.healFol_wTV };
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(TestSupport.texts(a.findViewById(id)));
		return sb.toString();
	}

	/**
	 * Clicks a view and fails unless the next started activity is of class c.
	 */
	static Intent started(Activity a, int click, Class<?> c) {
		a.findViewById(click).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void J40chooseWhoseRecordsToView() {
		Family.start();
		UserDris girl = RecordChartsTest.member("女", 7);
		// A lunch recorded today for the girl, so her lunch state reads 有.
		RecordChartsTest.meal(girl, 1, DateUtils.getCurentDate(), "午餐", 500, 20);
		FragmentActivity home = TestSupport.home(1);
		assertEquals("我\n未记录\n未记录\n未记录\n170.0厘米\n65.0公斤\n", labels(home));
		Intent pick = started(home, R.id.healFol_userTV, NutritionObjectSelectActivity.class);
		NutritionObjectSelectActivity select = Robolectric.buildActivity(NutritionObjectSelectActivity.class, pick).setup().get();
		// Item 1 of the member grid is the girl; tapping her avatar ends the picker, and its
		// result is replayed to home.
		MembersTest.item(select, R.id.nutrition_object_gv, 1).findViewById(R.id.object_avator_iv).performClick();
		shadowOf(home).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("测试\n未记录\n有\n未记录\n130.0厘米\n26.0公斤\n", labels(home));
		// Entries then use the member now shown, not the first one.
		assertEquals(girl.userId, started(home, R.id.healFol_todayTV, NutritionDemandActivity.class).getStringExtra("userId"));
	}

	@Test
	public void J41aDayOfTheCalendarShowsItsRecords() {
		UserDris me = Family.start();
		FragmentActivity home = TestSupport.home(1);
		// Going back a month makes item 15 a past day.
		home.findViewById(R.id.calendar_left_arrow).performClick();
		GridView days = home.findViewById(R.id.calendar_gridview);
		String day = ((DateTime) days.getAdapter().getItem(15)).format("YYYY-MM-DD");
		RecordChartsTest.meal(me, 1, day, "早餐", 500, 20);
		RecordChartsTest.meal(me, 2, day, "晚餐", 600, 30);
		J43HistoryCorrectionTest.history(me, day, 168);
		// That day's breakfast and dinner show 有, and its height comes from the history entry:
		// 168.0 instead of 170.0.
		days.performItemClick(days.getChildAt(15), 15, 15);
		assertEquals("我\n有\n未记录\n有\n168.0厘米\n65.0公斤\n", labels(home));
		days.performItemClick(days.getChildAt(16), 16, 16);
		// A day with no data shows 未记录 for height and weight too.
		assertEquals("我\n未记录\n未记录\n未记录\n未记录\n未记录\n", labels(home));
		// a past day's height and weight are corrected in the history form (today's: RecordsActivity)
		String other = ((DateTime) days.getAdapter().getItem(16)).format("YYYY-MM-DD");
		assertEquals(other, started(home, R.id.healFol_hwLL, UserHistoryInfoUpdateActivity.class).getStringExtra("selectDate"));
	}

	@Test
	public void recordsTabEntriesOpenJ42toJ48() {
		UserDris me = Family.start();
		FragmentActivity home = TestSupport.home(1);
		int[] meals = { R.id.healFol_bkfRL, R.id.healFol_lunRL, R.id.healFol_dinRL };
		for (int i = 0; i < 3; i++) {
			Intent it = started(home, meals[i], SolutionHistoryActivity.class);
			// For i = 1 the expected meal is 午餐; userID, date and fastTime are compared as one
			// joined string.
			assertEquals(me.userId + DateUtils.getCurentDate() + "早午晚".charAt(i) + "餐",
					it.getStringExtra("userID") + it.getStringExtra("date") + it.getStringExtra("fastTime"));
		}
		assertEquals(me.userId, started(home, R.id.healFol_todayTV, NutritionDemandActivity.class).getStringExtra("userId"));
		assertEquals(me.userId, started(home, R.id.healFol_hwLL, RecordsActivity.class).getStringExtra("userId"));
		int[] items = { R.id.height_chart_ll, R.id.weight_chart_ll, R.id.week_chart_ll, R.id.month_chart_ll, R.id.range_chart_ll };
		Class<?>[] opened = { AdultHeightChartActivity.class, AdultWeightChartActivity.class, PersonNutritionChartActivity.class,
				PersonNutritionChartActivity.class, PersonNutritionRangeChartActivity.class };
		// Height and weight charts get no timeStart; the weekly chart starts at the week's start,
		// and the month and range charts at the month's start.
		String[] from = { null, null, DateUtils.getWeekStart(), DateUtils.getMonthStart(), DateUtils.getMonthStart() };
		for (int i = 0; i < 5; i++) {
			// The menu is reopened on each pass because choosing an item closes it, as the last
			// check shows.
			home.findViewById(R.id.healFol_alyTV).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			View item = menu.getContentView().findViewById(items[i]);
			item.performClick();
			Intent it = shadowOf(home).getNextStartedActivity();
			assertEquals(opened[i].getName(), it.getComponent().getClassName());
			assertEquals(me.userId, it.getStringExtra("userId"));
			assertEquals(from[i], it.getStringExtra("timeStart"));
			assertEquals(false, menu.isShowing());
		}
	}
}
