package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * Bars of percentages in one colour: one bar per label, each value the intake in % of its target.
 */
class PercentBarChartView extends BaseChartView {

	private final List<String> labels;
	private final double[] values;
	private final int color;

	PercentBarChartView(Context context, List<String> labels, double[] values, int color) {
		super(context);
		this.labels = labels;
		this.values = values;
		this.color = color;
		setMinimumHeight((int) dp(22 * labels.size() + 32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPercentBars(canvas, labels, values, color);
	}
}
