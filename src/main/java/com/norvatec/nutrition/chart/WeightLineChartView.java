package com.norvatec.nutrition.chart;

import android.content.Context;

/**
 * The weight over the dates of its records (yyyy-MM-dd), one point a record, in the given order.
 */
public class WeightLineChartView extends DateLineChartView {

	public WeightLineChartView(Context context, String[] dates, double[] values) {
		super(context, dates, values, "体重(kg)", 0xFFF0A030);
	}
}
