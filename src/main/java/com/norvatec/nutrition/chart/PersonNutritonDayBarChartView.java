package com.norvatec.nutrition.chart;

import android.content.Context;

import java.util.List;

/**
 * The 16 nutrients of a day or a range of days: one bar per label, each value the intake in % of
 * the need (it may be far above 100).
 */
public class PersonNutritonDayBarChartView extends PercentBarChartView {

	public PersonNutritonDayBarChartView(Context context, List<String> labels, double[] values) {
		super(context, labels, values, 0xFF2BA6A0);
	}
}
