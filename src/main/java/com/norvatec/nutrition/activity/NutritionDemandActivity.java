/*
 * Hosts two swipeable pages, the nutrition-advice data page and the chart page, under a tab strip
 * whose titles come from sTabs. onCreate sets the layout, fills the annotated fields with
 * InjectUtil, then builds the pager adapter from a fragment list and links the tab strip to the
 * pager. The pager adapter takes its page count from the title array and its pages from the list,
 * so both must stay the same length and in the same order.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.NutritionDemandChartFragment;
import com.norvatec.nutrition.fragment.NutritionDemandDataFragment;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

public class NutritionDemandActivity extends FragmentActivity {
	@Inject
	DhDB db;
	@InjectExtra(name = "userId")
	public String userId;
	@InjectView(id = R.id.element_tabStrip)
	PagerSlidingTabStrip element_tabStrip;
	@InjectView(id = R.id.element_mPager)
	CustomViewPager element_mPager;
	/**
	 * 返回
	 */
	@InjectView(click = "toBack", id = R.id.elmentBackIV)
	View nutrition_demand_back;
	/**
	 * Titles for pages 0 and 1, in the same order as the fragments added in setUpFragement.
	 */
	String sTabs[] = { "营养建议", "图表", };
	List<Fragment> fragments = new ArrayList<Fragment>();
	private MyPagerAdapter mFAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutrition_demand_layout);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		// Runs after setContentView so that the view ids can be found, and before initViews, which
		// uses element_mPager and element_tabStrip.
		InjectUtil.inject(this);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		setUpFragement();
	}

	private void setUpFragement() {
		// Index 0 is the data page and index 1 is the chart page, matching sTabs.
		fragments.add(new NutritionDemandDataFragment());
		fragments.add(new NutritionDemandChartFragment());
		mFAdapter = new MyPagerAdapter(getSupportFragmentManager(), sTabs,
				fragments);
		element_mPager.setAdapter(mFAdapter);
		// 将标签栏与mPager建立关联
		element_tabStrip.setViewPager(element_mPager);
	}

	/**
	 * Hands out the fragment instances that were already created from the list it is given, one
	 * per title.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] titlesArray;
		private List<Fragment> fragsList;

		public MyPagerAdapter(FragmentManager fm, String[] titlesArray,
				List<Fragment> fragsList) {
			super(fm);
			this.titlesArray = titlesArray;
			this.fragsList = fragsList;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titlesArray[position];
		}

		@Override
		public int getCount() {
			// The count comes from the titles, so a fragment list shorter than titlesArray makes
			// getItem throw IndexOutOfBoundsException.
			return titlesArray.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragsList.get(position);
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void toBack(View v) {
		// Wired through the click attribute on elmentBackIV.
		finish();
	}
	
	public Activity getActivity(){
		return this;
	}
}
