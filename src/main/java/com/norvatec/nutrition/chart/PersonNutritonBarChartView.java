package com.norvatec.nutrition.chart;

import android.content.Context;

import java.util.List;

/**
 * The 16 nutrients of one meal: one bar per label, each value the intake in % of that meal's
 * share of the daily need.
 */
public class PersonNutritonBarChartView extends PercentBarChartView {

	public PersonNutritonBarChartView(Context context, List<String> labels, double[] values) {
		super(context, labels, values, 0xFF4CAF50);
	}
}
