package com.norvatec.nutrition.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.adapter.MyPagerAdapter;
import com.norvatec.nutrition.fragment.CaldroidCustomFragment;
import com.norvatec.nutrition.view.calendar.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

	/** Test-only host: an empty vertical layout that each test fills. */
	public static class HostActivity extends FragmentActivity {
		LinearLayout root;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setId(View.generateViewId());
			setContentView(root);
		}
	}

	private HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabStripShowsOneTabPerTitleAndTapMovesPager() {
		PagerSlidingTabStrip strip = new PagerSlidingTabStrip(host);
		CustomViewPager pager = new CustomViewPager(host);
		pager.setId(View.generateViewId());
		host.root.addView(strip, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		host.root.addView(pager, LinearLayout.LayoutParams.MATCH_PARENT, 400);
		ArrayList<Fragment> pages = new ArrayList<Fragment>(Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
		pager.setAdapter(new MyPagerAdapter(host.getSupportFragmentManager(), new String[] { "早餐", "午餐", "晚餐" }, pages));
		strip.setViewPager(pager);
		idle();

		LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("午餐", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(2).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void calendarShowsGivenMonthAndReportsTappedDate() {
		final List<Date> picked = new ArrayList<Date>();
		CaldroidCustomFragment calendar = new CaldroidCustomFragment();
		Bundle args = new Bundle();
		args.putInt("month", 3);
		args.putInt("year", 2024);
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		calendar.setArguments(args);
		calendar.setCaldroidListener(new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				picked.add(date);
			}
		});
		host.getSupportFragmentManager().beginTransaction().replace(host.root.getId(), calendar).commit();
		idle();

		TextView title = (TextView) host.findViewById(R.id.calendar_month_year_textview);
		assertEquals("2024年3月", title.getText().toString());
		GridView days = (GridView) host.findViewById(R.id.calendar_gridview);
		assertEquals(42, days.getCount());
		// 1 March 2024 is a Friday, the sixth column from Sunday.
		int pos = 5 + 14;
		View cell = days.getChildAt(pos);
		assertEquals("15", ((TextView) cell).getText().toString());
		days.performItemClick(cell, pos, pos);
		assertEquals("2024-03-15", new SimpleDateFormat("yyyy-MM-dd").format(picked.get(0)));

		// The month moved to survives through the saved states, as the screens restore them.
		host.findViewById(R.id.calendar_right_arrow).performClick();
		assertEquals("2024年4月", title.getText().toString());
		Bundle saved = new Bundle();
		calendar.saveStatesToKey(saved, "CALDROID_SAVED_STATE");
		CaldroidCustomFragment restored = new CaldroidCustomFragment();
		restored.restoreStatesFromKey(saved, "CALDROID_SAVED_STATE");
		host.getSupportFragmentManager().beginTransaction().replace(host.root.getId(), restored).commit();
		idle();
		assertEquals("2024年4月", ((TextView) host.findViewById(R.id.calendar_month_year_textview)).getText().toString());
	}

	@Test
	public void pullDownCallsHeaderListenerAndPullUpOnlyWithFooter() {
		final int[] calls = new int[2];
		PullToRefreshView refresh = new PullToRefreshView(host);
		ListView list = new ListView(host);
		list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		refresh.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// As the layout inflater does once the XML children are in.
		refresh.onFinishInflate();
		host.root.addView(refresh, LinearLayout.LayoutParams.MATCH_PARENT, 600);
		refresh.setOnHeaderRefreshListener(view -> calls[0]++);
		refresh.setOnFooterRefreshListener(view -> calls[1]++);
		idle();

		drag(refresh, 100, 400);
		assertEquals(1, calls[0]);
		refresh.onHeaderRefreshComplete("更新于:2024-03-15");
		idle();
		assertEquals("更新于:2024-03-15",
				((TextView) refresh.findViewById(R.id.pull_to_refresh_updated_at)).getText().toString());

		refresh.isFooter = false;
		drag(refresh, 400, 100);
		assertEquals(0, calls[1]);
		refresh.isFooter = true;
		drag(refresh, 400, 100);
		assertEquals(1, calls[1]);
	}

	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		int step = fromY < toY ? 20 : -20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, fromY + step, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
		idle();
	}
}
