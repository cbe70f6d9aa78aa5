/*
 * Lets the user pick a single day on a calendar fragment and returns it as text from
 * DateUtils.formatDate. initCalendar installs the fragment and its listener. onCaldroidViewCreated
 * preselects the "transDate" extra once the calendar view exists, and onSelectDate replaces the
 * pick on each tap. toSave sends dateRes back with result code 40.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.CaldroidCustomFragment;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.calendar.CaldroidListener;
import com.norvatec.nutrition.view.calendar.CalendarHelper;

import java.util.Calendar;
import java.util.Date;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

public class SelectDateActivity extends FragmentActivity {

	@InjectView(click = "toCloseEvent", id = R.id.date_select_back_rl)
	private View date_select_back_rl;
	@InjectView(click = "toSave", id = R.id.selDate_finishBtn)
	private Button selDate_finishBtn;
	
	@InjectExtra(name="transDate")
	String transDate;
	
	/**
	 * Set to true only in toSave, just before it is sent.
	 */
	private boolean isSaved = false;
	
	private static final int RESULT_CODE = 40;
	/**
	 * The day shown as picked in this opening: the passed date, or the one tapped.
	 */
	private String dateRes = "";
	
	CaldroidCustomFragment caldroidFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date);
		InjectUtil.inject(this);
		initCalendar();
	}

	private void initCalendar() {

		caldroidFragment = new CaldroidCustomFragment();

		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so +1 gives 1 to 12 numbering; for example, March is 2 and
		// becomes 3.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);

		caldroidFragment.setArguments(args);

		FragmentTransaction t = this.getActivity()
				.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Clearing first and passing the same date as start and end keeps exactly one day
				// selected.
				caldroidFragment.clearSelectedDates();
				caldroidFragment.setSelectedDates(date, date);
				caldroidFragment.refreshView();
				dateRes = DateUtils.formatDate(date);
			}
			@Override
			public void onCaldroidViewCreated() {
				super.onCaldroidViewCreated();
				// Preselection happens in this callback, after the calendar view is created,
				// rather than right after the commit.
				if(!StringUtils.isEmpty(transDate)){
					try {
						Date date = CalendarHelper.getDateFromString(transDate,"yyyy-MM-dd");
						caldroidFragment.moveToDate(date);
						caldroidFragment.clearSelectedDates();
						caldroidFragment.setSelectedDates(date, date);
						caldroidFragment.refreshView();
						dateRes = DateUtils.formatDate(date);
					} catch (Exception e) {
						e.printStackTrace();
					} 
		        }
			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}

	public void toCloseEvent(View view) {
		finish();
	}

	public void toSave(View view) {
		isSaved = true;
		Intent intent=new Intent();
		Bundle dataBundle=new Bundle();
		dataBundle.putBoolean("isSaved", isSaved);
		// With no tap and no usable transDate, today's date is returned, so every save carries a
		// date.
		if(dateRes==null||"".equals(dateRes))
			dateRes=DateUtils.formatDate(new Date());
		dataBundle.putString("select_date", dateRes);
		intent.putExtras(dataBundle);
		getActivity().setResult(RESULT_CODE,intent);
		finish();
	}

	private FragmentActivity getActivity(){
		return this;
	}
}
