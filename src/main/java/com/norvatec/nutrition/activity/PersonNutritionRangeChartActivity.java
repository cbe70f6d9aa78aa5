/*
 * Draws the same plan-versus-recommended nutrient bar chart, but lets the user change the date
 * range and redraw it. The start and end TextViews hold the current range. Tapping either one
 * opens SelectDateActivity with its date, and onActivityResult writes the chosen date back into
 * the field recorded in selectIndex. The refresh icon checks the order of the two dates and calls
 * initNutritionChart again, which replaces the previous chart in line_chart. A range with no plans
 * shows a toast but still draws an all-zero chart.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.chart.BaseChartView;
import com.norvatec.nutrition.chart.PersonNutritonDayBarChartView;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.calendar.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

public class PersonNutritionRangeChartActivity extends BaseActivity {

	@InjectExtra(name = "userId")
	public String select_userid;

	@InjectExtra(name = "timeStart")
	public String timeStart;

	@InjectExtra(name = "timeEnd")
	public String timeEnd;

	@InjectView(click = "toBack", id = R.id.nurAls_backIV)
	TextView nurAls_backIV;

	@Inject
	DhDB db;

	@Inject
	NutritionPerference perference;

	@Inject
	IDialog dialoger;

	@InjectView(id = R.id.line_chart)
	LinearLayout line_chart;

	@InjectView(click = "toSelectDate", id = R.id.time_start_tv)
	TextView time_start_tv;

	@InjectView(click = "toSelectDate", id = R.id.time_end_tv)
	TextView time_end_tv;
	
	@InjectView(click = "toRefresh", id = R.id.refresh_iv)
	View refresh_iv;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_history_nutrition_range_chart);

		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);

		time_start_tv.setText(timeStart);
		time_end_tv.setText(timeEnd);
		
		initNutritionChart(select_userid, timeStart, timeEnd);
	}

	public void initNutritionChart(String userid, String time_start, String time_end) {

		// Column order matters to the reading loop. Indexes 0-15 are the plan nutrients, 16-31 are
		// the recommended values in the same order, 32 is fastTime and 33 is createTime.
		String sql = "select solution.energy as f_energy," 
						+ "solution.carbohydrates as f_carbohydrates,"
						+ "solution.protein as f_protein," 
						+ "solution.fat as f_fat," 
						+ "solution.ca as f_ca," 
						+ "solution.p as f_p," 
						+ "solution.k as f_k," 
						+ "solution.na as f_na," 
						+ "solution.fe as f_fe," 
						+ "solution.zn as f_zn," 
						+ "solution.se as f_se," 
						+ "solution.cu as f_cu," 
						+ "solution.ve as f_ve," 
						+ "solution.vb1 as f_vb1," 
						+ "solution.vb2 as f_vb2," 
						+ "solution.vc as f_vc," 
						+ "userdrisHistory.energy as u_energy," 
						+ "userdrisHistory.carbohydrates as u_carbohydrates," 
						+ "userdrisHistory.protein as u_protein," 
						+ "userdrisHistory.fat as u_fat," 
						+ "userdrisHistory.ca as u_ca," 
						+ "userdrisHistory.p as u_p," 
						+ "userdrisHistory.k as u_k," 
						+ "userdrisHistory.na as u_na," 
						+ "userdrisHistory.fe as u_fe," 
						+ "userdrisHistory.zn as u_zn," 
						+ "userdrisHistory.se as u_se," 
						+ "userdrisHistory.cu as u_cu," 
						+ "userdrisHistory.ve as u_ve," 
						+ "userdrisHistory.vb1 as u_vb1," 
						+ "userdrisHistory.vb2 as u_vb2," 
						+ "userdrisHistory.vc as u_vc," 
						+ "solution.fastTime as fastTime, "
						+ "solution.createTime as createTime " 
						+ "from solution,userdrisHistory "
						+ "where solution.userid = userdrisHistory.userId "
						+ "and solution.createTime = userdrisHistory.createTime "
						+ "and userdrisHistory.userId = ? "
						+ "and solution.createTime >= ? "
						+ "and solution.createTime <= ?";

		// The placeholders take the user id and the inclusive start and end of the createTime
		// range, in that order.
		Cursor c = db.getDb().rawQuery(sql, new String[] { userid, time_start, time_end });

		/* 营养 */
		// 图表的标签
		String[] lable_text = { "能量", "碳水", "蛋白", "脂肪", "钙", "磷", "钾", "钠", "铁", "锌", "硒", "铜", "维E", "维B1",
				"维B2", "维C" };

		// 图表的标签数据
		double[] f_lable_value = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		double[] u_lable_value = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		// 最终的用户建议摄入的百分比
		double[] u_percent = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		// Any matching row sets this flag. It only decides whether the toast is shown; the chart
		// is drawn either way.
		boolean haveData = false;
		
		/* 获取方案营养数据 以及 用户的DRIS */
		while (c.moveToNext()) {
			haveData = true;
			// Column i holds the plan value and column i+16 the recommended value of the same
			// nutrient.
			for (int i = 0; i < lable_text.length; i++) {
				// 方案营养
				f_lable_value[i] += c.getDouble(i);

				// DRIS
				String fastTime = c.getString(32);
				// Three rows for one day (breakfast, lunch and dinner) with the same target T add
				// up to exactly T, because 0.3 + 0.4 + 0.3 = 1.
				if ("早餐".equals(fastTime))
					// 早餐占30%的量
					u_lable_value[i] += c.getDouble(i + 16) * 0.3;
				else if ("午餐".equals(fastTime))
					// 午餐占40%的量
					u_lable_value[i] += c.getDouble(i + 16) * 0.4;
				else
					// 其余占30%的量
					u_lable_value[i] += c.getDouble(i + 16) * 0.3;
			}
		}
		// 关闭
		c.close();
		
		if(!haveData) {
			dialoger.showToastShort(getActivity(), "该用户此期间内没有配餐！");
		}

		// 绘制营养图表
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout chartWrapper = new RelativeLayout(getActivity());

		// 营养名称
		List<String> options = new ArrayList<String>();
		for (String tem : lable_text)
			options.add(tem);

		// 计算营养

		// 如果方案里面有数据才行如下计算
		for (int i = 0; i < lable_text.length; i++) {
			// A nutrient with no planned amount stays at 0 percent. For example, a planned 45
			// against a target of 60 gives 75.
			if (f_lable_value[i] > 0)
				u_percent[i] = f_lable_value[i] / u_lable_value[i] * 100;
		}

		BaseChartView chartView = new PersonNutritonDayBarChartView(this, options, u_percent);
		chartWrapper.addView(chartView, layoutParams);
		// 清空后重新添加视图
		line_chart.removeAllViews();
		line_chart.addView(chartWrapper);
	}

	/**
	 * Records which date field the pending SelectDateActivity result belongs to: 0 for start, 1
	 * for end.
	 */
	int selectIndex = 0;
	
	public void toSelectDate(View v) {
		Intent it = new Intent();
		it.setClass(this, SelectDateActivity.class);

		// A view other than the two date fields leaves selectIndex unchanged and sends no
		// transDate extra.
		switch (v.getId()) {
		case R.id.time_start_tv:
			selectIndex = 0;
			it.putExtra("transDate", time_start_tv.getText().toString());
			break;
		case R.id.time_end_tv:
			selectIndex = 1;
			it.putExtra("transDate", time_end_tv.getText().toString());
			break;
		}
		
		// onActivityResult does not check request code 100.
		startActivityForResult(it, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 40 carries a picked date, in the "select_date" extra. Any other result
		// leaves both fields as they were.
		if (40 == resultCode) {
			if(selectIndex == 0) 
				time_start_tv.setText(data.getExtras().getString("select_date"));
			else 
				time_end_tv.setText(data.getExtras().getString("select_date"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void toRefresh(View v) {
		// Both fields must hold dates in the form yyyy-MM-dd. The range is read from the displayed
		// text, not from the original extras.
		DateTime startDate = CalendarHelper.getDateTimeFromString(time_start_tv.getText().toString(), "yyyy-MM-dd");
		DateTime endDate = CalendarHelper.getDateTimeFromString(time_end_tv.getText().toString(), "yyyy-MM-dd");

		// Equal dates are allowed, which gives a one-day range.
		if (startDate.compareTo(endDate) <= 0) {
			initNutritionChart(select_userid, time_start_tv.getText().toString(), time_end_tv.getText().toString());
		} else {
			dialoger.showToastShort(getActivity(), "开始日期必须小于等于结束日期");
		}
	}

	public BaseActivity getActivity() {
		return this;
	}

	/**
	 * This is referenced by name from the back view's click injection.
	 */
	public void toBack(View v) {
		finish();
	}
}
