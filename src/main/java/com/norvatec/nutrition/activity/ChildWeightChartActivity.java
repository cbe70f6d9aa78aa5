/*
 * Shows a child's weight analysis as two charts. One is a line chart of recorded weights taken
 * from local UserDrisHistory rows. The other is a bar chart comparing the current weight with
 * reference levels returned by the server. onCreate sets the title, draws the line chart from the
 * database, then sends the level request. The bar chart appears only after doInUI parses the
 * response. Rows are matched on the userId extra together with the groupId stored in
 * NutritionPerference.
 */
package com.norvatec.nutrition.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.chart.BaseChartView;
import com.norvatec.nutrition.chart.ChildLevelBarChartView;
import com.norvatec.nutrition.chart.WeightLineChartView;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

import org.json.JSONObject;

public class ChildWeightChartActivity extends BaseActivity {

	/**
	 * The click attribute binds this view to toBack by method name.
	 */
	@InjectView(click = "toBack", id = R.id.layoutWithBackBtnBackIv)
	View layoutWithBackBtnBackIv;
	@InjectView(id = R.id.layoutWithBackBtnTitleTv)
	TextView titlebarTitleTv;

	@InjectView(id = R.id.compare_chart)
	LinearLayout compare_chart;
	@InjectView(id = R.id.line_chart)
	LinearLayout line_chart;

	@Inject
	NutritionPerference perference;
	@Inject
	DhDB db;

	/**
	 * Taken from the Intent extras; when empty, no line chart is drawn.
	 */
	@InjectExtra(name = "userId")
	public String select_userid;

	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_chart);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		titlebarTitleTv.setText("体重分析");
		initLineChartView();
		getChildLevel();
	}

	private void initLineChartView() {
		// The container is cleared first, so this method can be re-run without duplicating the
		// chart.
		line_chart.removeAllViews();
		if (!StringUtils.isEmpty(select_userid)) {
			List<UserDrisHistory> userDrisList = db.queryList(
					UserDrisHistory.class, ":userId = ? and :groupId = ? ",
					select_userid, perference.groupId);
			// An empty or null result leaves the line chart area blank.
			if (userDrisList!=null&&userDrisList.size()>0) {
				// These arrays run in parallel: point i plots values[i] at dates[i], in query
				// order.
				String dates[] = new String[userDrisList.size()];
				double values[] = new double[userDrisList.size()];
				for (int i = 0; i < userDrisList.size(); i++) {
					UserDrisHistory item = userDrisList.get(i);
					dates[i] = item.getCreatetime();
					values[i] = item.getWeight();
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// The chart is centred and fills its wrapper layout.
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				RelativeLayout chartLayout1 = new RelativeLayout(this);
				WeightLineChartView chartView1 = new WeightLineChartView(this, dates,
						values);
				chartLayout1.addView(chartView1, layoutParams);
				line_chart.addView(chartLayout1);
			}
		}

	}

	/**
	 * levels and levelNames arrive with equal lengths, 5 or 7, from getChildLevel. The single
	 * entries in yList and xlist form one bar.
	 */
	private void initBarChart(List<String> yList, double[] xlist,
			double[] levels, String[] levelNames) {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout chartLayout1 = new RelativeLayout(this);
		BaseChartView chartView1 = new ChildLevelBarChartView(this, yList,
				xlist, levels, levelNames);
		chartLayout1.addView(chartView1, layoutParams);

		compare_chart.addView(chartLayout1);

	}

	/**
	 * Reads the first UserDris for this user and group, then asks the child level endpoint for
	 * weight thresholds based on sex and birthday.
	 */
	public void getChildLevel() {
		compare_chart.removeAllViews();
		// Declared final so the response callbacks can read sex and weight from it.
		final UserDris userDris = db.queryFrist(UserDris.class,
				":userId = ? and :groupId = ? ", select_userid,
				perference.groupId);
		DhNet net = new DhNet(API.URL_GET_CHILD_LEVEL);
		net.addParam("sex", userDris.getSex());
		net.addParam("bithday", userDris.getBirthday());
		net.addParam("type", "体重");
		// doGetInDialog shows a dialog during the request. Errors become a toast after the base
		// handling in onErray.
		net.doGetInDialog(new NetTask(this){
			@Override
			public void onErray(Response response) {
				super.onErray(response);
				dialoger.showToastShort(ChildWeightChartActivity.this.getActivity(), "网络访问错误！");
			}
			
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject jo = response.jSONFromData();
				List<String> yList = new ArrayList<String>();
				yList.add("体重");
				// The child's current weight is the only bar value, paired with the one label in
				// yList.
				double[] xlist = new double[] { userDris.getWeight() };
				double agestart = JSONUtil.getDouble(jo, "agestart");
				// 判断是否大于7岁
				if ("女".equals(userDris.getSex()) && agestart >= 84) {
					double[] levels = new double[5];
					String[] levelNames = { "瘦", "偏瘦", "同龄平均", "偏胖", "胖" };
					// Keys level1 to level5 map to indices 0 to 4, matching the five names.
					for (int i = 1; i < 6; i++) {
						levels[i - 1] = JSONUtil.getDouble(jo, "level" + i);
					}
					initBarChart(yList, xlist, levels, levelNames);
				} else {
					double[] levels = new double[7];
					String[] levelNames = { "瘦", "偏瘦", "中等偏下", "同龄平均",
							"中等偏上", "偏胖", "胖" };
					// Keys level1 to level7 map to indices 0 to 6.
					for (int i = 1; i < 8; i++) {
						levels[i - 1] = JSONUtil.getDouble(jo, "level" + i);
					}
					initBarChart(yList, xlist, levels, levelNames);
				}
			}
		});
	}

	/**
	 * Gives the anonymous NetTask a reference to the activity for showing toasts.
	 */
	public BaseActivity getActivity() {
		return this;
	}

	public void toBack(View view) {
		this.finish();
	}

}
