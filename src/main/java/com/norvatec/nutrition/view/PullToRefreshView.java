/*
 * Lets the user pull the wrapped content past either end to ask for a refresh. The header (child
 * 0) and the footer (added last) sit outside the visible area. One value, the header's top margin,
 * moves them both, because in this vertical LinearLayout every later child shifts with it.
 * onInterceptTouchEvent claims a move only when startPull finds the content at its top or bottom.
 * onTouchEvent then drags the margin and updates the pull, release or refreshing state. On release
 * it either parks the margin, keeping the header or footer shown, and calls the listener, or
 * springs back to -headerHeight.
 */
package com.norvatec.nutrition.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvatec.nutrition.R;

/**
 * Wraps one list, grid or scroll view (its child in XML). Pulled down at the top, it shows the
 * header, and a release once the header is fully out calls the header listener; pulled up at the
 * bottom it does the same with the footer, while isFooter is true. The screen calls
 * onHeaderRefreshComplete or onFooterRefreshComplete when its data has come.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * pullState records which edge the current gesture drags. headerState and footerState index
	 * the label arrays, so the STATE_ values must stay 0, 1 and 2 in label order.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;
	private static final int[] HEADER_LABELS = { R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
			R.string.pull_to_refresh_refreshing_label };
	private static final int[] FOOTER_LABELS = { R.string.pull_to_refresh_footer_pull_label,
			R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_refreshing_label };

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * false turns pulling up (the footer) off.
	 */
	public boolean isFooter = true;

	private View headerView, footerView;
	private int headerHeight, footerHeight;
	private int headerState = STATE_PULL, footerState = STATE_PULL;
	private int pullState = PULL_NONE;
	private int lastY;
	private int touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header sits above the top edge: its negative top margin hides it.
		headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		// headerHeight holds the layout's declared height. A wrap_content value would be negative
		// there and would not hide the header.
		headerHeight = headerView.getLayoutParams().height;
		((LayoutParams) headerView.getLayoutParams()).topMargin = -headerHeight;
		addView(headerView, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer lies below the bottom edge, under the wrapped view, which fills this view.
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerHeight = footerView.getLayoutParams().height;
		addView(footerView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * Hides the header and shows lastUpdated (e.g. "更新于:...") under its label.
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		setHeaderTopMargin(-headerHeight);
		TextView updated = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		updated.setText(lastUpdated);
		updated.setVisibility(VISIBLE);
		setState(true, STATE_PULL);
	}

	public void onFooterRefreshComplete() {
		// Resetting the header margin also brings back the content and footer, since all three
		// shift together.
		setHeaderTopMargin(-headerHeight);
		setState(false, STATE_PULL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = y;
			pullState = PULL_NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true takes the gesture away from the child from this move on; the header
			// then follows the finger in onTouchEvent.
			return startPull(y - lastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// This is reached without an intercept when no child consumed the touch, so the pull
			// may still have to start here.
			if (pullState == PULL_NONE && !startPull(y - lastY)) {
				break;
			}
			// Halving the finger's travel makes the pull feel stiff: a 100px drag moves the header
			// 50px.
			int margin = ((LayoutParams) headerView.getLayoutParams()).topMargin + (y - lastY) / 2;
			lastY = y;
			if (pullState == PULL_DOWN) {
				margin = Math.max(margin, -headerHeight);
				setState(true, margin >= 0 ? STATE_RELEASE : STATE_PULL);
			} else {
				// While pulling up, the margin goes below -headerHeight and lifts the content.
				// Release is armed once the whole footer shows, at -headerHeight - footerHeight.
				margin = Math.min(margin, -headerHeight);
				setState(false, margin <= -headerHeight - footerHeight ? STATE_RELEASE : STATE_PULL);
			}
			setHeaderTopMargin(margin);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an armed release refreshes. A pull released early springs back, and a plain tap
			// (PULL_NONE) leaves the margin untouched.
			if (pullState == PULL_DOWN && headerState == STATE_RELEASE) {
				setHeaderTopMargin(0);
				setState(true, STATE_REFRESHING);
				if (headerListener != null) {
					headerListener.onHeaderRefresh(this);
				}
			} else if (pullState == PULL_UP && footerState == STATE_RELEASE) {
				setHeaderTopMargin(-headerHeight - footerHeight);
				setState(false, STATE_REFRESHING);
				if (footerListener != null) {
					footerListener.onFooterRefresh(this);
				}
			} else if (pullState != PULL_NONE) {
				setHeaderTopMargin(-headerHeight);
			}
			pullState = PULL_NONE;
			break;
		}
		return true;
	}

	/**
	 * Decides whether a move of deltaY starts a pull: down at the top, or up at the bottom.
	 */
	private boolean startPull(int deltaY) {
		// No pull starts while either end is refreshing, for moves under the touch slop, or before
		// the footer is added; header, content and footer make three children.
		if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING || Math.abs(deltaY) < touchSlop
				|| getChildCount() < 3) {
			return false;
		}
		// Child 1 is the wrapped view, between the header at 0 and the footer.
		View content = getChildAt(1);
		if (deltaY > 0 && isAtTop(content)) {
			pullState = PULL_DOWN;
		} else if (deltaY < 0 && isFooter && isAtBottom(content)) {
			pullState = PULL_UP;
		}
		return pullState != PULL_NONE;
	}

	private static boolean isAtTop(View v) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			View first = list.getChildAt(0);
			// An empty list counts as being at the top. Otherwise the first item must be visible
			// and not scrolled under the top padding.
			return first == null || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
		}
		return v.getScrollY() <= 0;
	}

	private static boolean isAtBottom(View v) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (v instanceof ScrollView && ((ScrollView) v).getChildCount() > 0) {
			return ((ScrollView) v).getChildAt(0).getHeight() <= v.getScrollY() + v.getHeight();
		}
		// Views that are neither lists nor scroll views always allow a pull up.
		return true;
	}

	private void setHeaderTopMargin(int margin) {
		((LayoutParams) headerView.getLayoutParams()).topMargin = margin;
		headerView.requestLayout();
	}

	private void setState(boolean header, int state) {
		View view = header ? headerView : footerView;
		if (header) {
			headerState = state;
		} else {
			footerState = state;
		}
		ImageView image = (ImageView) view.findViewById(header ? R.id.pull_to_refresh_image : R.id.pull_to_load_image);
		// The header's arrow points down until a release would refresh; the footer's the other way.
		image.setImageResource(header == (state == STATE_PULL) ? R.drawable.ic_pulltorefresh_arrow : R.drawable.ic_pulltorefresh_arrow_up);
		// While refreshing, the arrow gives way to the progress bar.
		image.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
		((ProgressBar) view.findViewById(header ? R.id.pull_to_refresh_progress : R.id.pull_to_load_progress))
				.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		((TextView) view.findViewById(header ? R.id.pull_to_refresh_text : R.id.pull_to_load_text))
				.setText((header ? HEADER_LABELS : FOOTER_LABELS)[state]);
	}
}
