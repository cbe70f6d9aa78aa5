/*
 * Draws a bar chart comparing a user's recommended intake, from UserDris, with the nutrients
 * recorded for one meal, from Solution, one bar per nutrient. onCreateView passes the meal name,
 * date and user id held by the hosting SolutionHistoryActivity. Each recommended daily value is
 * first scaled by the meal's share of the day, and the actual value is then expressed as a
 * percentage of that figure. drawNutritionChart clears its container first, so calling it again
 * redraws the chart instead of adding a second one.
 */
package com.norvatec.nutrition.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.SolutionHistoryActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.chart.BaseChartView;
import com.norvatec.nutrition.chart.PersonNutritonBarChartView;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.NumberUtils;
import com.norvatec.nutrition.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.BeanUtil;

/**
 * 历史营养素 营养素图
 *
 */
public class HistoryFastNutritionFragment extends Fragment {
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	@Inject
	NutritionPerference perference;
	View fragmentView;
	@InjectView(id = R.id.nutrition_reach1_ll, inView = "fragmentView")
	LinearLayout nutrition_reach1_ll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentView = inflater.inflate(R.layout.fragment_fast_nutrition, container, false);
		InjectUtil.inject(this);
		EventInjectUtil.inject(this);
		drawNutritionChart(getActivity2(),getActivity2().fastTime,getActivity2().select_date, getActivity2().select_userid);
		return fragmentView;
	}

	public void drawNutritionChart(Context context,String fastType, String date, String userid) {
		// Removing the old chart first keeps repeated calls from stacking charts in the container.
		nutrition_reach1_ll.removeAllViews();
		nutrition_reach1_ll.postInvalidate();
		// 依据餐次决定百分比
		double percent = 1;
		if ("早餐".equals(fastType)) {
			percent = 0.33;
		} else if ("午餐".equals(fastType)) {
			percent = 0.40;
		} else if ("晚餐".equals(fastType)) {
			percent = 0.33;
		}
		String[] subValue = new String[API.findElements.length];
		// 理论值
		UserDris userDris = db.queryFrist(UserDris.class, ":userId = ? and :groupId = ? ", userid, perference.groupId);
		// 实际摄入
		Solution solution = db.queryFrist(Solution.class, ":userid = ? and :fastTime = ? and :createTime = ? ", userid, fastType, date);
		// If either record is missing, nothing is drawn and the container stays empty after the
		// clear above.
		if (userDris != null && solution != null) {
			for (int i = 0; i < API.findElements.length; i++) {
				// Each property named in API.findElements is read by reflection, so it must be
				// non-null and parse as a number. For example, an energy value of 2000 at
				// breakfast gives 2000 * 0.33, stored as "660.0".
				String standard = String.valueOf(Double.parseDouble(BeanUtil.getProperty(userDris, API.findElements[i]).toString()) * percent);
				String act = BeanUtil.getProperty(solution, API.findElements[i]).toString();
				// Each entry packs the scaled standard and the actual value as "standard,actual",
				// for example "660.0,550".
				subValue[i] = standard + "," + act;
			}
			String[] LABLE_TEXT = { "能量", "蛋白", "脂肪", "碳水","钙","磷","钾","钠","铁","锌","硒","铜","维E","维B1","维B2","维C" };
			// A bar stays at 100 when no actual value is present. API.findElements must list the
			// same nutrients as LABLE_TEXT, in the same order and no more than 16 of them, or
			// percents[i] goes out of range.
			double[] percents = { 100, 100, 100, 100,100,100,100,100,100,100,100,100,100,100,100,100};
			List<String> options = new ArrayList<String>(); // 刻度数据
			for (int i = 0; i < subValue.length; i++) {
				String[] values = subValue[i].split(","); // 理论值 实际摄入
				if (!StringUtils.isEmpty(values[1])) {
					// The actual value is passed first and the scaled standard second, so that
					// percentage becomes the bar height for nutrient i.
					percents[i] = NumberUtils.percentWithDouble(values[1], values[0]);
				}
			}
			// The labels become the axis options in the same order as percents, so label i names
			// bar i.
			for (String label : LABLE_TEXT) {
				options.add(label);
			}
			// The chart fills a RelativeLayout and is centred in it, and that layout is then added
			// to nutrition_reach1_ll.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout chartLayout = new RelativeLayout(getActivity());
			BaseChartView chartView = null;
			// All three meal branches build the same PersonNutritonBarChartView from the labels
			// and percentages.
			if ("早餐".equals(fastType)) {
				chartView = new PersonNutritonBarChartView(getActivity(), options, percents);
			} else if ("午餐".equals(fastType)) {
				chartView = new PersonNutritonBarChartView(getActivity(), options, percents);
			} else if ("晚餐".equals(fastType)) {
				chartView = new PersonNutritonBarChartView(getActivity(), options, percents);
			}
			chartLayout.addView(chartView, layoutParams);
			nutrition_reach1_ll.addView(chartLayout);
		}
	}

	private SolutionHistoryActivity getActivity2() {
		return (SolutionHistoryActivity) getActivity();
	}

}
