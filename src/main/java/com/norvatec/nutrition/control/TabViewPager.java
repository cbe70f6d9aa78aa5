/*
 * Builds a tab strip above a ViewPager. A constructor stores text titles or image ids along with
 * the fragments, inflates control_tabviewpager into itself, and looks up the cursor row, the tab
 * row and the pager. In text mode each title becomes a clickable TextView that selects its page,
 * and a page listener shifts the cursor row by one tab width per page. The Context passed in must
 * be an Activity, because the tab width comes from its display. Only the constructors that take a
 * fragment list set anything up.
 */
package com.norvatec.nutrition.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.adapter.FragmentAdapter;

import java.util.List;

public class TabViewPager extends LinearLayout {

	/**
	 * Both arrays have four slots, so text mode takes at most four titles.
	 */
	private ImageView mImages[] = new ImageView[4];
	private TextView[] mTexts = new TextView[4];

	public ViewPager viewPager;
	public FragmentAdapter fragmentAdapter;
	/**
	 * Zero width with weights 4 and 1: in a horizontal row, a view with the selected params gets
	 * four times the share of one with the unselected params. All text tabs share the unselected
	 * instance, so they split the row evenly.
	 */
	LayoutParams layoutParamsSelected = new LayoutParams(0,
			LayoutParams.MATCH_PARENT, 4);
	LayoutParams layoutParamsUnselected = new LayoutParams(0,
			LayoutParams.MATCH_PARENT, 1);

	private int[] mImageTabs; // tab图片
	private String[] mTextTabs; // tab文字标题
	private List<Fragment> mFragments;
	private LinearLayout container_Tabs;// 容器
	private ImageView bd_cursor;// 游标
	private FragmentManager fragmentManager;// fragment管理器
	/**
	 * Pixel width of one tab and of the cursor image. For example, a 1080 px display with 3 tabs
	 * gives 360.
	 */
	private int width; // 游标宽度
	private LinearLayout cursor;

	private Context mContext;

	/**
	 * Inflating from XML only calls the superclass, so no layout or pager is set up and viewPager
	 * stays null.
	 */
	public TabViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 带图片的tab
	 * 
	 * @param context
	 * @param images
	 * @param fragments
	 * @param manager
	 */
	public TabViewPager(Context context, int[] images,
			List<Fragment> fragments, FragmentManager manager) {
		super(context);
		mContext = context;
		mImageTabs = images;
		mFragments = fragments;
		fragmentManager = manager;

		// Builds its own adapter over the fragment list. The adapter-taking constructors use the
		// caller's adapter unchanged.
		fragmentAdapter = new FragmentAdapter(manager, mFragments);
		initTabViewPagerWithImage();
	}

	/**
	 * 带图片的tab，使用传入的FragmentAdapter
	 * 
	 * @param context
	 * @param images
	 * @param fragments
	 * @param manager
	 * @param adapter
	 */
	public TabViewPager(Context context, int[] images,
			List<Fragment> fragments, FragmentManager manager,
			FragmentAdapter adapter) {
		super(context);
		mContext = context;
		mImageTabs = images;
		mFragments = fragments;
		fragmentManager = manager;
		fragmentAdapter = adapter;
		initTabViewPagerWithImage();
	}

	public TabViewPager(Context context, String[] strings,
			List<Fragment> fragments, FragmentManager manager) {
		super(context);
		mContext = context;
		mTextTabs = strings;
		mFragments = fragments;
		fragmentManager = manager;

		fragmentAdapter = new FragmentAdapter(fragmentManager, mFragments);
		initTabViewPagerWithText();
	}

	public TabViewPager(Context context, String[] strings,
			List<Fragment> fragments, FragmentManager manager,
			FragmentAdapter adapter) {
		super(context);
		mContext = context;
		mTextTabs = strings;
		mFragments = fragments;
		fragmentManager = manager;
		fragmentAdapter = adapter;
		initTabViewPagerWithText();
	}

	/**
	 * Keeps the page index the tab was made for; a click selects that page. viewPager is assigned
	 * before any listener is created.
	 */
	private class TabOnClickListener implements OnClickListener {
		private int index = 0;

		public TabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	// 无图标的任务栏
	private void initTabViewPagerWithText() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_tabviewpager, this);
		cursor = (LinearLayout) findViewById(R.id.cursor);
		container_Tabs = (LinearLayout) findViewById(R.id.container_tabs);
		bd_cursor = (ImageView) findViewById(R.id.bg_cursor);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to four pages on each side of the current one, so no fragment of a four-tab
		// strip is destroyed when swiped away.
		viewPager.setOffscreenPageLimit(4);

		// The cast to Activity is needed to reach the window manager; any other Context throws
		// ClassCastException here.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels / mTextTabs.length;

		for (int i = 0; i < mTextTabs.length; i++) {
			mTexts[i] = new TextView(container_Tabs.getContext());
			mTexts[i].setTextSize(14);
			mTexts[i].setBackgroundColor(Color.WHITE);
			mTexts[i].setTextColor(Color.BLACK);
			mTexts[i].setText(mTextTabs[i]);
			mTexts[i].setLayoutParams(layoutParamsUnselected);
			mTexts[i].setOnClickListener(new TabOnClickListener(i));
			mTexts[i].setGravity(Gravity.CENTER);
			container_Tabs.addView(mTexts[i]);
		}
		// The cursor image is exactly one tab wide, so it sits under a single tab.
		bd_cursor.setLayoutParams(new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Only the page index is used, so the cursor moves in whole tab widths. At page 2
				// with width 360, scrollTo(-720, 0) shifts the cursor row's content 720 px to the
				// right.
				int left = width * position;

				cursor.scrollTo(-left, 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	// 带图标的任务栏
	private void initTabViewPagerWithImage() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_tabviewpager, this);
		cursor = (LinearLayout) findViewById(R.id.cursor);
		container_Tabs = (LinearLayout) findViewById(R.id.container_tabs);
		bd_cursor = (ImageView) findViewById(R.id.bg_cursor);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Image mode keeps three pages on each side instead of four.
		viewPager.setOffscreenPageLimit(3);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels / mImageTabs.length;

		// Both shared params get a 2 px margin on the left, top and bottom.
		layoutParamsSelected.setMargins(2, 2, 0, 2);
		layoutParamsUnselected.setMargins(2, 2, 0, 2);
		for (int i = 0; i < mImages.length; i++) {
		}
		bd_cursor.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				int left = width * position;

				cursor.scrollTo(-left, 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

}
