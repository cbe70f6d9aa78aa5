/*
 * Flows its children like words in a paragraph. Each child goes to the right of the last one, with
 * spacing between them, and a child that would cross the right padding starts a new line below the
 * tallest child of the current line. onMeasure and onLayout both run the same layoutChildren pass,
 * the first to measure and the second to place, so they agree on where the lines break.
 */
package com.norvatec.nutrition.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 */
public class AutoChangeLineView extends ViewGroup {

	private int spacing;
	private int maxRight;

	public AutoChangeLineView(Context context) {
		this(context, null);
	}

	public AutoChangeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four dp, used both between children on a line and between lines.
		spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every child fits on one line, and the measured width becomes the
		// widest line (maxRight) plus padding.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int height = layoutChildren(bounded ? width : Integer.MAX_VALUE, widthMeasureSpec, heightMeasureSpec, false);
		setMeasuredDimension(bounded ? width : getPaddingLeft() + getPaddingRight() + maxRight,
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(r - l, 0, 0, true);
	}

	/**
	 * Measures (layout false) or places (layout true) the children line by line; returns the
	 * height they take.
	 */
	private int layoutChildren(int width, int wSpec, int hSpec, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, right = width - getPaddingRight();
		maxRight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (!layout) {
				measureChild(child, wSpec, hSpec);
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x check keeps the first child of a line from wrapping, even when it is wider
			// than the row.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			maxRight = Math.max(maxRight, x + w - getPaddingLeft());
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight + getPaddingBottom();
	}
}
