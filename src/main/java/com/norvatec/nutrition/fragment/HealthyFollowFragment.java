/*
 * Shows one group member's daily health follow-up: a calendar picks a date, and the fragment fills
 * the breakfast, lunch and dinner labels and the height and weight labels from the database for
 * that member and date. onCreateView runs setup in a fixed order: inflate, inject, default the
 * date to today, pick the group's first member while adding today's height and weight rows,
 * install the calendar, then load the labels. Calendar taps, a returned member choice and the
 * click handler share curentUserId and select_date, and every reload goes through initUserData.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.AdultHeightChartActivity;
import com.norvatec.nutrition.activity.AdultWeightChartActivity;
import com.norvatec.nutrition.activity.ChildHeightChartActivity;
import com.norvatec.nutrition.activity.ChildWeightChartActivity;
import com.norvatec.nutrition.activity.NutritionDemandActivity;
import com.norvatec.nutrition.activity.NutritionObjectSelectActivity;
import com.norvatec.nutrition.activity.PersonNutritionChartActivity;
import com.norvatec.nutrition.activity.PersonNutritionRangeChartActivity;
import com.norvatec.nutrition.activity.RecordsActivity;
import com.norvatec.nutrition.activity.SolutionHistoryActivity;
import com.norvatec.nutrition.activity.UserHistoryInfoUpdateActivity;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CustomPopupMenu;
import com.norvatec.nutrition.view.calendar.CaldroidListener;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.norvatec.fw.activity.BaseFragment;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectAutoSave;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.BeanUtil;

public class HealthyFollowFragment extends BaseFragment {

	/**
	 * Created fresh in each initCalendar call; its state is saved and restored under the
	 * CALDROID_SAVED_STATE key.
	 */
	CaldroidCustomFragment caldroidFragment;
	
	@Inject
	NutritionPerference perference;
	
	@Inject
	DhDB db;
	
	@Inject
	IDialog dialoger;
	
	/**
	 * Member whose data every query and launched screen uses; set by initToadyDocument,
	 * initUserData's fallback or a returned member choice.
	 */
	@InjectAutoSave(key="curentUserId")
	String curentUserId;
	
	/**
	 * Read only by the chart menu, to choose between adult and child charts by age.
	 */
	@InjectAutoSave(key="curentUserBirthDay")
	String curentUserBirthDay;
	
	/**
	 * Date whose meals and measurements are shown, kept as the string DateUtils produces; it is
	 * the createTime and createtime value in the queries.
	 */
	@InjectAutoSave(key="select_date")
	String select_date;
	
	View fragmentView;
	
	@InjectView(id = R.id.healFol_userTV,inView="fragmentView",click = "toClickEvent")
	TextView user_tv;
	@InjectView(id = R.id.healFol_todayTV,inView="fragmentView",click = "toClickEvent")
	View today_nutrition_tv;
	@InjectView(id = R.id.healFol_alyTV,inView="fragmentView",click = "toClickEvent")
	View fenxi_tv;

	
	@InjectView(id = R.id.healFol_bkfRL,inView="fragmentView",click = "toClickEvent")
	View breakFast_rl;
	@InjectView(id = R.id.healFol_lunRL,inView="fragmentView",click = "toClickEvent")
	View lunch_rl;
	@InjectView(id = R.id.healFol_dinRL,inView="fragmentView",click = "toClickEvent")
	View dinner_rl;
	
	@InjectView(id = R.id.healFol_hwLL,inView="fragmentView",click = "toClickEvent")
	View height_weight_edit_rl;
	
	@InjectView(id = R.id.healFol_bkfStateTV,inView="fragmentView")
	TextView breakFast_state_tv;
	@InjectView(id = R.id.healFol_lunStateTV,inView="fragmentView")
	TextView lunch_state_tv;
	@InjectView(id = R.id.healFol_dinStateTV,inView="fragmentView")
	TextView dinner_state_tv;
	@InjectView(id = R.id.healFol_hTV,inView="fragmentView")
	TextView healFol_hTV;
	@InjectView(id = R.id.healFol_wTV,inView="fragmentView")
	TextView healFol_wTV;
	
	CustomPopupMenu popupMenu;
	
	@SuppressLint("InflateParams") 
	@Override
	public View onCreateView(LayoutInflater layoutInfalter, ViewGroup container,Bundle savedInstanceState) {
	
		// The injected views name fragmentView as the view to search in, so it must be inflated
		// before inject runs.
		fragmentView = layoutInfalter.inflate(R.layout.fragment_healthy_follow2, null);
		InjectUtil.inject(this);
		// Today is used only when no date is already set, so an existing select_date is kept.
		if (select_date==null) {
			select_date = DateUtils.getCurentDate();
		}
		// Runs before initUserData and replaces any earlier curentUserId with the group's first
		// member, so the labels start on that member.
		initToadyDocument();
		initCalendar(savedInstanceState);
		initUserData(select_date);
		
		return fragmentView;
	}

	/**
	 * Refreshes the five labels for one date. With no current member, it takes the group's first;
	 * with an empty group it returns and leaves every label unchanged.
	 */
	private void initUserData(String date) {
		if (StringUtils.isEmpty(curentUserId)) {
			List<UserDris> userDrisList = db.queryList(UserDris.class, ":groupId = ? ", perference.groupId);
			if (userDrisList!=null&&userDrisList.size()>0) {
				curentUserId = userDrisList.get(0).getUserId();
			}else {
				return;
			}
		}
		//获取早餐或者日期的状态
		final List<Solution> breakFastSolutionList = db.queryList(Solution.class, ":userid = ? and :createTime = ? and :fastTime = ?",curentUserId,date,"早餐");
		if (breakFastSolutionList!=null&&breakFastSolutionList.size()>0) {
			//有
			breakFast_state_tv.setText("有");
		}else {
			//没有
			breakFast_state_tv.setText("未记录");
		}
		
		//获取午餐或者日期的状态
		final List<Solution> lunchSolutionList = db.queryList(Solution.class, ":userid = ? and :createTime = ? and :fastTime = ?",curentUserId,date,"午餐");
		if (lunchSolutionList!=null&&lunchSolutionList.size()>0) {
			//有
			lunch_state_tv.setText("有");
		}else {
			//没有
			lunch_state_tv.setText("未记录");
		}
		
		//获取晚餐或者日期的状态
		final List<Solution> dinnerSolutionList = db.queryList(Solution.class, ":userid = ? and :createTime = ? and :fastTime = ?",curentUserId,date,"晚餐");
		if (dinnerSolutionList!=null&&dinnerSolutionList.size()>0) {
			//有
			dinner_state_tv.setText("有");
		}else {
			//没有
			dinner_state_tv.setText("未记录");
		}
		
	
		 //获取体重或者日期的状态
		
		UserDrisHistory userHistory = db.queryFrist(UserDrisHistory.class, ":userId = ? and :groupId = ? and :createtime = ?", curentUserId,perference.groupId,date);
		if (userHistory!=null) {
			healFol_hTV.setText(userHistory.getHeight()+"厘米");
			healFol_wTV.setText(userHistory.getWeight()+"公斤");
		}else {
			healFol_hTV.setText("未记录");
			healFol_wTV.setText("未记录");
		}
	}

	/**
	 * Makes sure each member of the group has a height and weight history row dated today. A
	 * member who already has one is skipped, so repeated launches on the same day add no
	 * duplicates.
	 */
	private void initToadyDocument() {
		//选定第一位使用者，并为每位使用者补建今日的身高体重记录
		
		List<UserDris> users = db.queryList(UserDris.class, ":groupId = ?", perference.groupId);
		if (users!=null&&users.size()>0) {
			curentUserId = users.get(0).getUserId();
			curentUserBirthDay = users.get(0).getBirthday();
			user_tv.setText(users.get(0).getUserName());
			
			for (UserDris user : users) {
				UserDrisHistory userHistory = db.queryFrist(UserDrisHistory.class, ":userId = ? and :groupId = ? and :createtime = ?", user.getUserId(),perference.groupId,DateUtils.getCurentDate());
				if (userHistory==null) {
					UserDrisHistory history = new UserDrisHistory();
					// The new row starts as a copy of the member's current profile; only its
					// createtime is then set to today.
					copyBean(user, history);
					history.setCreatetime(DateUtils.getCurentDate());
					db.save(history);
				}
			}
			
			
		}
		
	}
	
	/**
	 * Copies values between two beans by name. It walks the source class's public fields, reads
	 * each through BeanUtil and writes it to the target. Null values are skipped, so the target
	 * keeps its own value. Any exception for a field is swallowed, so a property the target lacks
	 * is passed over and the copy continues.
	 */
	public static void copyBean(Object from,Object to){
		Class<?>  fromJz = from.getClass();
		fromJz.getDeclaredMethods();
		Field[] fs = fromJz.getFields();
		
		for (int i = 0; i < fs.length; i++) {
			Field  field = fs[i];
			field.setAccessible(true);
			
			try {
				Object value = BeanUtil.getProperty(from, field.getName());
				if (value!=null) {
					
					BeanUtil.setProperty(to, field.getName(), value);
				}
			} catch (Exception e) {
				
			}
		}
		
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (caldroidFragment != null) {
			// The key must match the one initCalendar reads back in restoreStatesFromKey.
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
	}
	private void initCalendar(Bundle savedInstanceState) {
		
		
		caldroidFragment = new CaldroidCustomFragment();	
		
		// 对初始日期进行初始化
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from zero, so one is added to give the month number, for
			// example 2 becomes 3 for March.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}

		FragmentTransaction t = (getActivity().getSupportFragmentManager()).beginTransaction();
		// Puts the calendar into the calendar1 container, replacing any fragment already there.
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Clearing first leaves exactly one highlighted day, the one just tapped.
				caldroidFragment.clearSelectedDates();
				caldroidFragment.setSelectedDates(date, date);
				caldroidFragment.refreshView();
				select_date = DateUtils.formatDate(date);
				// If formatting yields null or empty, today's date is used, so initUserData never
				// gets an empty date.
				if (select_date==null||"".equals(select_date)) {
					select_date = DateUtils.formatDate(new Date());
				}
				initUserData(select_date);
			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}

	/**
	 * Handles clicks for every view whose injection names toClickEvent, dispatching on the view
	 * id; the current member and date are read at click time.
	 */
	public void toClickEvent(View v){
		Intent  it = new Intent();
		switch (v.getId()) {
		case R.id.healFol_userTV://使用者
			it.setClass(getActivity(), NutritionObjectSelectActivity.class);
			// Request code 100; the result is handled in onActivityResult, which acts on
			// resultCode 20.
			startActivityForResult(it, 100);
			break;
		case R.id.healFol_todayTV://左侧营养需求
			Intent demand_it = new Intent(getActivity(), NutritionDemandActivity.class);
			demand_it.putExtra("userId", curentUserId);
			startActivity(demand_it);
			break;
		case R.id.healFol_alyTV://饮食分析
			// The popup is built on the first analysis tap and reused after that.
			if (popupMenu==null) {
				popMenuInit();
			}
			popupMenu.showPopupWindow(v, 0, 0);
			break;
		case R.id.healFol_bkfRL://早餐
				//点击早餐栏  进入早餐列表
				Intent breakFast_it = new Intent(getActivity(), SolutionHistoryActivity.class);
				breakFast_it.putExtra("userID", curentUserId);
				breakFast_it.putExtra("date", select_date);
				breakFast_it.putExtra("fastTime", "早餐");
				startActivity(breakFast_it);
				
			break;
		case R.id.healFol_lunRL://午餐
			//点击午餐栏  进入午餐列表
			Intent lunch_it = new Intent(getActivity(), SolutionHistoryActivity.class);
			lunch_it.putExtra("userID", curentUserId);
			lunch_it.putExtra("date", select_date);
			lunch_it.putExtra("fastTime", "午餐");
			startActivity(lunch_it);
			break;
		case R.id.healFol_dinRL://晚餐
			//点击晚餐栏  进入晚餐列表
			Intent dinner_it = new Intent(getActivity(), SolutionHistoryActivity.class);
			dinner_it.putExtra("userID", curentUserId);
			dinner_it.putExtra("date", select_date);
			dinner_it.putExtra("fastTime", "晚餐");
			startActivity(dinner_it);
			break;
		case R.id.healFol_hwLL://身高体重编辑
			//点击身高体重栏，如果是今日  进入记录页面
			//如果是非当前日期 进入历史记录页面
			if (select_date.equals(DateUtils.getCurentDate())) {
				Intent currentDate_it = new Intent(getActivity(), RecordsActivity.class);
				currentDate_it.putExtra("userId", curentUserId);
				startActivity(currentDate_it);
			}else {
				Intent historyDate_it = new Intent(getActivity(), UserHistoryInfoUpdateActivity.class);
				historyDate_it.putExtra("userId", curentUserId);
				historyDate_it.putExtra("selectDate", select_date);
				
				startActivity(historyDate_it);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 20 is acted on. The new member's id, birthday and name replace the
		// current ones, and the labels reload for the date already selected.
		if (20==resultCode) {
			curentUserId = data.getExtras().getString("userId");
			curentUserBirthDay = data.getExtras().getString("birthDay");
			user_tv.setText(data.getExtras().getString("userName"));
			initUserData(select_date);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("InflateParams") 
	private void popMenuInit(){
		//视图加载
		View conentView = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_menu_chart_select, null);
		
		// Built once with the activity and the inflated layout; each item below launches a screen
		// and then dismisses the popup.
		popupMenu = new CustomPopupMenu(getActivity(), 0.6f);
		popupMenu.init(getActivity(), conentView);
	
		LinearLayout height_chart_ll = (LinearLayout) conentView.findViewById(R.id.height_chart_ll);
		LinearLayout weight_chart_ll = (LinearLayout) conentView.findViewById(R.id.weight_chart_ll);
		
		LinearLayout week_chart_ll = (LinearLayout) conentView.findViewById(R.id.week_chart_ll);
		LinearLayout month_chart_ll = (LinearLayout) conentView.findViewById(R.id.month_chart_ll);
		
		LinearLayout range_chart_ll = (LinearLayout) conentView.findViewById(R.id.range_chart_ll);
		
		
		height_chart_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Age is computed from the stored birthday at tap time, so a member aged 18 gets
				// the adult chart and one aged 17 the child chart.
				if (DateUtils.getAge(curentUserBirthDay)>=18) {
					Intent fenxi_it = new Intent(getActivity(),	AdultHeightChartActivity.class);
					fenxi_it.putExtra("userId", curentUserId);
					startActivity(fenxi_it);
				}else {
					Intent fenxi_it = new Intent(getActivity(),	ChildHeightChartActivity.class);
					fenxi_it.putExtra("userId", curentUserId);
					startActivity(fenxi_it);
					
				}
				popupMenu.dismiss();
				
			}
		});
		
		weight_chart_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (DateUtils.getAge(curentUserBirthDay)>=18) {
					Intent fenxi_it = new Intent(getActivity(),	AdultWeightChartActivity.class);
					fenxi_it.putExtra("userId", curentUserId);
					startActivity(fenxi_it);
				}else {
					Intent fenxi_it = new Intent(getActivity(),	ChildWeightChartActivity.class);
					fenxi_it.putExtra("userId", curentUserId);
					startActivity(fenxi_it);
					
				}
				
				popupMenu.dismiss();
				
			}
		});
		// Passes the current week's start and end as the time range.
		week_chart_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fenxi_it = new Intent(getActivity(),	PersonNutritionChartActivity.class);
				fenxi_it.putExtra("userId", curentUserId);
				fenxi_it.putExtra("timeStart", DateUtils.getWeekStart());
				fenxi_it.putExtra("timeEnd", DateUtils.getWeekEnd());
				startActivity(fenxi_it);
				popupMenu.dismiss();
				
			}
		});
		
		month_chart_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fenxi_it = new Intent(getActivity(),	PersonNutritionChartActivity.class);
				fenxi_it.putExtra("userId", curentUserId);
				fenxi_it.putExtra("timeStart", DateUtils.getMonthStart());
				fenxi_it.putExtra("timeEnd", DateUtils.getMonthEnd());
				startActivity(fenxi_it);
				popupMenu.dismiss();
				
			}
		});
		
		// Uses the same current-month range as the month chart but opens the range chart screen.
		range_chart_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent fenxi_it = new Intent(getActivity(),	PersonNutritionRangeChartActivity.class);
				fenxi_it.putExtra("userId", curentUserId);
				fenxi_it.putExtra("timeStart", DateUtils.getMonthStart());
				fenxi_it.putExtra("timeEnd", DateUtils.getMonthEnd());
				startActivity(fenxi_it);
				popupMenu.dismiss();
			}
		});
	}
	
	public Activity getActivity2(){
		return getActivity();
	}
}
