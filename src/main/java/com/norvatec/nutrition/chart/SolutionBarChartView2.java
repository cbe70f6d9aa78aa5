package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * Completion rate of the 8 minerals: one bar per label, each value the intake in % of its target.
 */
public class SolutionBarChartView2 extends BaseChartView {

	private final List<String> labels;
	private final double[] values;

	public SolutionBarChartView2(Context context, List<String> labels, double[] values) {
		super(context);
		this.labels = labels;
		this.values = values;
		setMinimumHeight((int) dp(22 * labels.size() + 32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPercentBars(canvas, labels, values, 0xFF3F8FD2);
	}
}
