/*
 * Shows one day's nutrient intake as a bar chart of percentages measured against the user's
 * reference values. onCreateView inflates the layout, injects the views and services, then draws
 * today's chart for the host activity's userId. drawNutritionChart reads one UserDris row and one
 * Solution row, turns each nutrient named in API.findElements into a percent, and places a
 * PersonNutritonDayBarChartView in the container.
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
import com.norvatec.nutrition.activity.NutritionDemandActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.chart.BaseChartView;
import com.norvatec.nutrition.chart.PersonNutritonDayBarChartView;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.NumberUtils;
import com.norvatec.nutrition.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.BeanUtil;

public class NutritionDemandChartFragment extends Fragment {

	/** 营养成分对应图 */
	@InjectView(id = R.id.nutrition_reach1_ll, inView = "fragmentView")
	LinearLayout nutrition_reach1_ll;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@Inject
	NutritionPerference perference;

	View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentView = inflater.inflate(R.layout.fragment_fast_nutrition, container, false);
		InjectUtil.inject(this);
		// The date string from DateUtils.formatDate has to equal Solution.createTime for the query
		// to match. The host has to be a NutritionDemandActivity, which supplies userId.
		drawNutritionChart(getActivity2(), DateUtils.formatDate(new Date()), getActivity2().userId);
		return fragmentView;
	}

	/**
	 * 标准竖线图
	 */
	public void drawNutritionChart(Context context, String createTime, String userId) {
		// Clearing first makes a repeated call replace the earlier chart instead of stacking a new
		// one under it.
		nutrition_reach1_ll.removeAllViews();
		nutrition_reach1_ll.postInvalidate();
		String[] subValue = new String[API.findElements.length];
		UserDris userDris = db.queryFrist(UserDris.class, ":userId = ? and :groupId = ? ", userId, perference.groupId);
		Solution solution = db.queryFrist(Solution.class, ":userid = ? and :createTime = ? ", userId, createTime);
		// If either row is missing, the method returns with the container already emptied, so no
		// chart appears.
		if (userDris == null || solution == null) {
			return;
		}
		/** 获取标准和实际营养成分数据 */
		for (int i = 0; i < API.findElements.length; i++) {
			// A reference value of 2000 becomes "2000.0" after parseDouble, and an intake of 1500
			// makes the slot string "2000.0,1500". Splitting later yields [standard, actual].
			String standard = String.valueOf(Double.parseDouble(BeanUtil.getProperty(userDris, API.findElements[i])
					.toString()));
			String act = BeanUtil.getProperty(solution, API.findElements[i]).toString();
			subValue[i] = standard + "," + act;
		}
		// The 16 labels and the 16 slots of percents line up by index with API.findElements. More
		// than 16 elements would index past percents.
		String[] LABLE_TEXT = { "能量", "蛋白", "脂肪", "碳水", "钙", "磷", "钾", "钠", "铁", "锌", "硒", "铜", "维E", "维B1", "维B2", "维C" };
		double[] percents = { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
		List<String> options = new ArrayList<String>();
		// 计算实际百分比
		for (int i = 0; i < subValue.length; i++) {
			String[] values = subValue[i].split(",");
			if (StringUtils.isEmpty(values[1])) {
				continue;
			}
			// Passes the actual value first and the reference second. Where StringUtils.isEmpty
			// judges the actual part empty, the slot keeps its default of 100.
			percents[i] = NumberUtils.percentWithDouble(values[1], values[0]);
		}

		for (String label : LABLE_TEXT) {
			options.add(label);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartLayout = new RelativeLayout(getActivity());
		BaseChartView chartView = new PersonNutritonDayBarChartView(getActivity(), options, percents);
		chartLayout.addView(chartView, layoutParams);
		nutrition_reach1_ll.addView(chartLayout);

	}

	/**
	 * Casts to the host type that exposes userId, as onCreateView requires.
	 */
	private NutritionDemandActivity getActivity2() {
		return (NutritionDemandActivity) getActivity();
	}

}
