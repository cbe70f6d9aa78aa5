/*
 * Main screen that hosts four fragments in a swipeable pager with a tab strip, plus a title-bar
 * icon that opens the login screen. onCreate sets the layout, runs injection, loads preferences,
 * starts the location client held by the application object, then builds the pager. The back key
 * is intercepted so that leaving needs two presses within two seconds, tracked through exitTime.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.norvatec.nutrition.NutritionApplication;
import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.CircleFragment;
import com.norvatec.nutrition.fragment.HealthyFollowFragment;
import com.norvatec.nutrition.fragment.MainPageFragment;
import com.norvatec.nutrition.fragment.MyCenterFragment;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;

import java.util.ArrayList;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;

public class HomeActivity extends FragmentActivity {

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@InjectView(id = R.id.layComAppTitbar_opsLogIV)
	private ImageView opsLogIV;

	@InjectView(id = R.id.mainPage_mPager)
	private CustomViewPager mViewPager;

	@InjectView(id = R.id.mainPage_tabStrip)
	private PagerSlidingTabStrip mainPage_tabStrip;

	@Inject
	NutritionPerference perference;

	private String[] mTabs = { "首页", "记录", "挑食圈", "我的" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection has to follow setContentView so the annotated views can be found, and has to
		// precede perference.load() because perference is itself an injected field.
		super.onCreate(savedInstanceState);
		/**
		 * Set Current Content
		 */
		setContentView(R.layout.activity_home);
		/**
		 * Load Injected View Layout
		 */
		InjectUtil.inject(this);
		/**
		 * Load Perference
		 */
		perference.load();
		/**
		 * Location
		 */
		LocationClient mLocationClient = ((NutritionApplication) this.getApplication()).mLocationClient;
		mLocationClient.start();
		/**
		 * Loading Views
		 */
		initViews();
	}

	/**
	 * Returns this activity so the anonymous click listener below can name it as the Intent
	 * context, where a bare this would be the listener.
	 */
	public FragmentActivity getActivity() {
		return this;
	}

	/**
	 * Initial View(s)
	 */
	private void initViews() {

		ArrayList<Fragment> fragsList = new ArrayList<Fragment>();

		// A limit of 4 covers all three other pages, so no tab fragment is torn down while swiping
		// between tabs.
		mViewPager.setOffscreenPageLimit(4);

		opsLogIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class); // 登录
				startActivity(intent);
			}
		});

		// Fragments are added in the same order as the titles in mTabs.
		fragsList.add(new MainPageFragment());
		fragsList.add(new HealthyFollowFragment());
		fragsList.add(new CircleFragment());
		fragsList.add(new MyCenterFragment());

		MyPagerAdapter mFAdapter = new MyPagerAdapter(getSupportFragmentManager(), mTabs, fragsList);
		mViewPager.setAdapter(mFAdapter);
		mainPage_tabStrip.setViewPager(mViewPager);
	}

	/**
	 * Deal KeyEvent
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed, down and up alike, so the default back handling never
		// runs; only the first down event (repeat count 0) counts as a press, so holding the key
		// does not trigger exit.
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				exitApp();
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always fall outside the two-second window.
	 */
	private long exitTime = 0;

	/**
	 * Exit App
	 */
	private void exitApp() {
		// Example: a press at time t shows the toast and stores t; a press at t+1500 finishes,
		// while one at t+2500 shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
