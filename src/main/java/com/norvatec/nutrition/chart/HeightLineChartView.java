package com.norvatec.nutrition.chart;

import android.content.Context;

/**
 * The height over the dates of its records (yyyy-MM-dd), one point a record, in the given order.
 */
public class HeightLineChartView extends DateLineChartView {

	public HeightLineChartView(Context context, String[] dates, double[] values) {
		super(context, dates, values, "身高(cm)", 0xFF3F8FD2);
	}
}
