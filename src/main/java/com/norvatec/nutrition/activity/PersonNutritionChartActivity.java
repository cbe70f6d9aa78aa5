/*
 * Draws one bar chart comparing a user's meal plans in a date range with that user's recommended
 * intake, for 16 nutrients. onCreate passes the injected userId, timeStart and timeEnd extras to
 * initNutritionChart. That method joins each solution row to the userdrisHistory row with the same
 * user and createTime, then sums the plan amounts and the meal-weighted recommended amounts. It
 * turns the sums into percentages and adds a PersonNutritonDayBarChartView to line_chart.
 */
package com.norvatec.nutrition.activity;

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

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

public class PersonNutritionChartActivity extends BaseActivity {
	
	@InjectExtra(name = "userId")
	public String select_userid;

	@InjectExtra(name = "timeStart")
	public String timeStart;

	@InjectExtra(name = "timeEnd")
	public String timeEnd;

	@InjectView(click="toBack",id = R.id.nurAls_backIV)
	TextView nurAls_backIV;

	@Inject
	DhDB db;
	
	@Inject
	NutritionPerference perference;
	
	@Inject
	IDialog dialoger;

	@InjectView(id = R.id.line_chart)
	LinearLayout line_chart;

	@InjectView(id = R.id.time_start_tv)
	TextView time_start_tv;

	@InjectView(id = R.id.time_end_tv)
	TextView time_end_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_history_nutrition_chart);

		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);

		initNutritionChart(select_userid,timeStart, timeEnd);
	}

	public void initNutritionChart(String userid, String time_start, String time_end) {
		time_start_tv.setText(time_start);
		time_end_tv.setText(time_end);

		// Column order matters to the reading loop. Indexes 0-15 are the plan nutrients, 16-31 are
		// the recommended values in the same nutrient order, 32 is fastTime and 33 is createTime.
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
				
				+ "from solution,userdrisHistory where solution.userid = userdrisHistory.userId "
				+ "and solution.createTime = userdrisHistory.createTime "
				+ "and userdrisHistory.userId = ? "
				+ "and solution.createTime >= ? "
				+ "and solution.createTime <= ?";

		// The parameters fill the three placeholders in order: user id, then the start and end of
		// the createTime range, with both bounds inclusive.
		Cursor c = db.getDb().rawQuery(sql, new String[] {userid, time_start, time_end });

		/* 营养 */
		// 图表的标签
		String[] lable_text = { "能量", "碳水", "蛋白", "脂肪", "钙", "磷", "钾", "钠", "铁", "锌", "硒", "铜", "维E", "维B1",
				"维B2", "维C" };

		// 图表的标签数据
		double[] f_lable_value = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		double[] u_lable_value = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		
		// 最终的用户建议摄入的百分比
		double[] u_percent = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		
		/* 获取方案营养数据 以及 用户的DRIS */
		while (c.moveToNext()) {
			// For nutrient i, column i holds the plan value and column i+16 the recommended value
			// of the same nutrient.
			for (int i = 0; i < lable_text.length; i++) {
				// 方案营养
				f_lable_value[i] += c.getDouble(i);

				// DRIS
				String fastTime = c.getString(32);
				
				// Each row's recommended value is scaled by its meal share. For example, a lunch
				// row with u_energy 2500 adds 1000 to the energy target, while a breakfast row or
				// any other row adds 750.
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
			// A nutrient with no planned amount stays at 0 percent. For example, a planned 900
			// against a target of 1000 gives 90.
			if(f_lable_value[i] > 0)
				u_percent[i] = f_lable_value[i] / u_lable_value[i] * 100;
		}
		
		BaseChartView chartView = new PersonNutritonDayBarChartView(this, options, u_percent);
		chartWrapper.addView(chartView, layoutParams);
		// initNutritionChart is called only from onCreate in this class, so the chart is added
		// without clearing line_chart first.
		line_chart.addView(chartWrapper);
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
