package com.norvatec.nutrition.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that the layouts name.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** While a page lies on that side, so that an outer pager leaves the drag to this one. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return getAdapter() != null && (direction < 0 ? getCurrentItem() > 0 : getCurrentItem() < getAdapter().getCount() - 1);
	}
}
