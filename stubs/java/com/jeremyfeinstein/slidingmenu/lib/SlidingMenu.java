package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry): a small working view with
 * only the members the app calls. attachToActivity moves the activity's content into this view;
 * the menu layout lies behind it at the left or right edge, and showMenu moves the content aside
 * to show it. A tap on the content beside the open menu closes it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout content;
	private final Paint paint = new Paint();
	private int mode = LEFT;
	// swipes never open the menu here (the app only uses TOUCHMODE_NONE): it opens from code
	private int touchModeAbove = TOUCHMODE_NONE;
	private int shadowWidth;
	private int behindOffset;
	private int behindWidth = -1;
	private float fadeDegree;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		content = new FrameLayout(context);
		addView(behind);
		addView(content);
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** The content keeps this much of its width in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behindWidth = -1;
		requestLayout();
	}

	/** The menu's width in pixels; it replaces an offset set before. */
	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	/** How dark the content beside the open menu becomes, 0 to 1. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		invalidate();
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			content.addView(child);
		}
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// attached while the screen may be measuring (a pager making its pages): the moved content
		// gets a layout pass of its own once that pass is over
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	private void setMenuShowing(boolean showing) {
		menuShowing = showing;
		behind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int menuWidth = behindWidth > 0 ? Math.min(behindWidth, w) : Math.max(0, w - behindOffset);
		content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t, menuWidth = behind.getMeasuredWidth();
		int menuLeft = mode == LEFT ? 0 : w - menuWidth;
		behind.layout(menuLeft, 0, menuLeft + menuWidth, h);
		int shift = contentShift();
		content.layout(shift, 0, shift + w, h);
	}

	private int contentShift() {
		if (!menuShowing) {
			return 0;
		}
		return mode == LEFT ? behind.getMeasuredWidth() : -behind.getMeasuredWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!menuShowing) {
			return;
		}
		// the content beside the menu is dimmed, with a shadow along the menu's edge
		int shift = contentShift(), w = getWidth(), h = getHeight();
		int left = Math.max(0, shift), right = Math.min(w, shift + w);
		paint.setColor(Color.argb((int) (fadeDegree * 128), 0, 0, 0));
		canvas.drawRect(left, 0, right, h, paint);
		paint.setColor(Color.argb(96, 0, 0, 0));
		if (mode == LEFT) {
			canvas.drawRect(left, 0, left + shadowWidth, h, paint);
		} else {
			canvas.drawRect(right - shadowWidth, 0, right, h, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int shift = contentShift();
		return menuShowing && ev.getX() >= shift && ev.getX() < shift + getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return menuShowing;
	}
}
