package com.norvatec.nutrition.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView inside a ScrollView: it measures to the height of all its rows.
 */
public class GridviewInScrollview extends GridViewInListView {

	public GridviewInScrollview(Context context) {
		super(context);
	}

	public GridviewInScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
