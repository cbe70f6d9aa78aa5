/*
 * Shows an about screen whose ViewFlipper holds five full-size images, one per entry of imagesId,
 * paged by horizontal flings. Touch events reaching the activity go to a GestureDetector whose
 * only acting callback is onFling. Each accepted fling animates the flipper one page forward or
 * back and moves the highlighted dot among five ImageViews, keeping curSelectedDot in step with
 * the page shown. A click on the back view calls toBack, which finishes the activity.
 */
package com.norvatec.nutrition.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvatec.nutrition.R;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.annotation.InjectView;

public class AboutActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	/**
	 * Minimum horizontal travel, in pixels, between a fling's down and up points before it counts
	 * as a page turn.
	 */
	private static final int DISTANCE = 100;
	private ViewFlipper aboutViewFlipper;
	private GestureDetector gestureDetector;
	private static int[] imagesId = new int[] { R.drawable.about_production_step1,
			R.drawable.about_production_step2, R.drawable.about_production_step3,
			R.drawable.about_production_step4, R.drawable.team_introduce_step};
	@InjectView(id = R.id.layoutWithBackBtnBackIv, click = "toBack")
	private View layoutWithBackBtnBackIv;

	@InjectView(id = R.id.dot1)
	private ImageView dot1;
	@InjectView(id = R.id.dot2)
	private ImageView dot2;
	@InjectView(id = R.id.dot3)
	private ImageView dot3;
	@InjectView(id = R.id.dot4)
	private ImageView dot4;
	@InjectView(id = R.id.dot5)
	private ImageView dot5;

	/**
	 * Index i here must match page i of imagesId; both have five entries, and curSelectedDot
	 * indexes this array.
	 */
	private int[] dotsImageViewId = new int[] { R.id.dot1, R.id.dot2,
			R.id.dot3, R.id.dot4, R.id.dot5 };
	private int curSelectedDot = 0;

	@InjectView(id = R.id.layoutWithBackBtnTitleTv)
	private TextView layoutWithBackBtnTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	/**初始化ui 方法
	 */
	@SuppressLint("InflateParams")
	private void initViews() {
		layoutWithBackBtnTitleTv.setText("关于挑食");
		aboutViewFlipper = (ViewFlipper) findViewById(R.id.aboutViewFlipper);
		gestureDetector = new GestureDetector(this, this);
		View[] containerView = new View[imagesId.length];
		for (int currentId = 0; currentId < imagesId.length; ++currentId) {
			// 取得容器View
			containerView[currentId] = LayoutInflater.from(getActivity())
					.inflate(R.layout.viewflipper_container_iv_layout, null);
			// 容器View本身即为ImageView，设置对应图片
			((ImageView) containerView[currentId])
					.setImageResource(imagesId[currentId]);
			// 最后添加到viewFlipper中
			aboutViewFlipper.addView(containerView[currentId]);
		}
	}

	/**单击返回按钮事件
	 * @param view
	 */
	public void toBack(View view) {
		this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isSuccessScroll = false;
		// A fling counts only when the horizontal gap exceeds DISTANCE: down at x=400 and up at
		// x=250 gives 150 > 100, so the next page shows. Vertical movement and velocity are
		// ignored, and a gap of 100 or less returns false.
		if (e1.getX() - e2.getX() > DISTANCE) {
			isSuccessScroll = true;
			// 左滑动屏幕,图片向右移动
			aboutViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_right));
			aboutViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_left));
			aboutViewFlipper.showNext();
			int lastSelectedDot = curSelectedDot;
			// The dot index wraps as the flipper does: from the last dot (4), incrementing gives
			// 5, which is not below 5, so the index resets to 0, dot 4 is cleared and dot 0 is
			// highlighted.
			if (++curSelectedDot < dotsImageViewId.length) {
				((ImageView) findViewById(dotsImageViewId[lastSelectedDot]))
						.setImageResource(R.drawable.empty_dot);
				((ImageView) findViewById(dotsImageViewId[curSelectedDot]))
						.setImageResource(R.drawable.selected_dot);
			} else {
				curSelectedDot = 0;
				((ImageView) findViewById(dotsImageViewId[lastSelectedDot]))
						.setImageResource(R.drawable.empty_dot);
				((ImageView) findViewById(dotsImageViewId[curSelectedDot]))
						.setImageResource(R.drawable.selected_dot);
			}

		} else if (e2.getX() - e1.getX() > DISTANCE) {
			isSuccessScroll = true;
			// 右滑动屏幕,图片向左移动
			aboutViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left));

			aboutViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right));
			aboutViewFlipper.showPrevious();
			//手指向右滑动时，图片切换效果从左开始，
			//结束的时候，图片滑到右边推出
			int lastSelectedDot = curSelectedDot;
			// Going back from dot 0 gives -1, which wraps to the last dot (4); otherwise the
			// current dot is cleared and the one before it highlighted.
			if (--curSelectedDot < 0) {
				curSelectedDot = dotsImageViewId.length - 1;
				((ImageView) findViewById(dotsImageViewId[lastSelectedDot]))
						.setImageResource(R.drawable.empty_dot);
				((ImageView) findViewById(dotsImageViewId[curSelectedDot]))
						.setImageResource(R.drawable.selected_dot);
			} else {
				((ImageView) findViewById(dotsImageViewId[lastSelectedDot]))
						.setImageResource(R.drawable.empty_dot);
				((ImageView) findViewById(dotsImageViewId[curSelectedDot]))
						.setImageResource(R.drawable.selected_dot);
			}
		}
		return isSuccessScroll;
	}

	public BaseActivity getActivity() {
		return this;
	}
}
