/*
 * Requests a group nutrition evaluation from the server for one meal, a set of members and chosen
 * recipes, then shows the returned solutions. The recipe grid always shows the solution at
 * solutionIndex. One of three tabs fills the content container: bar charts comparing the solution
 * with the members' summed standards, per-recipe share charts, or evaluation and advice text.
 * Saving opens a date picker, asks for confirmation, and stores one scaled copy of the solution
 * per member. The network callback fills ctntSolutions, evaluationList and adviceList, which every
 * view method then reads. setupCharts must run before a save, because it builds userDrisList and
 * each member's energy share.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.bo.SolutionBO;
import com.norvatec.nutrition.chart.BaseChartView;
import com.norvatec.nutrition.chart.ElementsPercentChartView;
import com.norvatec.nutrition.chart.SolutionBarChartView1;
import com.norvatec.nutrition.chart.SolutionBarChartView2;
import com.norvatec.nutrition.chart.SolutionBarChartView3;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.util.NumberUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CustomPopupMenu;
import com.norvatec.nutrition.view.GridviewInScrollview;
import com.norvatec.nutrition.view.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.DialogCallBack;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.BeanUtil;
import net.norvatec.fw.util.ViewUtil;

// 家庭组营养评估结果
public class EvaluateGroupResultActivity extends FragmentActivity {

	/**
	 * Tabs that choose what the content container shows; its listener is set only after the
	 * request is sent in initViews.
	 */
	@InjectView(id = R.id.pairRes_titlesRG)
	private SegmentedRadioGroup pairRes_titlesRG; // 切换
	/**
	 * Shows the recipes of the solution at solutionIndex; setupGridView gives it a new adapter on
	 * each redraw.
	 */
	@InjectView(id = R.id.pairRes_recmndGV)
	private GridviewInScrollview pairRes_recmndGV; // 菜单图片
	/**
	 * Hidden in onCreate, so cycling through solutions only starts from this handler when the
	 * button is shown.
	 */
	@InjectView(click = "toClickEvent", id = R.id.pairRes_changeBtn)
	private Button pairRes_changeBtn; // 更换
	@InjectView(click = "toClickEvent", id = R.id.pairRes_saveBtn)
	private Button pairRes_saveBtn; // 保存
	@InjectView(click = "toClickEvent", id = R.id.pairRes_estimateBtn)
	private Button pairRes_estimateBtn; // 分析
	/**
	 * Each tab method removes all children here before adding its own inflated layout, so only one
	 * tab's content is present at a time.
	 */
	@InjectView(id = R.id.pairRes_contentContainerLL)
	private LinearLayout pairRes_contentLL;
	/**
	 * Set in initViews, which runs before any chart or tab method uses it.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Sent to the server unchanged as recipeIdSet.
	 */
	@InjectExtra(name = "recipeIds")
	private String recipeIds;// 菜谱代码
	@InjectExtra(name = "recipeWeights")
	private String recipeWeights;// 菜谱重量

	/**
	 * Must be present: initViews calls equals on it. It is also sent as foodTime and used as the
	 * meal key when old solutions are deleted and new ones saved.
	 */
	@InjectExtra(name = "fastTime")
	String fastTime;
	/**
	 * Comma-separated member IDs, split in setupCharts; each ID needs a stored UserDris row.
	 */
	@InjectExtra(name = "userID")
	String selectedUserId;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	/**
	 * Rebuilt by every setupCharts call with each member's energy share set; the save loop reads
	 * it.
	 */
	List<UserDris> userDrisList = new ArrayList<UserDris>();// 成员列表对象
	BeanAdapter<SolutionRecipe> recipeBeanAdapter; // 方案列表适配器
	/**
	 * Replaced wholesale by the parsed "data" list of the response.
	 */
	private List<Solution> ctntSolutions; // 组方案列表
	/**
	 * Indexes ctntSolutions and also evaluationList and adviceList, so those three lists are
	 * assumed to line up.
	 */
	int solutionIndex = 0; // 当前方案索引
	/**
	 * Meal share of the daily standard: 0.3 for breakfast or dinner, 0.4 for lunch, and left at
	 * 0.0 for any other meal name, which makes every standard 0.
	 */
	private double percent;// 餐次能量占比
	private CustomPopupMenu popupMenu;// 弹出框对象
	private SolutionBO solutionBO;// 方案业务类
	/**
	 * Stays null until a replace is confirmed; once set, the save button no longer opens the
	 * picker.
	 */
	private String dateResult;
	/**
	 * Last bar chart group (0 main, 1 minerals, 2 vitamins) picked in the completion popup, reused
	 * when that tab is checked again.
	 */
	private int chartIndex = 0;
	/**
	 * Start at 100 and are overwritten in place by each setupCharts call, so values persist
	 * between calls.
	 */
	private double[] mainRates = { 100, 100, 100, 100 }; // 主营养达标率默认值
	private double[] mineralRates = { 100, 100, 100, 100, 100, 100, 100, 100 }; // 矿物质
	private double[] vitaminRates = { 100, 100, 100, 100 };// 维生素
	private List<String> evaluationList;// 评价
	private List<String> adviceList;// 建议

	/**
	 * Label order must match the rate arrays and the offsets into API.findElements (0-3, 4-11,
	 * 12-15).
	 */
	public static final String[] LABLE_TEXT1 = { "能量", "蛋白质", "脂肪", "碳水化合物" };
	public static final String[] LABLE_TEXT2 = { "钙", "磷", "钾", "钠", "铁", "锌", "硒",
			"铜" };
	public static final String[] LABLE_TEXT3 = { "维生素E", "维生素B1", "维生素B2",
			"维生素C" };

	/**
	 * The content view is set before injection, and initViews comes last because it reads the
	 * injected fields and extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_pair_result);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		InjectUtil.inject(this);
		pairRes_changeBtn.setVisibility(View.GONE);
		initViews();
	}

	private void initViews() {
		ctntSolutions = new ArrayList<Solution>();
		solutionBO = new SolutionBO();
		layoutInflater = getFragmentActivity().getLayoutInflater();

		// Example: with fastTime equal to the lunch string, percent becomes 0.4, so a summed
		// protein standard of 115 becomes 46.
		if (fastTime
				.equals(getFragmentActivity().getString(R.string.breakfast))) {
			percent = 0.3;
		} else if (fastTime.equals(getFragmentActivity().getString(
				R.string.lunch))) {
			percent = 0.4;
		} else if (fastTime.equals(getFragmentActivity().getString(
				R.string.dinner))) {
			percent = 0.3;
		}
		// The order must match the indices nutrition reads: foodTime, userID, recipeIdSet,
		// recipeWeightSet.
		String[] infoArray = new String[] { fastTime, selectedUserId,
				recipeIds, recipeWeights };
		nutrition(infoArray);
		// The listener is attached after the request starts, so a tab change before the response
		// arrives finds ctntSolutions empty and returns.
		pairRes_titlesRG.setOnCheckedChangeListener(new mCheckedChangeListener());
	}

	public void toClickEvent(View view) {
		int viewId = view.getId();

		switch (viewId) {
		case R.id.pairRes_changeBtn:
			changeSolution();
			break;

		// RecipeEstimateActivity is started with no extras.
		case R.id.pairRes_estimateBtn:
			Intent it = new Intent();
			it.setClass(this, RecipeEstimateActivity.class);
			startActivity(it);
			break;

		case R.id.pairRes_saveBtn:
			// Request code 100 is not checked in onActivityResult; only the result code there
			// decides.
			if (StringUtils.isEmpty(dateResult)) {
				it = new Intent();
				it.setClass(this, SelectDateActivity.class);
				startActivityForResult(it, 100);
			}
			break;
		}
	}

	/**
	 * The super call runs for every result, handled or not.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 40 is handled, and its data must carry "select_date". The date is kept
		// only once the replace is confirmed, so after a decline save opens the picker again.
		if (40 == resultCode) {

			final String pickedDate = data.getExtras().getString("select_date");
			// The dialog is non-blocking, so the save happens later in the callback, not during
			// this method.
			this.dialoger.showDialog(this, "提示", "家庭组今日已有" + fastTime + "方案将被替换？",
					new DialogCallBack() {

						@Override
						public void onClick(int what) {
							// Only the positive button saves. Any other choice writes nothing and
							// leaves no date picked.
							if (what == DialogInterface.BUTTON_POSITIVE) {
								dateResult = pickedDate;
								// For each member, the existing solution for this meal on
								// dateResult is deleted before the scaled copy is written, so the
								// new one takes its place. userDrisList and the shares come from
								// the last setupCharts call, so without a solution nothing is saved.
								for (UserDris userDri : userDrisList) {
									String tempUserId = userDri.getUserId();
									double userPercent = userDri.getPercent();

									// Deletes go through fastTime and dateResult, so only this
									// meal on the picked date is replaced for each member.
									solutionBO.deleteTodaySolution(db, fastTime,
											tempUserId, dateResult);
									solutionSave(tempUserId, fastTime,
											userPercent); // 保存家庭组方案
								}

								// Example: with two members, two solutions are written and the
								// success toast shows; with an empty list nothing is written and
								// the empty toast shows.
								dialoger.showToastShort(getFragmentActivity(),
										userDrisList.isEmpty() ? "亲，还没有方案哦！" : "方案保存成功");
								// The activity closes after any confirmed save.
								finish();
							}
						}
					});

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 设置方案图片
	private void setupGridView(int index) {
		// A new adapter is built on each call. Each cell shows the recipe image from
		// API.RECIPEIMAGEPATH_SMALL plus the recipe's image name, the name, and the weight with a
		// gram suffix. index must be valid for ctntSolutions.
		recipeBeanAdapter = new BeanAdapter<SolutionRecipe>(
				getFragmentActivity(),
				R.layout.layout_pair_result_in_gridview) {
			@Override
			public void bindView(View itemV, int position,
					final SolutionRecipe bean) {
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resProIV), API.RECIPEIMAGEPATH_SMALL
								+ bean.getRecipeImage(), "default");
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resNameTV),
						bean.getRecipeName());
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resNetTV),
						bean.getWeight() + "(克)");
			}
		};

		// Tapping a recipe image opens RecipeFragmentsActivity with that recipe's ID under
		// "recipeID".
		recipeBeanAdapter.setOnInViewClickListener(
				R.id.layoutPairRes_resProIV,
				new BeanAdapter.InViewClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						SolutionRecipe recipe = (SolutionRecipe) values;
						String recipeID = recipe.getRecipeId();
						Intent intent = new Intent(getFragmentActivity(),
								RecipeFragmentsActivity.class);
						Bundle dataBundle = new Bundle();
						dataBundle.putString("recipeID", recipeID);

						intent.putExtras(dataBundle);
						startActivity(intent);
					}
				});
		recipeBeanAdapter.clear();
		recipeBeanAdapter.addAll(ctntSolutions.get(index).getRecipeResult());
		recipeBeanAdapter.notifyDataSetChanged();
		this.pairRes_recmndGV.setAdapter(recipeBeanAdapter);
	}

	/**
	 * Sends a no-cache GET while a dialog is shown. doInBackground parses the "data", "evaluation"
	 * and "advice" lists, then hands transfer code 100 to doInUI on the UI thread. Any exception
	 * while building the request is only printed.
	 */
	private void nutrition(final String... strings) {

		try {
			DhNet net = new DhNet(API.URL_RECIPE_EVALUATE_FOR_GROUP);
			net.useCache(CachePolicy.POLICY_NOCACHE);
			net.addParam("foodTime", strings[0]);
			net.addParam("userID", strings[1]);
			net.addParam("recipeIdSet", strings[2]);
			net.addParam("recipeWeightSet", strings[3]);

			net.doGetInDialog(new NetTask(getFragmentActivity()) {

				@Override
				public void onErray(Response response) {
					super.onErray(response);
					// On a failed request the lists keep their earlier values, so ctntSolutions
					// stays empty and no tab draws anything.
					dialoger.showToastShort(getFragmentActivity(), "服务请求失败！");
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					ctntSolutions = response.listFrom(Solution.class, "data");
					evaluationList = response.listFrom(String.class,
							"evaluation");
					adviceList = response.listFrom(String.class, "advice");
					// Passes code 100 to doInUI, which draws only when it receives that code.
					transfer(response, 100);

				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100 && !ctntSolutions.isEmpty()) {
						// Drawn only when the response holds a solution. solutionIndex is still 0
						// at this point.
						setupGridView(0);
						setupCharts(ctntSolutions.get(solutionIndex), 0);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 点击更换方案
	private void changeSolution() {
		// Wraps around: with 3 solutions, index 2 goes back to 0. ctntSolutions must be non-empty,
		// because setupGridView then reads the chosen index.
		if (solutionIndex < ctntSolutions.size() - 1) {
			solutionIndex++;
		} else {
			solutionIndex = 0;
		}
		setupGridView(solutionIndex);
		int curChkdBtnId = pairRes_titlesRG.getCheckedRadioButtonId();
		switch (curChkdBtnId) {
		case R.id.pairRes_comRateRB:
			// The completion tab is redrawn with group 0, not with chartIndex.
			setupCharts(ctntSolutions.get(solutionIndex), 0);
			break;
		case R.id.pairRes_evalueRB:
			setEvaluation(ctntSolutions.get(solutionIndex));
			break;
		case R.id.pairRes_pieRB:
			setPopupMenu();
			break;
		}
	}

	/**
	 * Inflates the share-chart layout into the container and draws group 0 first. The group label
	 * opens a popup whose choice relabels it and redraws the chart for that group.
	 */
	private void setPopupMenu() {
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_nutrition_analysis, null);
		// 替换到pairRes_contentLL布局中
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);
		// 点击选择营养成分
		final String[] nameArray = new String[] { "主要膳食营养", "矿物质", "维生素" };
		// Found through the activity rather than layoutView; this works only because layoutView
		// was added to the container on the line above.
		final TextView toSelectNameTV = (TextView) findViewById(R.id.nutAna_nutSelTV);
		toSelectNameTV.setText(nameArray[0]);

		final LinearLayout nutAna_pieChartLL = (LinearLayout) layoutView
				.findViewById(R.id.nutAna_pieChartLL);
		toSelectNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View viewInMenu = layoutInflater.inflate(
						R.layout.layout_popup_menu_in_na, null);
				// A new popup is built on each tap, replacing the field.
				popupMenu = new CustomPopupMenu(getFragmentActivity(), 0.6f);
				popupMenu.init(getFragmentActivity(), viewInMenu);
				ListView listView = (ListView) viewInMenu
						.findViewById(R.id.popMenu_naLV);

				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
						getFragmentActivity(),
						R.layout.layout_root_view_textview, nameArray);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						toSelectNameTV.setText(((TextView) view).getText()
								.toString());
						popupMenu.dismiss();
						setPieChartInfo(nutAna_pieChartLL, position);
					}
				});

				popupMenu.showPopupWindow(toSelectNameTV, 0, 0);
			}
		});

		setPieChartInfo(nutAna_pieChartLL, 0);
	}

	/**
	 * For every recipe of the current solution, each nutrient in the chosen group becomes the
	 * recipe's share of the solution total, in percent with no decimals. Example: recipe protein
	 * 12 against solution protein 30 gives "40". A 0 on either side gives "0". Group 0 uses
	 * indices 0-3, group 1 uses 4-11, and any other value uses 12-15.
	 */
	private void setPieChartInfo(LinearLayout linearView, int chartIndex) {
		linearView.removeAllViews();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The chartIndex parameter hides the field of the same name, so this method never changes
		// the remembered bar chart group.
		RelativeLayout chartLayout1 = new RelativeLayout(this);

		// 封装数据
		Map<String, String[]> recipeMap = new HashMap<String, String[]>();
		Solution solution = ctntSolutions.get(solutionIndex);
		List<SolutionRecipe> recipeResult = solution.getRecipeResult();

		String[] labelArr;

		if (chartIndex == 0) {
			for (SolutionRecipe recipe : recipeResult) {
				String[] elementsValue = new String[4];
				for (int i = 3; i >= 0; i--) {
					// Every property must be present and parse as a number, or parseDouble throws.
					double recipeElement = Double.parseDouble(BeanUtil
							.getProperty(recipe, API.findElements[i])
							.toString());
					double solutionElement = Double.parseDouble(BeanUtil
							.getProperty(solution, API.findElements[i])
							.toString());

					if (recipeElement != 0 && solutionElement != 0) {
						double computePercent = (recipeElement / solutionElement) * 100;
						elementsValue[i] = String
								.format("%.0f", computePercent);
					} else {
						elementsValue[i] = "0";
					}
				}
				// Keyed by recipe name, so two recipes with the same name keep only the later one,
				// and HashMap does not keep the solutions' recipe order.
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[4];
			for (int i = 0; i < 4; i++) {
				labelArr[i] = API.findElementsNames[i];
			}
		} else if (chartIndex == 1) {
			for (SolutionRecipe recipe : recipeResult) {
				String[] elementsValue = new String[8];
				for (int i = 11; i >= 4; i--) {
					double recipeElement = Double.parseDouble(BeanUtil
							.getProperty(recipe, API.findElements[i])
							.toString());
					double solutionElement = Double.parseDouble(BeanUtil
							.getProperty(solution, API.findElements[i])
							.toString());

					if (recipeElement != 0 && solutionElement != 0) {
						double computePercent = (recipeElement / solutionElement) * 100;
						elementsValue[i - 4] = String
								.format("%.0f", computePercent);
					} else {
						elementsValue[i - 4] = "0";
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[8];
			for (int i = 0; i < 8; i++) {
				labelArr[i] = API.findElementsNames[i + 4];
			}
		} else {
			for (SolutionRecipe recipe : recipeResult) {
				String[] elementsValue = new String[4];
				for (int i = 15; i >= 12; i--) {
					double recipeElement = Double.parseDouble(BeanUtil
							.getProperty(recipe, API.findElements[i])
							.toString());
					double solutionElement = Double.parseDouble(BeanUtil
							.getProperty(solution, API.findElements[i])
							.toString());

					if (recipeElement != 0 && solutionElement != 0) {
						double computePercent = (recipeElement / solutionElement) * 100;
						elementsValue[i - 12] = String.format("%.0f",
								computePercent);
					} else {
						elementsValue[i - 12] = "0";
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[4];
			for (int i = 0; i < 4; i++) {
				labelArr[i] = API.findElementsNames[i + 12];
			}
		}
		BaseChartView chartView2 = new ElementsPercentChartView(this, recipeMap,
				labelArr);
		chartLayout1.addView(chartView2, layoutParams);
		linearView.addView(chartLayout1);
	}

	private void setEvaluation(Solution solution) {
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_result_evaluate, null);
		// 替换到pairRes_contentLL布局中
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);
		// The texts are picked by solutionIndex from the response lists, not read from the
		// solution passed in.
		ViewUtil.bindView(layoutView.findViewById(R.id.evaluation_content_tv),
				evaluationList.get(solutionIndex));
		ViewUtil.bindView(layoutView.findViewById(R.id.advice_content_tv),
				adviceList.get(solutionIndex));
	}

	// 设置柱形图
	private void setupCharts(Solution solution, int position) {
		// Works in three steps: members' energy shares, then "standard,actual" pairs for every
		// nutrient, then one bar chart group drawn from the rate arrays. Each ID must have a
		// stored UserDris row, or the energy read fails on null.
		String[] userIds = selectedUserId.split(",");
		userDrisList = new ArrayList<UserDris>();
		double energy_sum = 0.0;
		for (int i = 0; i < userIds.length; i++) {
			UserDris userDri = db.queryFrist(UserDris.class, ":userId = ?",
					userIds[i]);
			userDrisList.add(userDri);
			energy_sum += userDri.getEnergy();
		}
		for (UserDris userDri : userDrisList) {
			// Example: energies 2000 and 1500 sum to 3500, giving shares of about 0.571 and 0.429.
			// If every energy is 0, each share is 0/0 = NaN.
			userDri.setPercent(userDri.getEnergy() / energy_sum);
		}

		String[] subValue = new String[API.findElements.length];
		for (int i = 0; i < API.findElements.length; i++) {
			Double standardValue = 0.0d;
			for (UserDris user : userDrisList) {
				standardValue += Double.parseDouble(BeanUtil.getProperty(user,
						API.findElements[i]).toString());
			}
			Double actValue = Double.parseDouble(BeanUtil.getProperty(solution,
					API.findElements[i]).toString());
			// Standard is the members' summed value times the meal share, and actual is the
			// solution's value, both rounded half-up to whole numbers. Example: 115 × 0.4 = 46 and
			// 38.2 gives "46,38".
			subValue[i] = String.format("%.0f", standardValue * percent) + ","
					+ String.format("%.0f", actValue);
		}

		View layoutView = layoutInflater.inflate(R.layout.fragment_complete_rate,
				null);
		// 替换到pairRes_contentLL布局中
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);
		TextView comRate_selItemTV = (TextView) layoutView
				.findViewById(R.id.comRate_selItemTV);
		comRate_selItemTV.setOnClickListener(new mOnClickListener(
				getFragmentActivity()));
		LinearLayout chartLayout = (LinearLayout) layoutView
				.findViewById(R.id.comRate_chartLL);

		// Indices 0-3, 4-11 and 12-15 feed mainRates, mineralRates and vitaminRates. They line up with
		// LABLE_TEXT1, LABLE_TEXT2 and LABLE_TEXT3, so API.findElements needs at least 16 entries
		// in that order.
		if (subValue != null) {
			for (int i = 0; i < 4; i++) {
				String value = subValue[i];
				String[] values = value.split(",");
				if (values[1] != null) {
					// Passes actual first and standard second, parsed back from the rounded
					// strings.
					mainRates[i] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (int i = 4; i < 12; i++) {
				String value = subValue[i];
				String[] values = value.split(",");
				if (values[1] != null) {
					mineralRates[i - 4] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (int i = 12; i < 16; i++) {
				String value = subValue[i];
				String[] values = value.split(",");
				if (values[1] != null) {
					vitaminRates[i - 12] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
		}

		BaseChartView chartView1;
		BaseChartView chartView2;
		BaseChartView chartView3;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartLayout1 = new RelativeLayout(this);

		List<String> options = new ArrayList<String>();

		// Only positions 0, 1 and 2 draw a chart; any other value leaves the chart area empty,
		// although all rate arrays were still updated.
		switch (position) {
		case 0:
			options.clear();
			for (String tem : LABLE_TEXT1) {
				options.add(tem);
			}
			chartView1 = new SolutionBarChartView1(this, options, mainRates);
			chartLayout1.addView(chartView1, layoutParams);
			chartLayout.addView(chartLayout1);

			break;
		case 1:
			options.clear();
			for (String tem : LABLE_TEXT2) {
				options.add(tem);
			}
			chartView2 = new SolutionBarChartView2(this, options, mineralRates);
			chartLayout1.addView(chartView2, layoutParams);
			chartLayout.addView(chartLayout1);

			break;
		case 2:
			options.clear();
			for (String tem : LABLE_TEXT3) {
				options.add(tem);
			}
			chartView3 = new SolutionBarChartView3(this, options, vitaminRates);
			chartLayout1.addView(chartView3, layoutParams);
			chartLayout.addView(chartLayout1);

			break;

		default:
			break;
		}

	}

	private void solutionSave(String userid, String tmpfastTime,
			double userPercent) {
		// Copies the current solution, multiplies every nutrient by the member's share, and saves
		// it under a new ID. Each of its recipes is saved with nutrients and weight scaled the
		// same way and linked by that ID. Example: a 200 g recipe with share 0.4 is saved as 80 g.
		Solution s = ctntSolutions.get(solutionIndex);
		if (s != null) {
			Solution saveSolution = new Solution();
			BeanUtil.copyBeanWithOutNull(s, saveSolution);
			// 转换方案营养成分数据
			for (int i = 0; i < API.findElements.length; i++) {
				double elementValue = Double.parseDouble(BeanUtil.getProperty(
						s, API.findElements[i]).toString())
						* userPercent;
				BeanUtil.setProperty(saveSolution, API.findElements[i],
						NumberUtils.doubleFormat(elementValue));
			}

			// The new ID is one more than the value getSolutionId returns; it is read again for
			// each member, after the previous member's rows were saved.
			int solutionid = solutionBO.getSolutionId(db);
			solutionid++;
			saveSolution.setSolutionId(solutionid);

			saveSolution.setCreateTime(dateResult);
			saveSolution.setUserid(userid);
			saveSolution.setFastTime(tmpfastTime);
			this.db.save(saveSolution);

			// Iterates the recipe list taken from the copied solution; each saved recipe is scaled
			// from these values.
			List<SolutionRecipe> recipeList = saveSolution.getRecipeResult();

			for (int j = 0; j < recipeList.size(); j++) {
				SolutionRecipe recipe = recipeList.get(j);
				SolutionRecipe saveRecipe = new SolutionRecipe();
				BeanUtil.copyBeanWithOutNull(recipe, saveRecipe);
				// 转换方案菜谱营养成分 以及 重量
				for (int i = 0; i < API.findElements.length; i++) {
					double elementValue = Double.parseDouble(BeanUtil
							.getProperty(recipe, API.findElements[i])
							.toString())
							* userPercent;
					BeanUtil.setProperty(saveRecipe, API.findElements[i],
							NumberUtils.doubleFormat(elementValue));
				}
				saveRecipe.setWeight(NumberUtils.doubleFormat(recipe
						.getWeight() * userPercent));

				saveRecipe.setSolutionId(solutionid);

				this.db.save(saveRecipe);

			}
		} else {
			this.dialoger.showToastShort(this, "亲，还没有方案哦！");

		}
	}

	/**
	 * Opens the rate group popup for the completion tab's label. Its popupMenu field is separate
	 * from the activity's field of the same name.
	 */
	private class mOnClickListener implements View.OnClickListener {

		Context mContext;
		CustomPopupMenu popupMenu;

		public mOnClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			switch (viewId) {
			case R.id.comRate_selItemTV:
				// 点击选择营养成分弹出框
				popupMenu = new CustomPopupMenu(mContext);

				View viewInMenu = LayoutInflater.from(mContext).inflate(
						R.layout.layout_popup_menu_in_na, null);
				// This second construction replaces the popup built above before it is used.
				popupMenu = new CustomPopupMenu(mContext, 0.6f);
				popupMenu.init(getFragmentActivity(), viewInMenu);
				ListView listView = (ListView) viewInMenu
						.findViewById(R.id.popMenu_naLV);

				// (1) ListView加载数据, (2) ListView的点击事件
				final String[] nameArray = new String[] { "主要膳食营养达标率", "矿物质达标率",
						"维生素达标率" };
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
						getFragmentActivity(),
						R.layout.layout_root_view_textview, nameArray);

				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popupMenu.dismiss();
						// setupCharts inflates a new layout with a new label view, so the text is
						// set afterwards through the activity; set earlier, it would land on the
						// removed view.
						setupCharts(ctntSolutions.get(solutionIndex), position);
						((TextView) findViewById(R.id.comRate_selItemTV)).setText(nameArray[position]);
						// Remembered so that checking the completion tab again redraws this group.
						chartIndex = position;
					}
				});

				popupMenu.showPopupWindow(view, 0, 0);
				break;

			}
		}
	}

	private class mCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the title group is expected. Any other group is logged and ignored. Without a
			// solution (a failed request) no tab has anything to show.
			if (ctntSolutions.isEmpty()) {
				return;
			}
			if (group == pairRes_titlesRG) {
				switch (checkedId) {
				case R.id.pairRes_comRateRB:
					// Unlike changeSolution, this restores the last chosen bar chart group.
					setupCharts(ctntSolutions.get(solutionIndex), chartIndex);
					break;
				case R.id.pairRes_pieRB:
					setPopupMenu();
					break;
				case R.id.pairRes_evalueRB:
					setEvaluation(ctntSolutions.get(solutionIndex));
					break;
				}
			} else {
				Log.e("Illegal Arguments Error;", "RadioGroup is not target");
			}
		}
	}

	/**
	 * Lets the anonymous and inner classes reach the activity without a qualified this.
	 */
	private FragmentActivity getFragmentActivity() {
		return this;
	}
}
