package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * The 16 nutrients of one meal: one bar per label, each value the intake in % of that meal's
 * share of the daily need.
 */
public class PersonNutritonBarChartView extends BaseChartView {

	private final List<String> labels;
	private final double[] values;

	public PersonNutritonBarChartView(Context context, List<String> labels, double[] values) {
		super(context);
		this.labels = labels;
		this.values = values;
		setMinimumHeight((int) dp(22 * labels.size() + 32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPercentBars(canvas, labels, values, 0xFF4CAF50);
	}
}
