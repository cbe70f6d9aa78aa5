package com.norvatec.nutrition.chart;

import android.content.Context;

import java.util.List;

/**
 * Completion rate of energy, protein, fat and carbohydrate: one bar per label, each value the
 * intake in % of its target.
 */
public class SolutionBarChartView1 extends PercentBarChartView {

	public SolutionBarChartView1(Context context, List<String> labels, double[] values) {
		super(context, labels, values, 0xFFF0A030);
	}
}
