/*
 * The calendar's state is held in month, year, dates and selectedDates. changeMonth and moveToDate
 * both end in refreshView, which rebuilds dates and notifies the grid adapter; getView then paints
 * each cell from dates and selectedDates. onCreate reads the arguments, so options, or states
 * restored with restoreStatesFromKey, must be in place before it runs. refreshView does nothing
 * until onCreateView has built the grid.
 */
package com.norvatec.nutrition.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.view.calendar.CaldroidListener;
import com.norvatec.nutrition.view.calendar.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * A month calendar: the month and year with buttons to the months before and after, the weekday
 * names from Sunday, and the days in a grid of whole weeks. Arguments: "month" (1-12) and "year"
 * of the month shown (today's by default), "enableSwipe" (a fling across the days changes the
 * month) and "sixWeeksInCalendar" (always six rows). A tapped day goes to the CaldroidListener;
 * selected days are highlighted after refreshView().
 */
public class CaldroidCustomFragment extends Fragment {

	/**
	 * These are the keys of the arguments bundle; getSavedStates writes them and onCreate reads
	 * them back.
	 */
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String ENABLE_SWIPE = "enableSwipe";
	public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	public static final String SELECTED_DATES = "selectedDates";

	/**
	 * Index 0 must be Sunday, so the header lines up with the grid, whose rows start on the Sunday
	 * given by lead in refreshView.
	 */
	private static final int[] WEEKDAYS = { R.string.String_sunday, R.string.String_monday, R.string.String_tuesday,
			R.string.String_wednesday, R.string.String_thursday, R.string.String_friday, R.string.String_saturday };

	private int month, year;
	private boolean enableSwipe = true, sixWeeksInCalendar = true;
	/**
	 * getView tests membership with contains, which uses DateTime.equals against the date-only
	 * values built in refreshView.
	 */
	private ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();
	/**
	 * Holds the days laid out in the grid, one week per row starting on Sunday; refreshView
	 * refills it and the adapter reads it.
	 */
	private ArrayList<DateTime> dates = new ArrayList<DateTime>();
	private CaldroidListener caldroidListener;
	private TextView monthTitleTextView;
	private GridView dateGridView;
	private BaseAdapter dateAdapter;

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public void clearSelectedDates() {
		selectedDates.clear();
	}

	/**
	 * Selects every day from fromDate to toDate, both included.
	 */
	public void setSelectedDates(Date fromDate, Date toDate) {
		// Clearing first means each call replaces the selection; if fromDate is after toDate the
		// loop runs zero times and nothing stays selected.
		selectedDates.clear();
		DateTime to = CalendarHelper.convertDateToDateTime(toDate);
		// lteq includes the end day, so a range from day 3 to day 5 adds days 3, 4 and 5.
		for (DateTime d = CalendarHelper.convertDateToDateTime(fromDate); d.lteq(to); d = d.plusDays(1)) {
			selectedDates.add(d);
		}
	}

	/**
	 * Shows the month of date.
	 */
	public void moveToDate(Date date) {
		DateTime d = CalendarHelper.convertDateToDateTime(date);
		month = d.getMonth();
		year = d.getYear();
		// Only the month shown changes; the selection is left as it was.
		refreshView();
	}

	/**
	 * Redraws the month shown, with the selected days.
	 */
	public void refreshView() {
		// Before onCreateView there is no grid; month and year are already set, and they are drawn
		// once the view is created.
		if (dateGridView == null) {
			return;
		}
		DateTime first = DateTime.forDateOnly(year, month, 1);
		// date4j's getWeekDay is 1 for Sunday, so lead counts the days of the previous month
		// before the 1st; a month starting on Wednesday (4) gives a lead of 3.
		int lead = first.getWeekDay() - 1;
		// Without the six-week option the row count is ceil((lead + days) / 7): with lead 3 and 31
		// days, (3 + 31 + 6) / 7 = 5 rows, and with 28 days starting on Sunday, (0 + 28 + 6) / 7 =
		// 4 rows.
		int weeks = sixWeeksInCalendar ? 6 : (lead + first.getNumDaysInMonth() + 6) / 7;
		dates.clear();
		for (int i = 0; i < weeks * 7; i++) {
			// Cells count forward from the Sunday on or before the 1st, so the last cells run into
			// the next month.
			dates.add(first.minusDays(lead).plusDays(i));
		}
		monthTitleTextView.setText(year + "年" + month + "月");
		// Makes the GridView call getView again for the refilled dates.
		dateAdapter.notifyDataSetChanged();
	}

	/**
	 * The month shown, the options and the selected days, as arguments for a new calendar.
	 */
	public Bundle getSavedStates() {
		Bundle bundle = new Bundle();
		bundle.putInt(MONTH, month);
		bundle.putInt(YEAR, year);
		bundle.putBoolean(ENABLE_SWIPE, enableSwipe);
		bundle.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
		ArrayList<String> selected = new ArrayList<String>();
		for (DateTime d : selectedDates) {
			// The "YYYY-MM-DD" date4j pattern gives text that onCreate turns back into a DateTime
			// with new DateTime(d).
			selected.add(d.format("YYYY-MM-DD"));
		}
		bundle.putStringArrayList(SELECTED_DATES, selected);
		return bundle;
	}

	public void saveStatesToKey(Bundle outState, String key) {
		outState.putBundle(key, getSavedStates());
	}

	/**
	 * Takes the states saved under key as this calendar's arguments; call it before the fragment
	 * is added.
	 */
	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		// Does nothing when nothing is stored under key; the arguments only take effect when
		// onCreate reads them.
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			setArguments(savedInstanceState.getBundle(key));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DateTime today = DateTime.today(TimeZone.getDefault());
		// With no arguments, the calendar shows today's month with swipe and six weeks both on.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		month = args.getInt(MONTH, today.getMonth());
		year = args.getInt(YEAR, today.getYear());
		enableSwipe = args.getBoolean(ENABLE_SWIPE, true);
		sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
		// Dates from the arguments are added to any already in selectedDates, not put in their
		// place.
		if (args.getStringArrayList(SELECTED_DATES) != null) {
			for (String d : args.getStringArrayList(SELECTED_DATES)) {
				selectedDates.add(new DateTime(d));
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		monthTitleTextView = (TextView) view.findViewById(R.id.calendar_month_year_textview);
		view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		String[] weekdays = new String[7];
		for (int i = 0; i < 7; i++) {
			weekdays[i] = getString(WEEKDAYS[i]);
		}
		((GridView) view.findViewById(R.id.weekday_gridview)).setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.calendar_weekday_textview, weekdays));

		dateGridView = (GridView) view.findViewById(R.id.calendar_gridview);
		dateAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return dates.size();
			}

			@Override
			public Object getItem(int position) {
				return dates.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell still carries the colors of the day it last showed, so every
				// property is set again below.
				TextView cell = (TextView) (convertView != null ? convertView : inflater.inflate(
						R.layout.calendar_normal_date_cell, parent, false));
				DateTime date = dates.get(position);
				boolean selected = selectedDates.contains(date);
				cell.setText(String.valueOf(date.getDay()));
				// Selection takes precedence: a selected day from a neighbouring month is drawn
				// white on the select background instead of grey.
				cell.setBackgroundResource(selected ? R.drawable.calendar_item_select_bg : R.drawable.cell_bg);
				// Days of the months before and after are grey; today is bold.
				cell.setTextColor(selected ? Color.WHITE : date.getMonth() != month ? Color.LTGRAY : Color.BLACK);
				// Today is worked out for each cell, in the default time zone.
				cell.setTypeface(null, date.isSameDayAs(DateTime.today(TimeZone.getDefault())) ? Typeface.BOLD : Typeface.NORMAL);
				return cell;
			}
		};
		dateGridView.setAdapter(dateAdapter);
		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				if (caldroidListener != null) {
					// Tapping a grey day reports that day of the neighbouring month without
					// changing the month shown.
					caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(dates.get(position)), cell);
				}
			}
		});
		final GestureDetector swipe = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only flings that are more horizontal than vertical count; a fling to the left
				// (negative velocityX) shows the next month and a fling to the right shows the
				// previous one.
				if (!enableSwipe || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				changeMonth(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
		dateGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return swipe.onTouchEvent(event);
			}
		});
		refreshView();
		// Runs after the first refreshView, once the grid and adapter exist, so the listener can
		// call moveToDate or refreshView and have the result drawn.
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
		}
		return view;
	}

	private void changeMonth(int months) {
		// Counts months from year 0: with year 10, month 12 and +1, m = 120 + 12 - 1 + 1 = 132,
		// giving month 132 % 12 + 1 = 1 and year 11; with month 1 and -1, m = 119, giving month 12
		// and year 9.
		int m = year * 12 + month - 1 + months;
		month = m % 12 + 1;
		year = m / 12;
		refreshView();
	}
}
