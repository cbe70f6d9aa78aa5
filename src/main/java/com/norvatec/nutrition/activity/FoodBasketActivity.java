/*
 * Shows the food basket for a chosen day and meal, in two tabs built from fragments: finished
 * dishes and a shopping list. The activity holds the selected date and meal. Whenever either
 * changes, from the meal buttons or from the date picked in SelectDateActivity, refreshList fires
 * two named events on the EventBus carrying both values. It extends FragmentActivity rather than
 * BaseActivity, so it calls InjectUtil.inject itself in onCreate, after the content view is set
 * and before any injected view is used.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.control.TabViewPager;
import com.norvatec.nutrition.fragment.FoodBasketMaterialsFragment;
import com.norvatec.nutrition.fragment.FoodBasketRecipeFragment;
import com.norvatec.nutrition.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;

public class FoodBasketActivity extends FragmentActivity {

	
	@InjectView(id = R.id.calendar_month)
	TextView calander_month;

	@InjectView(id = R.id.calendar_day)
	TextView calander_day;

	@InjectView(id = R.id.foodbasket_breakfast_tv,click = "toSelect")
	TextView foodbasket_breakfast_tv;
	
	@InjectView(id = R.id.foodbasket_lunch_tv,click = "toSelect")
	TextView foodbasket_lunch_tv;

	@InjectView(id = R.id.foodbasket_dinner_tv,click = "toSelect")
	TextView foodbasket_dinner_tv;

	private String[] sTabs = new String[] { "成品菜", "购物清单" };
	/**
	 * Starts as today, formatted by DateUtils. onCreate and onActivityResult split it on dashes
	 * and show parts 1 and 2 as month and day: a-b-c shows b and c.
	 */
	public String select_date = DateUtils.formatDate(new Date());
	/**
	 * Meal sent with every refresh. It is breakfast by default and changes only in toSelect.
	 */
	public String select_fast_time = "早餐";

	TabViewPager tabViewPager;

	@Inject
	EventBus bus;

	TextView foodBasketTitleTv;

	@InjectView(id = R.id.layoutWithBackBtnBackIv,click = "toBack")
	View foodbasket_back;
	
	@InjectView(id = R.id.bsktCalUperIv,click = "toCalendar")
	ImageView calendarIv;
	
	/**
	 * Id of the last clicked meal view. It is 0 at start, so the first click on any meal,
	 * breakfast included, is handled.
	 */
	private int view_select = 0;
	
	LinearLayout container_TabViewPager;
    
	List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_basket);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right); // 新页面从右进入动画
		// The title view is looked up inside the title bar by hand, because injection has not run
		// yet at this point.
		foodBasketTitleTv = (TextView) findViewById(R.id.foodBasketTitlebarLayout).findViewById(R.id.layoutWithBackBtnTitleTv);
		foodBasketTitleTv.setText("菜篮子");
		// Injection must follow setContentView, since the view fields are resolved from that
		// layout, and must come before the date labels are filled below.
		InjectUtil.inject(this);
		String[] date = select_date.split("-");
		calander_month.setText(date[1]);
		calander_day.setText(date[2]);
		setUpFragement();
    }
	
	private void setUpFragement(){
		// This order gives tab 0 the dishes fragment and tab 1 the shopping list, matching sTabs.
		fragments.add(new FoodBasketRecipeFragment());
		fragments.add(new FoodBasketMaterialsFragment());
		
		container_TabViewPager = (LinearLayout)findViewById(R.id.history_list_ll);
		tabViewPager = new TabViewPager(this,sTabs,fragments,getSupportFragmentManager());
		
		container_TabViewPager.addView(tabViewPager) ;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on result code 40, whatever the request code, and expects a "select_date"
		// extra in the same dash-separated form.
		if (40 == resultCode) {
			select_date = data.getExtras().getString("select_date");
			String[] date = select_date.split("-");
			calander_month.setText(date[1]);
			calander_day.setText(date[2]);
			refreshList();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	public void toSelect(View v){
		// Clicking the meal already selected does nothing. Otherwise the chosen meal gets black
		// text and its selected icon, the other two get grey text and their unselected icons, and
		// the lists refresh.
		if(view_select!=v.getId()){
			view_select = v.getId();
			switch (view_select) {
			case R.id.foodbasket_breakfast_tv:
				foodbasket_breakfast_tv.setTextColor(getResources().getColor(R.color.black));
				foodbasket_breakfast_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_morning_72), null, null);
				foodbasket_lunch_tv.setTextColor(getResources().getColor(R.color.grey));
				foodbasket_lunch_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_noon_unselected), null, null);
				foodbasket_dinner_tv.setTextColor(getResources().getColor(R.color.grey));
				foodbasket_dinner_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_night_unselected), null, null);
				select_fast_time="早餐";
				refreshList();
				break;

			case R.id.foodbasket_lunch_tv:
				foodbasket_breakfast_tv.setTextColor(getResources().getColor(R.color.grey));
				foodbasket_breakfast_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_morning_unselected), null, null);
				foodbasket_lunch_tv.setTextColor(getResources().getColor(R.color.black));
				foodbasket_lunch_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_noon_72), null, null);
				foodbasket_dinner_tv.setTextColor(getResources().getColor(R.color.grey));
				foodbasket_dinner_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_night_unselected), null, null);
				select_fast_time="午餐";
				refreshList();
				break;

			case R.id.foodbasket_dinner_tv:
				foodbasket_breakfast_tv.setTextColor(getResources().getColor(R.color.grey));
				foodbasket_breakfast_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_morning_unselected), null, null);
				foodbasket_lunch_tv.setTextColor(getResources().getColor(R.color.grey));
				foodbasket_lunch_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_noon_unselected), null, null);
				foodbasket_dinner_tv.setTextColor(getResources().getColor(R.color.black));
				foodbasket_dinner_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.whichmeal_night_72), null, null);
				select_fast_time="晚餐";
				refreshList();
				break;
			}
	     }
	}
	
	public void toCalendar(View v) {
		Intent intent = new Intent(this, SelectDateActivity.class);
		// Request code 100. onActivityResult does not check it.
		startActivityForResult(intent, 100);
	}

	private void refreshList() {
		// Both tabs get the same date and meal, each through its own event name.
		bus.fireEvent("refreshFoodBasketRecipe", select_date,
				select_fast_time);
		bus.fireEvent("refreshFoodBasketMaterials", select_date,
				select_fast_time);
	}

	public void toBack(View v){
		finish() ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bus.clearEvents("refreshBreakFastFoodBasket");
	}
}
