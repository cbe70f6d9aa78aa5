package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A value over the dates of its records (yyyy-MM-dd), one point a record, in the given order.
 */
class DateLineChartView extends BaseChartView {

	private final String[] dates;
	private final double[] values;
	private final String unit;
	private final int color;

	DateLineChartView(Context context, String[] dates, double[] values, String unit, int color) {
		super(context);
		this.dates = dates;
		this.values = values;
		this.unit = unit;
		this.color = color;
		setMinimumHeight((int) dp(200));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDateLine(canvas, dates, values, unit, color);
	}
}
