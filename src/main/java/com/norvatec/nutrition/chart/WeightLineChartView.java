package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The weight over the dates of its records (yyyy-MM-dd), one point a record, in the given order.
 */
public class WeightLineChartView extends BaseChartView {

	private final String[] dates;
	private final double[] values;

	public WeightLineChartView(Context context, String[] dates, double[] values) {
		super(context);
		this.dates = dates;
		this.values = values;
		setMinimumHeight((int) dp(200));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDateLine(canvas, dates, values, "体重(kg)", 0xFFF0A030);
	}
}
