package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * The 16 nutrients of a day or a range of days: one bar per label, each value the intake in % of
 * the need (it may be far above 100).
 */
public class PersonNutritonDayBarChartView extends BaseChartView {

	private final List<String> labels;
	private final double[] values;

	public PersonNutritonDayBarChartView(Context context, List<String> labels, double[] values) {
		super(context);
		this.labels = labels;
		this.values = values;
		setMinimumHeight((int) dp(22 * labels.size() + 32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPercentBars(canvas, labels, values, 0xFF2BA6A0);
	}
}
