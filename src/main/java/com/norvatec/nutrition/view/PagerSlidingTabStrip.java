/*
 * Keeps a horizontal row of TextView tabs in step with a ViewPager. setViewPager installs the
 * pager's page-change listener and builds the tabs. From then on, scroll callbacks store
 * currentPosition and currentPositionOffset, scroll the strip and redraw, and onDraw reads those
 * two fields to place the indicator line. notifyDataSetChanged has to be called again when the
 * adapter's page count or titles change, and it needs the pager set first.
 */
package com.norvatec.nutrition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of the ViewPager's adapter. Tapping a tab shows its page;
 * the line under the tabs follows the pager as it scrolls, and the current tab's text is
 * coloured. The strip takes the pager's OnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int INDICATOR_COLOR = 0xFF4CAF50;
	private static final int TEXT_COLOR = 0xFF666666;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition;
	private float currentPositionOffset;
	private float density;
	private Paint rectPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fillViewport, together with the weighted tabs, makes a few short tabs share the full
		// width, while many tabs scroll instead.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator line is drawn in onDraw.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		density = context.getResources().getDisplayMetrics().density;
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				scrollToChild(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				// Selection changes only the text colour; the line itself moves in onPageScrolled.
				updateTabStyles(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// When scrolling stops, the offset is zeroed so that the line sits exactly
					// under the current tab.
					currentPosition = PagerSlidingTabStrip.this.pager.getCurrentItem();
					currentPositionOffset = 0;
					scrollToChild(currentPosition, 0);
					invalidate();
				}
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the adapter's page titles.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		int pad = (int) (12 * density);
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(15);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		// The styles follow the pager's current item, because the rebuilt tabs have just been
		// created.
		currentPosition = pager.getCurrentItem();
		updateTabStyles(currentPosition);
	}

	private void updateTabStyles(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? INDICATOR_COLOR : TEXT_COLOR);
		}
	}

	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Keeps the tab, plus the share of its width already scrolled past, 52dp from the
			// strip's left edge. HorizontalScrollView clamps any value beyond its scroll range.
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (int) (52 * density), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		int height = getHeight();
		rectPaint.setColor(0x1A000000);
		// A faint 1dp line runs across the whole tab row, under the indicator.
		canvas.drawRect(0, height - density, tabsContainer.getWidth(), height, rectPaint);
		// The line slides from the current tab towards the next one as the pager scrolls.
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null && currentPositionOffset > 0) {
			// Example: an offset of 0.5, with tabs at 0-100 and 100-160, draws the line from 50 to
			// 130.
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		rectPaint.setColor(INDICATOR_COLOR);
		canvas.drawRect(left, height - 3 * density, right, height, rectPaint);
	}
}
