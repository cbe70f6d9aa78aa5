package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The height over the dates of its records (yyyy-MM-dd), one point a record, in the given order.
 */
public class HeightLineChartView extends BaseChartView {

	private final String[] dates;
	private final double[] values;

	public HeightLineChartView(Context context, String[] dates, double[] values) {
		super(context);
		this.dates = dates;
		this.values = values;
		setMinimumHeight((int) dp(200));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDateLine(canvas, dates, values, "身高(cm)", 0xFF3F8FD2);
	}
}
