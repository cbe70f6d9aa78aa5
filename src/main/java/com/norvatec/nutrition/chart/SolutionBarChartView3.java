package com.norvatec.nutrition.chart;

import android.content.Context;

import java.util.List;

/**
 * Completion rate of the 4 vitamins: one bar per label, each value the intake in % of its target.
 */
public class SolutionBarChartView3 extends PercentBarChartView {

	public SolutionBarChartView3(Context context, List<String> labels, double[] values) {
		super(context, labels, values, 0xFF9C5FC4);
	}
}
