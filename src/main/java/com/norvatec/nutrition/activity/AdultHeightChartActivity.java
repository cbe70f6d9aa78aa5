/*
 * Shows a height analysis for the user named by the "userId" extra: a line chart of heights across
 * the stored history rows, and a BMI dial. Both read from the database filtered by that user id
 * and by the group id held in the preferences. Each chart is wrapped in a centred RelativeLayout
 * before it is added to its container. onCreate draws the line chart first, then the dial.
 */
package com.norvatec.nutrition.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.chart.AdultBMIDialChartView;
import com.norvatec.nutrition.chart.HeightLineChartView;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

public class AdultHeightChartActivity extends BaseActivity {
	//--------------------------------注解初始化------------------------------------
	@Inject
	NutritionPerference perference;//配置文件管理类
	@Inject
	DhDB db;//DhDB
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.layoutWithBackBtnBackIv, click = "toBack")
	View layoutWithBackBtnBackIv;    //返回按钮
	@InjectView(id = R.id.layoutWithBackBtnTitleTv)
	TextView titlebarTitleTv;//标题
	@InjectView(id = R.id.line_chart)
	LinearLayout line_chart;//线形图
	@InjectView(id = R.id.compare_chart)
	LinearLayout compare_chart;//仪表盘
	/**
	 * Filled from the intent extra. An empty or missing value skips the line chart, but the dial
	 * query still runs with it.
	 */
	@InjectExtra(name = "userId")
	public String select_userid;
	//-----------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the same layout the weight screen uses, with line_chart and compare_chart as
		// containers.
		setContentView(R.layout.activity_user_weight);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		titlebarTitleTv.setText("身高分析");
		initLineChartView();					//加载线形图
		initBMIChart();
	}
	/**加载线形图
	 */
	private void initLineChartView() {
		if(!StringUtils.isEmpty(select_userid)){
			// There is one chart point per history row, in the order the query returns them: for
			// three rows, dates[0..2] hold each row's createtime and heights[0..2] its height.
			List<UserDrisHistory> userDrisList = db.queryList(UserDrisHistory.class,":userId = ? and :groupId = ? ", select_userid,perference.groupId);
			// With no rows, nothing is added and the container stays empty.
			if(userDrisList!=null&&userDrisList.size() > 0 ){
				String []dates = new String[userDrisList.size()];
				double []heights = new double[userDrisList.size()];
				for(int i=0;i< userDrisList.size();i++){
					dates[i] = userDrisList.get(i).getCreatetime();
					heights[i] = userDrisList.get(i).getHeight();
				}
				// MATCH_PARENT with CENTER_IN_PARENT makes the chart fill its wrapper, which is
				// then appended to line_chart without clearing it first.
				RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				RelativeLayout  chartLayout1= new RelativeLayout(this);
				HeightLineChartView chartView1 = new HeightLineChartView(this,dates,heights);
				chartLayout1.addView(chartView1,layoutParams);
				this.line_chart.addView(chartLayout1);	
			}
		}
	}
	private void initBMIChart(){
		// The dial uses the BMI of the first UserDris row that matches the user and group; with no
		// such row no dial is drawn.
		UserDris ud = db.queryFrist(UserDris.class, ":userId = ? and :groupId = ? ",select_userid,perference.groupId);
		if (ud == null) {
			return;
		}
		RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout  chartLayout1= new RelativeLayout(this);
		AdultBMIDialChartView chartView1 = new AdultBMIDialChartView(this,ud.getBmi());
		chartLayout1.addView(chartView1,layoutParams);
		this.compare_chart.addView(chartLayout1);
	}

	public BaseActivity getActivity() {
		return this;
	}
	public void toBack(View view) {
		finish();
	}
}
