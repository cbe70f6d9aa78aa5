package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * Completion rate of the 4 vitamins: one bar per label, each value the intake in % of its target.
 */
public class SolutionBarChartView3 extends BaseChartView {

	private final List<String> labels;
	private final double[] values;

	public SolutionBarChartView3(Context context, List<String> labels, double[] values) {
		super(context);
		this.labels = labels;
		this.values = values;
		setMinimumHeight((int) dp(22 * labels.size() + 32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPercentBars(canvas, labels, values, 0xFF9C5FC4);
	}
}
