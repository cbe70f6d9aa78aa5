/*
 * Shows a five-page introduction in a ViewFlipper, with a row of dots marking the current page.
 * Touches on the activity go to a GestureDetector: a horizontal fling of more than DISTANCE pixels
 * moves one page. curSelectedDot tracks the page on show, which keeps the dot images and the
 * flipper in step. A single tap on the last page fades that page and the dots out, then opens
 * LoginActivity and finishes this activity. initViews must run before any touch, because it builds
 * the detector and the pages.
 */
package com.norvatec.nutrition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norvatec.nutrition.R;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.annotation.InjectView;

public class FirstUseIntroduceActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	@InjectView(id = R.id.dot1)
	private ImageView dot1;

	@InjectView(id = R.id.dot2)
	private ImageView dot2;

	@InjectView(id=R.id.dot3)
	private ImageView dot3;

	@InjectView(id=R.id.dot4)
	private ImageView dot4;

	@InjectView(id=R.id.dot5)
	private ImageView dot5;

	private ViewFlipper aboutViewFlipper;

	private GestureDetector gestureDetector;

	/**
	 * Minimum horizontal travel, in pixels, between the start and end of a fling for the page to
	 * change.
	 */
	private static final int DISTANCE = 100;

	private static int[] imagesId = { R.drawable.about_production_step1, R.drawable.about_production_step2,
			R.drawable.about_production_step3, R.drawable.about_production_step4, R.drawable.about_production_step5 };

	/**
	 * Dot view ids by page index. Indices 0 to 4 line up with imagesId.
	 */
	private int[] dotsImageViewId = { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5 };

	@InjectView(id = R.id.dotsLL)
	private View dotsLL;

	private View[] containerView = null;

	/**
	 * Page left by the last move. It is used only to reset that page's dot to the empty image.
	 */
	private int lastSelectedDot;

	/**
	 * Index of the page on show, from 0 to 4. It starts at 0 to match the flipper's first child.
	 */
	private int curSelectedDot = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right); // 新页面从右进入动画
		initViews();
	}

	@SuppressLint("InflateParams") private void initViews() {
		aboutViewFlipper = (ViewFlipper) findViewById(R.id.aboutViewFlipper);
		// The fifth dot is made visible and the month calendar frame in this layout is hidden.
		dot5.setVisibility(View.VISIBLE);
		findViewById(R.id.monthCalFL).setVisibility(View.GONE);

		gestureDetector = new GestureDetector(this, this);

		containerView = new View[imagesId.length];
		for (int currentId = 0; currentId < imagesId.length; currentId++) {
			// The last page uses its own layout. Both layouts are inflated without a parent and
			// cast straight to ImageView, so each must have an ImageView as its root.
			if (currentId == 4) {
				containerView[currentId] = LayoutInflater.from(getActivity()).inflate(
						R.layout.viewflipper_container_iv5_layout, null);
				((ImageView) containerView[currentId]).setImageResource(imagesId[currentId]);
				aboutViewFlipper.addView(containerView[currentId]);
			} else {
				containerView[currentId] = LayoutInflater.from(getActivity()).inflate(
						R.layout.viewflipper_container_iv_layout, null);
				((ImageView) containerView[currentId]).setImageResource(imagesId[currentId]);
				aboutViewFlipper.addView(containerView[currentId]);
			}
		}
	}

	// 触控事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch the activity receives goes to the detector, which calls back into
		// onSingleTapUp and onFling below.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (curSelectedDot == 4) {
			// The last and current index are equal here, so the second call leaves that dot
			// showing as selected.
			lastSelectedDot = curSelectedDot;
			((ImageView) findViewById(dotsImageViewId[lastSelectedDot])).setImageResource(R.drawable.empty_dot);
			((ImageView) findViewById(dotsImageViewId[curSelectedDot])).setImageResource(R.drawable.selected_dot);
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(1000);
			// Fill-after keeps both views transparent after the 1000 ms fade until the activity
			// closes. The same animation runs on the page and on the dot row.
			animation.setFillAfter(true);
			containerView[4].startAnimation(animation);
			dotsLL.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The login screen opens only when the fade ends, not on the tap itself.
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: a fling from x=400 to x=250 gives 150 > 100, a left swipe to the next page.
		// From 250 to 400 it is a right swipe back. Flings of 100 pixels or less return false and
		// change nothing.
		if ((e1.getX() - e2.getX()) > DISTANCE) {
			// 向左滑
			if (curSelectedDot < 4) {
				aboutViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
				aboutViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
				aboutViewFlipper.showNext();
				lastSelectedDot = curSelectedDot;
				curSelectedDot += 1;
				((ImageView) findViewById(dotsImageViewId[lastSelectedDot])).setImageResource(R.drawable.empty_dot);
				((ImageView) findViewById(dotsImageViewId[curSelectedDot])).setImageResource(R.drawable.selected_dot);
				return true;
			} else if (curSelectedDot == 4) {
				Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
				return true;
			}
		} else if ((e2.getX() - e1.getX()) > DISTANCE) {
			// 向右滑
			if (curSelectedDot == 0) {
				Toast.makeText(this, "已经是第一页！", Toast.LENGTH_SHORT).show();
				// Both indices are set to 0, so the dots stay as they were on the first page.
				curSelectedDot = 0;
				lastSelectedDot = curSelectedDot;
				return true;
			} else if (curSelectedDot > 0 && curSelectedDot < 5) {
				aboutViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
				aboutViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
				aboutViewFlipper.showPrevious();
				lastSelectedDot = curSelectedDot;
				curSelectedDot -= 1;
				((ImageView) findViewById(dotsImageViewId[lastSelectedDot])).setImageResource(R.drawable.empty_dot);
				((ImageView) findViewById(dotsImageViewId[curSelectedDot])).setImageResource(R.drawable.selected_dot);
				return true;
			}
		}
		return false;
	}

	public BaseActivity getActivity() {
		return this;
	}
}
