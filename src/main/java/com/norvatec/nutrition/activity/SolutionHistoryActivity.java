/*
 * Shows one user's history for a date passed in the launching Intent, split into a food tab and a
 * nutrition tab. onCreate injects fields and extras, then fills the date label and the user name.
 * setUpFragement then builds the two-page pager with the inner adapter and links the tab strip to
 * it.
 */
package com.norvatec.nutrition.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.fragment.HistoryFastFragment;
import com.norvatec.nutrition.fragment.HistoryFastNutritionFragment;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

public class SolutionHistoryActivity extends FragmentActivity {
	@Inject
	EventBus bus;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;
	@InjectView(id=R.id.solHis_mPager)
	CustomViewPager solHis_mPager;
	MyPagerAdapter mAdapter;
	@InjectView(id=R.id.solHis_tabStrip)
	PagerSlidingTabStrip solHis_tabStrip;
	TextView solutionHistoryTitle;
	@InjectExtra(name="date")
	public String select_date;
	@InjectExtra(name="userID")
	public String select_userid;
	@InjectExtra(name="fastTime")
	public String fastTime;
	@InjectView(id=R.id.solHis_timeTV)
	TextView solHis_timeTV;
	@InjectView(id=R.id.solHis_psonTV)
	TextView history_user_name;
	@InjectView(click = "toBack",id=R.id.solHis_backTV)
	TextView history_back;
	
	String[] sTabs={"食物","营养"};
	List<Fragment> fragments = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solution_history);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		InjectUtil.inject(this);
		// select_date is split on "-" and parts 1 and 2 are shown, so a year-month-day value
		// becomes "month - day"; fewer than three parts throws ArrayIndexOutOfBoundsException.
		String dateParts[] = select_date.split("-");
		solHis_timeTV.setText(dateParts[1] + " - " + dateParts[2]);
		// Looks up the user row by the stored group id and the selected user id; when no row is
		// found, the name label keeps its layout text.
		UserDris userDris = db.queryFrist(UserDris.class, ":groupId = ? and userId = ? ", perference.groupId,select_userid);
		if(userDris != null){
			history_user_name.setText(userDris.userName);
		}
		setUpFragement();
	}
	
	private void setUpFragement(){
		fragments.add(new HistoryFastFragment());
		fragments.add(new HistoryFastNutritionFragment());
		// sTabs and fragments must have the same length and order, because getCount reads the
		// titles while getItem reads the list.
		mAdapter = new MyPagerAdapter(getSupportFragmentManager(),sTabs,(ArrayList<Fragment>)fragments);
		solHis_mPager.setAdapter(mAdapter);
		solHis_tabStrip.setViewPager(solHis_mPager);
	}
	
	/**
	 * Serves the prebuilt fragment instances by position; FragmentPagerAdapter calls getItem only
	 * when the fragment manager holds no fragment for that position yet.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragsList ;
		private String[] titlesArray; 
		public MyPagerAdapter(FragmentManager fm,String[] titlesArray,ArrayList<Fragment> fragsList){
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
			return titlesArray.length;
		}
		@Override
		public Fragment getItem(int position) {
			return fragsList.get(position);
		}
	}
	
	public void toBack(View e){
		finish();
	}
	

}
