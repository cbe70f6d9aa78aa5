package com.norvatec.nutrition.view.calendar;

import android.view.View;

import java.util.Date;

/**
 * Receives the events of CaldroidCustomFragment.
 */
public abstract class CaldroidListener {

	/**
	 * A day was tapped; date is that day at 00:00.
	 */
	public abstract void onSelectDate(Date date, View view);

	/**
	 * The calendar's views exist: moveToDate and setSelectedDates take effect from here on.
	 */
	public void onCaldroidViewCreated() {
	}
}
