/*
 * Runs the wheel picker screens as real activities and checks the result code and "result" extra
 * each one returns. The pregnancy-stage and labour-intensity pickers go through the records form,
 * which shows and stores what they return. The other tests open the cancel, height, weight and
 * birthday pickers on their own, with no intent.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.UserDris;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	static <T extends Activity> T open(Class<T> picker) {
		return Robolectric.buildActivity(picker).setup().get();
	}

	/**
	 * Sets the wheel's item directly, with no touch events.
	 */
	static void wheel(Activity a, int id, int item) {
		((WheelView) a.findViewById(id)).setCurrentItem(item);
	}

	/** Drags the wheel up by one item as a finger does, the screen redrawn on each move. */
	static void drag(Activity a, int id) {
		WheelView w = a.findViewById(id);
		// Touches start at the wheel's centre. One item is taken as one fifth of the wheel's
		// height.
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f, item = w.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The y offset follows min(i, 2) / 2: 0, then a half item, then a whole item twice.
			// With a height of 500 the touches fall at y 250, 200, 150 and 150, each 50 ms apart.
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x, y - item * Math.min(i, 2) / 2, 0));
			// The whole window is drawn after each event so that updates made while drawing take
			// effect.
			a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void J50PickAPregnancyStageAndLabourForAGirl() {
		UserDris first = Family.start();
		RecordsActivity form = Robolectric.buildActivity(RecordsActivity.class, new Intent().putExtra("userId", first.userId))
				.setup().get();
		// Choosing a girl first makes the people picker offer pregnancy stages.
		form.findViewById(R.id.reForm_girlTV).performClick();
		form.findViewById(R.id.register_people_tv).performClick();
		ShadowActivity shadow = shadowOf(form);
		Intent started = shadow.getNextStartedActivityForResult().intent;
		CrowSelectActivity crow = Robolectric.buildActivity(CrowSelectActivity.class, started).setup().get();
		// Type 1 with sub-item 2 is returned as "后期(7-9个月)" with result code 10.
		wheel(crow, R.id.crow_select_type, 1);
		wheel(crow, R.id.crow_select_type_sub, 2);
		crow.findViewById(R.id.crow_select_ok).performClick();
		assertEquals(10, shadowOf(crow).getResultCode());
		shadow.receiveResult(started, 10, shadowOf(crow).getResultIntent());
		assertEquals("后期(7-9个月)", ((TextView) form.findViewById(R.id.register_people_tv)).getText().toString());

		form.findViewById(R.id.register_stress_tv).performClick();
		started = shadow.getNextStartedActivityForResult().intent;
		WorkingSelectActivity working = Robolectric.buildActivity(WorkingSelectActivity.class, started).setup().get();
		// Intensity item 3 is read back after reopening as "重度".
		wheel(working, R.id.working_select_1, 3);
		working.findViewById(R.id.working_select_ok).performClick();
		shadow.receiveResult(started, shadowOf(working).getResultCode(), shadowOf(working).getResultIntent());
		form.findViewById(R.id.reForm_cmtIV).performClick();
		// The form saves and finishes asynchronously, so the test waits before reopening.
		TestSupport.waitFor(() -> form.isFinishing());

		// Reopened, the form shows the stored stage and intensity.
		RecordsActivity again = Robolectric.buildActivity(RecordsActivity.class, new Intent().putExtra("userId", first.userId))
				.setup().get();
		// Once stored and reloaded, the stage text carries the "怀孕" prefix that the freshly picked
		// text lacks.
		assertEquals("怀孕后期(7-9个月)", ((TextView) again.findViewById(R.id.register_people_tv)).getText().toString());
		assertEquals("重度", ((TextView) again.findViewById(R.id.register_stress_tv)).getText().toString());
	}

	@Test
	public void J50CancelClosesWithoutAResult() {
		CrowSelectActivity crow = open(CrowSelectActivity.class);
		crow.findViewById(R.id.crow_select_cancel).performClick();
		WorkingSelectActivity working = open(WorkingSelectActivity.class);
		working.findViewById(R.id.working_select_cancel).performClick();
		// Both pickers finish with RESULT_CANCELED and no result data.
		for (Activity a : new Activity[] { crow, working }) {
			assertEquals(true, a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		}
	}

	@Test
	public void J75PickAHeight() {
		HeightSelectActivity height = open(HeightSelectActivity.class);
		// Wheel 2 is moved one item by touch, and wheel 3 is set to 5, giving "175" with result
		// code 30.
		drag(height, R.id.height_select_2);
		wheel(height, R.id.height_select_3, 5);
		height.findViewById(R.id.height_select_ok).performClick();
		assertEquals(30, shadowOf(height).getResultCode());
		assertEquals("175", shadowOf(height).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void J76PickAWeight() {
		WeightSelectActivity weight = open(WeightSelectActivity.class);
		// Wheels 6 and 5 give "065", padded to three digits, with result code 40.
		wheel(weight, R.id.weight_select_2, 6);
		wheel(weight, R.id.weight_select_3, 5);
		weight.findViewById(R.id.weight_select_ok).performClick();
		assertEquals(40, shadowOf(weight).getResultCode());
		assertEquals("065", shadowOf(weight).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void birthdayPickerFollowsTheMonthsLength() {
		YMDSelectActivity ymd = open(YMDSelectActivity.class);
		// Year index 2000 - 1900 picks 2000, as index 0 is 1900.
		wheel(ymd, R.id.year_select, 2000 - 1900);
		// Day index 30, the 31st, is set before the month, so switching to February must clamp it.
		// In 2000, a leap year, it becomes the 29th.
		wheel(ymd, R.id.day_select, 30);
		wheel(ymd, R.id.month_select, 1);
		ymd.findViewById(R.id.ymd_select_ok).performClick();
		assertEquals(10, shadowOf(ymd).getResultCode());
		assertEquals("2000-02-29", shadowOf(ymd).getResultIntent().getStringExtra("result"));
	}
}
