/*
 * Hosts the calendar fragment in a bare test activity and checks three things: it shows the month
 * from its arguments with a six-week day grid, the right arrow moves it on one month, and the
 * month moved to is carried into a fresh fragment through saveStatesToKey and
 * restoreStatesFromKey. Each fragment transaction is committed and then the main looper is idled,
 * because the calendar's views only exist after the queued transaction has run.
 */
package com.norvatec.nutrition.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.CaldroidCustomFragment;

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

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own host,
	 * already created, started and resumed by setup().
	 */
	private HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

	private static void idle() {
		// Runs the tasks queued on the main looper, which is where committed fragment transactions
		// and posted view work wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void calendarShowsGivenMonthAndKeepsTheMonthMovedTo() {
		CaldroidCustomFragment calendar = new CaldroidCustomFragment();
		Bundle args = new Bundle();
		args.putInt("month", 3);
		args.putInt("year", 2024);
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		calendar.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().replace(host.root.getId(), calendar).commit();
		idle();

		TextView title = (TextView) host.findViewById(R.id.calendar_month_year_textview);
		assertEquals("2024年3月", title.getText().toString());
		GridView days = (GridView) host.findViewById(R.id.calendar_gridview);
		// Six full weeks of seven days, because sixWeeksInCalendar is set, whatever the month's
		// length.
		assertEquals(42, days.getCount());
		// 1 March 2024 is a Friday, the sixth column from Sunday.
		int pos = 5 + 14;
		// With day 1 at index 5, two rows of seven later is index 19, which must hold day 15.
		View cell = days.getChildAt(pos);
		assertEquals("15", ((TextView) cell).getText().toString());

		// The month moved to survives through the saved states, as the screens restore them.
		host.findViewById(R.id.calendar_right_arrow).performClick();
		assertEquals("2024年4月", title.getText().toString());
		Bundle saved = new Bundle();
		calendar.saveStatesToKey(saved, "CALDROID_SAVED_STATE");
		CaldroidCustomFragment restored = new CaldroidCustomFragment();
		// State goes into the new fragment before it is attached, so its first drawing already
		// shows the month moved to.
		restored.restoreStatesFromKey(saved, "CALDROID_SAVED_STATE");
		host.getSupportFragmentManager().beginTransaction().replace(host.root.getId(), restored).commit();
		idle();
		assertEquals("2024年4月", ((TextView) host.findViewById(R.id.calendar_month_year_textview)).getText().toString());
	}
}
