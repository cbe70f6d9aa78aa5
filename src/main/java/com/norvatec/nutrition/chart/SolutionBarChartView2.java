package com.norvatec.nutrition.chart;

import android.content.Context;

import java.util.List;

/**
 * Completion rate of the 8 minerals: one bar per label, each value the intake in % of its target.
 */
public class SolutionBarChartView2 extends PercentBarChartView {

	public SolutionBarChartView2(Context context, List<String> labels, double[] values) {
		super(context, labels, values, 0xFF3F8FD2);
	}
}
