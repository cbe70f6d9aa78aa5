/*
 * Shows the result of a group meal pairing: which recipe combinations suit a set of users for one
 * meal, with charts of how well each combination meets their needs and a way to save it. onCreate
 * injects fields and extras, then initViews picks this meal's share of the daily reference values
 * and the recipe codes, and nutrition asks the server for combinations. When the reply arrives, it
 * fills the combination, evaluation and advice lists, and the first combination is drawn as a
 * recipe grid and a completion bar chart. solutionIndex is shared state: the change button moves
 * it forward, and the tabs, popup menus and save all read the combination at that index. Saving
 * goes through a date picker started for a result and a confirmation dialog, then writes a scaled
 * copy per member to the local database.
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

/**
 * Content below the tabs is always rebuilt by removing every child of pairRes_contentLL and
 * inflating a fresh layout, so views found in one tab's layout are gone once another tab or a
 * redraw replaces it.
 */
public class GroupPairResultActivity extends FragmentActivity {

	/**
	 * Labels pair by position with mainRates, mineralRates and vitaminRates, which are filled from findElements
	 * 0–3, 4–11 and 12–15.
	 */
	public static final String[] LABLE_TEXT1 = { "能量", "蛋白质", "脂肪", "碳水化合物" };
	public static final String[] LABLE_TEXT2 = { "钙", "磷", "钾", "钠", "铁", "锌", "硒", "铜" };
	public static final String[] LABLE_TEXT3 = { "维生素E", "维生素B1", "维生素B2", "维生素C" };
	private LayoutInflater layoutInflater;
	@Inject
	DhDB db;
	/**
	 * The fraction of each member's daily reference values that this meal should cover: 0.30 for
	 * breakfast or dinner and 0.40 for lunch. It stays 0.0 if fastTime matches none of the three
	 * strings, which makes every completion target zero.
	 */
	private double percent;
	/**
	 * Holds one entry per id in selectedUserId. Each setupCharts call replaces it, and each entry
	 * gets its energy share set there.
	 */
	List<UserDris> userDrisList = new ArrayList<UserDris>();
	/**
	 * Starts empty in initViews and is replaced by the reply's "data" list. Every index used
	 * elsewhere, solutionIndex above all, must stay within its size.
	 */
	private List<Solution> ctntSolutions;
	private CustomPopupMenu popupMenu;
	/**
	 * Read at solutionIndex in setEvaluation, so its entries must line up by position with
	 * ctntSolutions; adviceList below is read the same way.
	 */
	private List<String> evaluationList;
	private List<String> adviceList;
	/**
	 * Set only after the user confirms the replace dialog. While it is empty, the save button
	 * opens the date picker; it also becomes the createTime of every saved plan.
	 */
	private String dateResult;
	BeanAdapter<SolutionRecipe> recipeBeanAdapter;

	/**
	 * A comma-separated list of user ids; setupCharts splits it on "," and looks up one UserDris
	 * per id.
	 */
	@InjectExtra(name = "userID")
	String selectedUserId;

	@InjectExtra(name = "type")
	public String selectedType;
	@InjectExtra(name = "breakfastcodes")
	String breakfastcodes;

	@InjectExtra(name = "dinnercodes")
	String dinnercodes;
	@InjectExtra(name = "lunchcodes")
	String lunchcodes;

	/**
	 * Compared with R.string.breakfast/lunch/dinner to choose percent, and with
	 * R.string.String_breakfast/lunch/dinner to choose the recipe codes and request parameter. It
	 * is also sent to the server as "foodTime".
	 */
	@InjectExtra(name = "fastTime")
	String fastTime;

	// 系统提供组合推荐的结果，数组，index
	int solutionIndex = 0;

	@Inject
	IDialog dialoger;

	@InjectView(id = R.id.pairRes_recmndGV)
	private GridviewInScrollview pairRes_recmndGV;
	@InjectView(id = R.id.pairRes_contentContainerLL)
	private LinearLayout pairRes_contentLL;
	@InjectView(id = R.id.pairRes_titlesRG)
	private SegmentedRadioGroup pairRes_titlesRG;
	@InjectView(id = R.id.pairRes_changeBtn, click = "toClickEvent")
	private Button pairRes_changeBtn;
	@InjectView(id = R.id.pairRes_estimateBtn, click = "toClickEvent")
	private Button pairRes_estimateBtn;
	@InjectView(id = R.id.pairRes_saveBtn, click = "toClickEvent")
	private Button pairRes_saveBtn;

	/**
	 * Which completion chart was last picked in the popup: 0 main nutrients, 1 minerals, 2
	 * vitamins. Tab switches and combination changes redraw with it, so the chosen group is kept.
	 */
	private int chartIndex = 0;

	private SolutionBO solutionBO;
	/**
	 * Each slot starts at 100 and is overwritten by setupCharts. The arrays keep their values
	 * between calls, so a chart always shows the rates of the last combination computed.
	 */
	private double[] mainRates = { 100, 100, 100, 100 };
	private double[] mineralRates = { 100, 100, 100, 100, 100, 100, 100, 100 };
	private double[] vitaminRates = { 100, 100, 100, 100 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_pair_result);
		this.overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		// Injection must run before initViews, which reads the injected extras (fastTime,
		// selectedUserId, selectedType) and the injected views.
		InjectUtil.inject(this);
		initViews();
	}

	private void initViews() {
		Intent intent = getFragmentActivity().getIntent();
		Bundle dataBundle = intent.getExtras();
		ctntSolutions = new ArrayList<Solution>();
		solutionBO = new SolutionBO();

		layoutInflater = this.getFragmentActivity().getLayoutInflater();

		// 计算健康指导值比例
		if (fastTime.equals(getFragmentActivity().getString(R.string.breakfast))) {
			percent = 0.30;
		} else if (fastTime.equals(getFragmentActivity().getString(
				R.string.lunch))) {
			percent = 0.40;
		} else if (fastTime.equals(getFragmentActivity().getString(
				R.string.dinner))) {
			percent = 0.30;
		}

		// Stays "" when fastTime matches none of the meal strings; nutrition then sends no meal id
		// parameter at all.
		String recipeCodes = "";
		if (fastTime.equals(getFragmentActivity().getResources().getString(
				R.string.String_breakfast))) {
			recipeCodes = dataBundle.getString("breakfastcodes");
		} else if (fastTime.equals(getFragmentActivity().getResources()
				.getString(R.string.String_lunch))) {
			recipeCodes = dataBundle.getString("lunchcodes");
		} else if (fastTime.equals(getFragmentActivity().getResources()
				.getString(R.string.String_dinner))) {
			recipeCodes = dataBundle.getString("dinnercodes");
		}
		// The order matters: nutrition reads index 0 as meal time, 1 as user ids, 2 as type and 3
		// as recipe codes.
		String[] infoArray = { fastTime, selectedUserId, selectedType,
				recipeCodes };

		// The request runs asynchronously, so the tab listener set next can fire before any
		// combination exists. Its empty-list guard covers that case.
		nutrition(infoArray);
		pairRes_titlesRG.setOnCheckedChangeListener(new mCheckedChangeListener());
	}

	/**
	 * Bound to the three buttons through the click attribute of their InjectView annotations. The
	 * save branch does nothing once a date has been kept, and the estimate screen is started
	 * without extras.
	 */
	public void toClickEvent(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.pairRes_changeBtn:// 换一换
			changeSolution();
			break;
		case R.id.pairRes_estimateBtn:// 配餐评估
			Intent it = new Intent();
			it.setClass(this, RecipeEstimateActivity.class);
			this.startActivity(it);
			break;
		case R.id.pairRes_saveBtn:// 配餐保存
			if (StringUtils.isEmpty(dateResult)) {
				Intent itdate = new Intent();
				itdate.setClass(this, SelectDateActivity.class);
				this.startActivityForResult(itdate, 100);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 40 carries the picked date under "select_date". Any other result leaves the
		// screen unchanged. The date is kept only once the replace is confirmed, so after a
		// decline save opens the picker again.
		if (40 == resultCode) {
			Bundle b = data.getExtras();
			final String pickedDate = b.getString("select_date");
			dialoger.showDialog(this, "提示", "家庭组今日已有" + fastTime + "方案将被替换？",
					new DialogCallBack() {

						@Override
						public void onClick(int what) {
							// Only the positive button goes on. A decline or dismissal leaves
							// dateResult empty, so the activity stays open.
							if (what != DialogInterface.BUTTON_POSITIVE) {
								return;
							}
							dateResult = pickedDate;
							// userDrisList is filled only by setupCharts. Saving therefore relies
							// on the completion chart having been built at least once, which
							// doInUI does on load, so without a solution nothing is saved. Each
							// member's existing plan for this meal and date is deleted before the
							// scaled copy is saved.
							for (UserDris userDri : userDrisList) {
								String tempUserId = userDri.getUserId();
								double userPercent = userDri.getPercent();
								solutionBO.deleteTodaySolution(db, fastTime,
										tempUserId, dateResult);
								solutionSave(tempUserId, fastTime, userPercent);
							}
							dialoger.showToastShort(
									GroupPairResultActivity.this
											.getFragmentActivity(),
									userDrisList.isEmpty() ? "亲，还没有方案哦！" : "方案保存成功");

							GroupPairResultActivity.this.finish();

						}
					});
		}
		// Runs for every result, including code 40 handled above. The dialog callback runs later,
		// when the user answers.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private FragmentActivity getFragmentActivity() {
		return GroupPairResultActivity.this;
	}

	/**
	 * Builds a new adapter on each call and fills it with the recipes of the combination at index,
	 * so index must be valid in ctntSolutions. Each cell shows the small image
	 * (API.RECIPEIMAGEPATH_SMALL plus the recipe's image name), the name and the weight in grams.
	 */
	private void setupGridView(int index) {
		recipeBeanAdapter = new BeanAdapter<SolutionRecipe>(
				getFragmentActivity(), R.layout.layout_pair_result_in_gridview) {
			@Override
			public void bindView(View itemV, int position, SolutionRecipe recipe) {
				ViewUtil.bindView(itemV.findViewById(R.id.layoutPairRes_resProIV),
						API.RECIPEIMAGEPATH_SMALL + recipe.getRecipeImage(),
						"default");
				ViewUtil.bindView(itemV.findViewById(R.id.layoutPairRes_resNameTV),
						recipe.getRecipeName());
				ViewUtil.bindView(itemV.findViewById(R.id.layoutPairRes_resNetTV),
						recipe.getWeight() + "(克)");
			}
		};
		// Only taps on the image open the recipe detail screen. The recipe's id is passed under
		// "recipeID".
		recipeBeanAdapter.setOnInViewClickListener(
				R.id.layoutPairRes_resProIV, new BeanAdapter.InViewClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						SolutionRecipe recipe = (SolutionRecipe) values;
						String recipeID = recipe.getRecipeId();
						Intent intent = new Intent(
								GroupPairResultActivity.this
										.getFragmentActivity(),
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
		pairRes_recmndGV.setAdapter(recipeBeanAdapter);
	}

	/**
	 * Sends a GET to API.URL_NUTRITION_GROUP with caching off, so each call fetches fresh
	 * combinations. The meal id parameter name depends on the meal: breakfastId, lunchId or
	 * dinnerId. Failures from the server show a toast, and exceptions while building the request
	 * are only printed.
	 */
	private void nutrition(String... strings) {
		try {
			DhNet net = new DhNet(API.URL_NUTRITION_GROUP);
			net.useCache(CachePolicy.POLICY_NOCACHE);
			net.addParam("foodTime", strings[0]);
			net.addParam("userID", strings[1]);
			net.addParam("type", strings[2]);

			if (strings[0].equals(getFragmentActivity().getResources()
					.getString(R.string.String_breakfast))) {
				net.addParam("breakfastId", strings[3]);
			} else if (strings[0].equals(getFragmentActivity().getResources()
					.getString(R.string.String_lunch))) {
				net.addParam("lunchId", strings[3]);
			} else if (strings[0].equals(getFragmentActivity().getResources()
					.getString(R.string.String_dinner))) {
				net.addParam("dinnerId", strings[3]);
			}
			net.doGetInDialog(new NetTask(getFragmentActivity()) {
				@Override
				public void onErray(Response r) {
					super.onErray(r);
					dialoger.showToastShort(getFragmentActivity(), "服务请求失败！");
				}

				@Override
				public void doInBackground(Response r) {
					super.doInBackground(r);
					ctntSolutions = r.listFrom(Solution.class, "data");
					evaluationList = r.listFrom(String.class, "evaluation");
					adviceList = r.listFrom(String.class, "advice");
					transfer(r, 100);

				}

				@Override
				public void doInUI(Response r, Integer transfer) {
					if (transfer == 100 && !ctntSolutions.isEmpty()) {
						setupGridView(0);
						// solutionIndex is 0 here, so the grid and chart both show the first
						// combination. A reply without one draws nothing.
						setupCharts(ctntSolutions.get(solutionIndex), 0);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据索引获得对应的菜品组
	private void changeSolution() {

		// Cycles through the combinations, wrapping to the first. For example, with 3 combinations
		// the index goes 0→1→2→0. With none (a failed request) there is nothing to change to.
		if (ctntSolutions.isEmpty()) {
			return;
		}
		if (solutionIndex < ctntSolutions.size() - 1) {
			solutionIndex++;
		} else {
			solutionIndex = 0;
		}

		setupGridView(solutionIndex);

		int curChkdBtnId = pairRes_titlesRG.getCheckedRadioButtonId();
		switch (curChkdBtnId) {
		case R.id.pairRes_comRateRB:// 完成度
			setupCharts(ctntSolutions.get(solutionIndex), chartIndex);
			break;
		case R.id.pairRes_evalueRB:// 评估
			setEvaluation(ctntSolutions.get(solutionIndex));
			break;
		case R.id.pairRes_pieRB:// 营养分析
			// Rebuilding the analysis tab resets its group label and pie chart to the first group,
			// "主要膳食营养".
			setPopupMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the nutrition analysis tab: a label that opens a popup of three element groups and a
	 * chart area. Picking a group updates the label and redraws the chart for that position.
	 */
	private void setPopupMenu() {
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_nutrition_analysis, null);
		pairRes_contentLL.removeAllViews();
		// The layout must be added to the content area before the next line, because the label is
		// looked up through the activity's findViewById and not inside layoutView.
		pairRes_contentLL.addView(layoutView);
		final String[] nameArray = { "主要膳食营养", "矿物质", "维生素" };
		final TextView toSelectNameTV = (TextView) findViewById(R.id.nutAna_nutSelTV);
		toSelectNameTV.setText(nameArray[0]);

		final LinearLayout nutAna_pieChartLL = (LinearLayout) layoutView
				.findViewById(R.id.nutAna_pieChartLL);
		toSelectNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View viewInMenu = layoutInflater.inflate(
						R.layout.layout_popup_menu_in_na, null);
				// A new popup is built on each tap of the label. The field keeps the latest one so
				// the item click can dismiss it.
				popupMenu = new CustomPopupMenu(getFragmentActivity(), 0.6F);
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
						TextView selNameTV = (TextView) view;
						String selName = selNameTV.getText().toString();
						toSelectNameTV.setText(selName);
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
	 * For each recipe in the current combination, computes its share of the combination's total
	 * for each element in one slice of API.findElements: 0–3, 4–11 or 12–15. The share is
	 * weight/100 × recipe value ÷ combination value × 100, rounded to a whole number. For example,
	 * 150 g, 20 per 100 g and a total of 60 give 1.5 × 20 ÷ 60 × 100 = "50". If either value is 0
	 * the share is "0". The chartIndex parameter here hides the field of that name and leaves it
	 * unchanged.
	 */
	private void setPieChartInfo(LinearLayout linearView, int chartIndex) {
		String[] labels;
		linearView.removeAllViews();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartLayout1 = new RelativeLayout(this);
		BaseChartView chartView2;
		// Keyed by recipe name, so when two recipes share a name only the last one's values reach
		// the chart.
		Map<String, String[]> recipeMap = new HashMap<String, String[]>();
		Solution solution = ctntSolutions.get(solutionIndex);
		List<SolutionRecipe> recipeResult = solution.getRecipeResult();

		if (chartIndex == 0) {
			for (SolutionRecipe recipe : recipeResult) {
				String[] elementsValue = new String[4];
				for (int i = 3; i >= 0; i--) {
					// The property value is turned into a string and parsed, so it must be
					// non-null and numeric.
					double recipeElement = Double.parseDouble((BeanUtil
							.getProperty(recipe, API.findElements[i]))
							.toString());
					double solutionElement = Double
							.parseDouble((BeanUtil.getProperty(solution,
									API.findElements[i])).toString());
					double weight = recipe.getWeight();
					if (recipeElement == 0 || solutionElement == 0) {
						elementsValue[i] = "0";
					} else {
						double computePercent = (weight / 100 * recipeElement / solutionElement) * 100;
						elementsValue[i] = String.format("%.0f",
								computePercent);
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labels = new String[4];
			for (int i = 0; i < 4; i++) {
				labels[i] = API.findElementsNames[i];
			}
			chartView2 = new ElementsPercentChartView(this, recipeMap, labels);
			chartLayout1.addView(chartView2, layoutParams);
			linearView.addView(chartLayout1);
		} else if (chartIndex == 1) {
			for (SolutionRecipe recipe : recipeResult) {
				String[] elementsValue = new String[8];
				for (int i = 11; i >= 4; i--) {
					double recipeElement = Double.parseDouble((BeanUtil
							.getProperty(recipe, API.findElements[i]))
							.toString());
					double solutionElement = Double
							.parseDouble((BeanUtil.getProperty(solution,
									API.findElements[i])).toString());
					double weight = recipe.getWeight();
					if (recipeElement == 0 || solutionElement == 0) {
						elementsValue[i - 4] = "0";
					} else {
						double computePercent = (weight / 100 * recipeElement / solutionElement) * 100;
						elementsValue[i - 4] = String.format("%.0f",
								computePercent);
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labels = new String[8];
			for (int i = 0; i < 8; i++) {
				labels[i] = API.findElementsNames[i + 4];
			}
			chartView2 = new ElementsPercentChartView(this, recipeMap, labels);
			chartLayout1.addView(chartView2, layoutParams);
			linearView.addView(chartLayout1);
		} else {
			for (SolutionRecipe recipe : recipeResult) {
				String[] elementsValue = new String[4];
				for (int i = 15; i >= 12; i--) {
					double recipeElement = Double.parseDouble((BeanUtil
							.getProperty(recipe, API.findElements[i]))
							.toString());
					double solutionElement = Double
							.parseDouble((BeanUtil.getProperty(solution,
									API.findElements[i])).toString());
					double weight = recipe.getWeight();
					if (recipeElement == 0 || solutionElement == 0) {
						elementsValue[i - 12] = "0";
					} else {
						double computePercent = (weight / 100 * recipeElement / solutionElement) * 100;
						elementsValue[i - 12] = String.format("%.0f",
								computePercent);
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labels = new String[4];
			for (int i = 0; i < 4; i++) {
				labels[i] = API.findElementsNames[i + 12];
			}
			chartView2 = new ElementsPercentChartView(this, recipeMap, labels);
			chartLayout1.addView(chartView2, layoutParams);
			linearView.addView(chartLayout1);
		}
	}

	/**
	 * Replaces the content with the evaluation layout and shows the evaluation and advice texts at
	 * solutionIndex. Both lists must hold at least solutionIndex + 1 entries.
	 */
	private void setEvaluation(Solution solution) {
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_result_evaluate, null);
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);
		ViewUtil.bindView(layoutView.findViewById(R.id.evaluation_content_tv),
				evaluationList.get(solutionIndex));
		ViewUtil.bindView(layoutView.findViewById(R.id.advice_content_tv),
				adviceList.get(solutionIndex));
	}

	/**
	 * Rebuilds userDrisList from the local database and works out member shares and completion
	 * rates, then draws the bar chart chosen by position. Each member's share is their energy
	 * divided by the group's total. For example, 2000 and 1000 give 0.667 and 0.333, and
	 * solutionSave scales the saved copies by these shares.
	 */
	private void setupCharts(Solution solution, int position) {
		String[] userIds = selectedUserId.split(",");
		userDrisList = new ArrayList<UserDris>();
		double energy_sum = 0;
		int i;
		for (i = 0; i < userIds.length; i++) {
			// The first UserDris for each id is used directly, so every id in selectedUserId needs
			// a stored row.
			UserDris userDri = db.queryFrist(UserDris.class, ":userId = ?",
					userIds[i]);
			userDrisList.add(userDri);
			energy_sum += userDri.getEnergy();

		}

		for (UserDris userDri : userDrisList) {
			userDri.setPercent(userDri.getEnergy() / energy_sum);
		}

		String[] subValue = new String[API.findElements.length];

		// For each element, the target is the sum of all members' reference values times percent,
		// and the actual is the combination's value. Both are stored as whole numbers in
		// "target,actual" form. For example, calcium of 800 and 1000 with percent 0.3 and an
		// actual of 450 gives "540,450".
		for (i = 0; i < API.findElements.length; i++) {
			Double standardValue = 0.0;
			for (UserDris user : userDrisList) {
				standardValue += Double.parseDouble((BeanUtil.getProperty(user,
						API.findElements[i])).toString());
			}
			Double actValue = Double.parseDouble((BeanUtil.getProperty(
					solution, API.findElements[i])).toString());
			subValue[i] = String.format("%.0f", standardValue * this.percent)
					+ "," + String.format("%.0f", actValue);
		}

		View layoutView = layoutInflater.inflate(
				R.layout.fragment_complete_rate, null);
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);
		TextView comRate_selItemTV = (TextView) layoutView
				.findViewById(R.id.comRate_selItemTV);
		LinearLayout chartLayout = (LinearLayout) layoutView
				.findViewById(R.id.comRate_chartLL);

		comRate_selItemTV.setOnClickListener(new mOnClickListener(
				getFragmentActivity()));

		if (subValue != null) {
			String[] values;
			// The slices 0–3, 4–11 and 12–15 of findElements feed mainRates, mineralRates and vitaminRates. This
			// needs findElements to hold at least 16 entries.
			for (i = 0; i < 4; i++) {
				values = (subValue[i]).split(",");
				if (values[1] != null) {
					// The rate is computed by NumberUtils.percentWithDouble from the actual
					// (values[1]) and the target (values[0]), in that argument order.
					mainRates[i] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (i = 4; i < 12; i++) {
				values = (subValue[i]).split(",");
				if (values[1] != null) {
					mineralRates[i - 4] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (i = 12; i < 16; i++) {
				values = (subValue[i]).split(",");
				if (values[1] != null) {
					vitaminRates[i - 12] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartLayout1 = new RelativeLayout(this);
		BaseChartView chartView;
		List<String> options = new ArrayList<String>();

		// A position outside 0–2 adds no chart, though the three rate arrays above are still
		// updated.
		switch (position) {
		case 0:
			options.clear();
			for (String tem : LABLE_TEXT1) {
				options.add(tem);
			}
			chartView = new SolutionBarChartView1(this, options, mainRates);
			chartLayout1.addView(chartView, layoutParams);
			chartLayout.addView(chartLayout1);
			break;
		case 1:
			options.clear();
			for (String tem : LABLE_TEXT2) {
				options.add(tem);
			}
			chartView = new SolutionBarChartView2(this, options, mineralRates);
			chartLayout1.addView(chartView, layoutParams);
			chartLayout.addView(chartLayout1);
			break;
		case 2:
			options.clear();
			for (String tem : LABLE_TEXT3) {
				options.add(tem);
			}
			chartView = new SolutionBarChartView3(this, options, vitaminRates);
			chartLayout1.addView(chartView, layoutParams);
			chartLayout.addView(chartLayout1);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves one member's copy of the combination at solutionIndex, with every element value scaled
	 * by userPercent. Each of its recipes is saved too, with elements and weight scaled. For
	 * example, with a share of 0.4, 800 energy becomes 320 and a 200 g recipe becomes 80 g.
	 */
	private void solutionSave(String userid, String tmpfastTime,
			double userPercent) {
		Solution solution = ctntSolutions.get(solutionIndex);
		if (solution != null) {
			Solution saveSolution = new Solution();
			// Copies non-null properties into a fresh Solution, and the element properties are
			// then overwritten with scaled values. ctntSolutions keeps the unscaled figures for
			// the next member.
			BeanUtil.copyBeanWithOutNull(solution, saveSolution);
			for (int i = 0; i < API.findElements.length; i++) {
				double elementValue = Double
						.parseDouble((BeanUtil
								.getProperty(solution, API.findElements[i]))
								.toString()) * userPercent;
				BeanUtil.setProperty(saveSolution, API.findElements[i],
						NumberUtils.doubleFormat(elementValue));
			}

			// The new id is one more than what getSolutionId returns. Each recipe saved below gets
			// the same id, which links it to this plan.
			int solutionid = solutionBO.getSolutionId(db);
			solutionid++;
			saveSolution.setSolutionId(solutionid);
			saveSolution.setCreateTime(dateResult);
			saveSolution.setUserid(userid);
			saveSolution.setFastTime(tmpfastTime);
			db.save(saveSolution);

			// The recipes are read from the copy, but the scaled values are computed from each
			// copied recipe's own unscaled properties.
			List<SolutionRecipe> recipeList = saveSolution.getRecipeResult();
			for (int j = 0; j < recipeList.size(); j++) {
				SolutionRecipe recipe = recipeList.get(j);
				SolutionRecipe saveRecipe = new SolutionRecipe();
				BeanUtil.copyBeanWithOutNull(recipe, saveRecipe);
				for (int i = 0; i < API.findElements.length; i++) {
					double elementValue = Double
							.parseDouble((BeanUtil
									.getProperty(recipe, API.findElements[i]))
									.toString()) * userPercent;
					BeanUtil.setProperty(saveRecipe, API.findElements[i],
							NumberUtils.doubleFormat(elementValue));
				}
				saveRecipe.setWeight(NumberUtils.doubleFormat(recipe.getWeight()
						* userPercent));
				saveRecipe.setSolutionId(solutionid);
				db.save(saveRecipe);
			}
		} else {
			dialoger.showToastShort(this, "亲，还没有方案哦！");
		}
	}

	private class mCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// Without a combination (a failed request) no tab has anything to show.
			if (ctntSolutions.isEmpty()) {
				return;
			}
			// The listener is only set on pairRes_titlesRG, so the else branch only logs.
			if (radioGroup == pairRes_titlesRG) {
				switch (checkedId) {
				case R.id.pairRes_comRateRB:// 完成度
					setupCharts(ctntSolutions.get(solutionIndex), chartIndex);
					break;
				case R.id.pairRes_evalueRB:// 评估
					setEvaluation(ctntSolutions.get(solutionIndex));
					break;
				case R.id.pairRes_pieRB:// 营养分析
					setPopupMenu();
					break;
				default:
					break;
				}
			} else {
				Log.e("Illegal Arguments Error;", "RadioGroup is not target");
			}
		}

	}

	/**
	 * Handles taps on the completion tab's group label: it opens a popup of the three rate groups,
	 * and a pick redraws the chart for that group.
	 */
	private class mOnClickListener implements View.OnClickListener {
		CustomPopupMenu popupMenu;
		Context mContext;

		public mOnClickListener(Context context) {
			mContext = context;
		}

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			switch (viewId) {
			case R.id.comRate_selItemTV:
				popupMenu = new CustomPopupMenu(mContext);
				View viewInMenu = LayoutInflater.from(mContext).inflate(
						R.layout.layout_popup_menu_in_na, null);
				popupMenu = new CustomPopupMenu(mContext, 0.6F);
				popupMenu.init(GroupPairResultActivity.this
						.getFragmentActivity(), viewInMenu);
				ListView listView = (ListView) viewInMenu
						.findViewById(R.id.popMenu_naLV);
				final String[] nameArray = { "主要膳食营养达标率", "矿物质达标率", "维生素达标率" };
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
						GroupPairResultActivity.this.getFragmentActivity(),
						R.layout.layout_root_view_textview, nameArray);

				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View v, int position, long id) {
						popupMenu.dismiss();
						// setupCharts replaces the whole completion layout, so the tapped label is
						// no longer shown. The new label has to be found again through the
						// activity before its text is set.
						setupCharts(
								ctntSolutions.get(solutionIndex), position);
						TextView selNameTV = (TextView) findViewById(R.id.comRate_selItemTV);
						selNameTV.setText(nameArray[position]);
						// Stored after the redraw so that later tab switches and combination
						// changes draw this same group.
						chartIndex = position;
					}

				});
				popupMenu.showPopupWindow(view, 0, 0);
				break;
			}
		}
	}
}
