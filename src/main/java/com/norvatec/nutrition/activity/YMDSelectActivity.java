/*
 * Builds a birth date from three numeric wheels, working with wheel positions rather than values:
 * year position plus START_YEAR gives the year, the month position 0 to 11 is also Calendar's
 * month number, and the day position plus one gives the day. Turning the year or the month
 * rebuilds the day wheel for that month's length.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvatec.nutrition.R;

import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.annotation.InjectView;

/**
 * 出生日期选择: year, month and day wheels. OK returns result code 10 with "result" as yyyy-MM-dd;
 * cancel closes without a result.
 */
public class YMDSelectActivity extends BaseActivity {
	/**
	 * The year wheel's first value; position i shows START_YEAR + i, so each read adds it back.
	 */
	private static final int START_YEAR = 1900;

	@InjectView(id = R.id.year_select)
	WheelView year_select;
	@InjectView(id = R.id.month_select)
	WheelView month_select;
	@InjectView(id = R.id.day_select)
	WheelView day_select;
	@InjectView(click = "toSelect", id = R.id.ymd_select_ok)
	View ymd_select_ok;
	@InjectView(click = "toSelect", id = R.id.ymd_select_cancel)
	View ymd_select_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ymd_select);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The range runs up to the current year inclusive, so the wheel has year - 1899 items.
		year_select.setViewAdapter(new NumericWheelAdapter(this, START_YEAR, year));
		// Opens on the 1st of January thirty years ago.
		year_select.setCurrentItem(year - 30 - START_YEAR);
		month_select.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
		// Month and day wrap around when scrolled past their ends; the year wheel does not.
		month_select.setCyclic(true);
		day_select.setCyclic(true);
		// Runs once here so that the day wheel has an adapter before anything turns.
		updateDays();
		// The day wheel follows the length of the chosen month.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		year_select.addChangingListener(listener);
		month_select.addChangingListener(listener);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() zeroes the time fields, and the month position is passed as is because Calendar
		// months also start at 0.
		c.set(START_YEAR + year_select.getCurrentItem(), month_select.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the kept position to the new month: on the 31st (position 30), moving to a 29-day
		// February gives min(30, 28) = 28, the 29th.
		int day = Math.min(day_select.getCurrentItem(), days - 1);
		day_select.setViewAdapter(new NumericWheelAdapter(this, 1, days));
		day_select.setCurrentItem(day);
	}

	public void toSelect(View v) {
		switch (v.getId()) {
		case R.id.ymd_select_ok:
			Intent data = new Intent();
			// Locale.US keeps the digits ASCII; positions 90, 0, 0 give "1990-01-01".
			data.putExtra("result", String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + year_select.getCurrentItem(),
					month_select.getCurrentItem() + 1, day_select.getCurrentItem() + 1));
			// 10 is not RESULT_OK, so the opener has to test for 10.
			setResult(10, data);
			finish();
			break;
		case R.id.ymd_select_cancel:
			// Finishing without setResult leaves RESULT_CANCELED with no data.
			finish();
			break;
		default:
			break;
		}
	}
}
