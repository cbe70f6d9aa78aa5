/*
 * Shows the meal plans a server pairs for one user and one meal, lets the user cycle through them
 * and view charts, and saves a chosen plan to the local database for a picked date. onCreate
 * injects the views and services, reads the intent extras and sends the request. The reply fills
 * ctntSolutions, along with evaluation and advice lists read by the same index, and then draws the
 * recipe grid and the first bar chart. The fields solutionIndex and chartIndex are shared state.
 * The tab group, the change button and the popup menus all redraw the content container from them.
 * Saving goes through a date picker, and its result writes the shown plan and its recipes, then
 * closes the page.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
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
import android.widget.Toast;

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
import java.util.Locale;
import java.util.Map;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.BeanUtil;
import net.norvatec.fw.util.ViewUtil;

public class PairResultActivity extends FragmentActivity {
	/**
	 * Rebuilt on every setupGridView call, so it always holds the recipes of the solution being
	 * shown.
	 */
	BeanAdapter<SolutionRecipe> recipeBeanAdapter;
	@InjectView(id = R.id.pairRes_titlesRG)
	private SegmentedRadioGroup pairRes_titlesRG;
	@InjectView(id = R.id.pairRes_contentContainerLL)
	private LinearLayout pairRes_contentLL;
	@InjectView(id = R.id.pairRes_recmndGV)
	private GridviewInScrollview pairRes_recmndGV;
	@InjectView(id = R.id.pairRes_changeBtn, click = "toClickEvent")
	private Button pairRes_changeBtn;
	@InjectView(id = R.id.pairRes_estimateBtn, click = "toClickEvent")
	private Button pairRes_estimateBtn;
	@InjectView(id = R.id.pairRes_saveBtn, click = "toClickEvent")
	private Button pairRes_saveBtn;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	private CustomPopupMenu popupMenu;
	private LayoutInflater layoutInflater;

	private UserDris userDris;
	/**
	 * Share of the user's daily reference values given to this meal: 0.3 for breakfast, 0.4 for
	 * lunch, 0.3 for dinner. It stays 0 when the meal matches none of these strings.
	 */
	private double percent;
	/**
	 * dateResult stays null until the date picker returns, and save() stores it as the creation
	 * time.
	 */
	private String selectedUserId, selectedType, selectedMeal, mealCodes,
			dateResult;
	private SolutionBO solutionBO;
	/**
	 * Position in ctntSolutions of the plan on screen; the grid, charts, evaluation text and save
	 * all read it.
	 */
	int solutionIndex = 0;

	/**
	 * Last bar-chart category picked in the rate popup (0 main, 1 minerals, 2 vitamins), reused
	 * when the tab or solution changes.
	 */
	private int chartIndex = 0;
	/**
	 * Label counts (4, 8, 4) must match mainRates, mineralRates, vitaminRates and the findElements ranges.
	 */
	public static final String LABLE_TEXT1[] = { "能量", "蛋白质", "脂肪", "碳水化合物" };
	public static final String LABLE_TEXT2[] = { "钙", "磷", "钾", "钠", "铁", "锌",
			"硒", "铜" };
	public static final String LABLE_TEXT3[] = { "维生素E", "维生素B1", "维生素B2",
			"维生素C" };

	/**
	 * Fields rather than locals, so they keep the last computed rates; each setupCharts call
	 * overwrites all 16 entries before drawing.
	 */
	private double mainRates[] = { 100, 100, 100, 100 }, mineralRates[] = { 100, 100,
			100, 100, 100, 100, 100, 100 }, 
					vitaminRates[] = { 100, 100, 100, 100 };
	/**
	 * Replaced by the list parsed from the server reply; it starts empty, so the empty checks
	 * elsewhere hold before and after a failed request.
	 */
	private List<Solution> ctntSolutions;
	private List<String> evaluationList, adviceList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_pair_result);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);

		// Must run before initViews, which uses the injected db and views. The click attribute on
		// each button routes taps to toClickEvent.
		InjectUtil.inject(getFragmentActivity());
		initViews();
	}

	private void initViews() {
		Intent intent = getFragmentActivity().getIntent();
		Bundle dataBundle = intent.getExtras();

		ctntSolutions = new ArrayList<Solution>();
		solutionBO = new SolutionBO();

		layoutInflater = getFragmentActivity().getLayoutInflater();
		selectedUserId = dataBundle.getString("userID");
		// The user's reference intakes, read by BeanUtil property name in both chart methods.
		userDris = db.queryFrist(UserDris.class, ":userId = ?", selectedUserId);

		selectedType = dataBundle.getString("type");
		selectedMeal = dataBundle.getString("fastTime");
		if (selectedMeal.equals(getFragmentActivity().getString(R.string.breakfast))) {
			percent = 0.3;
		} else if (selectedMeal.equals(getFragmentActivity()
				.getString(R.string.lunch))) {
			percent = 0.4;
		} else if (selectedMeal.equals(getFragmentActivity()
				.getString(R.string.dinner))) {
			percent = 0.3;
		}

		// The code extra is chosen by a second set of meal strings; mealCodes stays null if none
		// match.
		if (selectedMeal.equals(getFragmentActivity().getResources().getString(R.string.String_breakfast))) {
			 mealCodes = dataBundle.getString("breakfastcodes");
		} else if (selectedMeal.equals(getFragmentActivity().getResources().getString(R.string.String_lunch))) {
			mealCodes = dataBundle.getString("lunchcodes");
		} else if (selectedMeal.equals(getFragmentActivity().getResources().getString(R.string.String_dinner))) {
			 mealCodes = dataBundle.getString("dinnercodes");
		} 

		// Order matters: nutrition reads index 0 as meal, 1 as user id, 2 as type and 3 as meal
		// codes.
		String infoArray[] = { selectedMeal, selectedUserId, selectedType,
				mealCodes };
		nutrition(infoArray);

		// Set after the request starts; the request finishes asynchronously, so the listener must
		// cope with an empty solution list.
		pairRes_titlesRG.setOnCheckedChangeListener(new mCheckedChangeListener());
	}


	public void toClickEvent(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.pairRes_changeBtn:// 换一套
			changeSolution();
			break;
		case R.id.pairRes_estimateBtn:
			Intent it = new Intent();
			it.setClass(PairResultActivity.this, RecipeEstimateActivity.class);
			startActivity(it);
			break;
		case R.id.pairRes_saveBtn:
			// The date picker opens only while no date has been picked yet; request code 100 is
			// passed but onActivityResult acts on result code 40.
			if (StringUtils.isEmpty(dateResult)){
				Intent dateIntent = new Intent();
				dateIntent.setClass(PairResultActivity.this, SelectDateActivity.class);
				startActivityForResult(dateIntent, 100);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 40 is handled, and it must carry "select_date". dateResult has to be
		// set before save(), which stores it as the creation time. Any stored solution for this
		// meal, user and date is deleted first, unless there is none to replace it.
		if (40 == resultCode) {
			dateResult = data.getExtras().getString("select_date");
			if (!ctntSolutions.isEmpty()) {
				solutionBO.deleteTodaySolution(db, selectedMeal, selectedUserId, dateResult);
			}
			// Saves whichever solution is shown now (none after a failed request), then closes
			// this page.
			save(ctntSolutions.isEmpty() ? null : ctntSolutions.get(solutionIndex));
			finish();// 将此次结果页面关闭
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a fresh adapter for the recipes of solution index, each cell showing image, name and
	 * weight in grams.
	 */
	private void setupGridView(int index) {
		recipeBeanAdapter = new BeanAdapter<SolutionRecipe>(
				getFragmentActivity(), R.layout.layout_pair_result_in_gridview) {

			@Override
			public void bindView(View itemV, int position, SolutionRecipe entity) {
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resProIV),
						API.RECIPEIMAGEPATH_SMALL + entity.getRecipeImage(),
						"default");
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resNameTV),
						entity.getRecipeName());
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resNetTV), entity.getWeight() + "(克)");

			}
		};
		// Tapping only the image opens RecipeFragmentsActivity, passing the recipe's id under
		// "recipeID".
		recipeBeanAdapter.setOnInViewClickListener(
				R.id.layoutPairRes_resProIV, 
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View itemV, View v, Integer po,Object jo) {
						SolutionRecipe selectedRecipe = (SolutionRecipe) jo;
						String selectedRecipeID = selectedRecipe.getRecipeId();
						Intent intent = new Intent(getFragmentActivity(),
								RecipeFragmentsActivity.class);
						Bundle dataBundle = new Bundle();
						dataBundle.putString("recipeID", selectedRecipeID);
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
	 * Sends a no-cache GET with the meal, user and type, plus the meal codes under a parameter
	 * named for the meal. Parsing runs in doInBackground and drawing in doInUI. Any exception
	 * while building the request is printed and swallowed, leaving ctntSolutions empty.
	 */
	private void nutrition(String... strings) {
		try {
			DhNet net = new DhNet(API.URL_NUTRITION);
			net.useCache(CachePolicy.POLICY_NOCACHE);
			net.addParam("foodTime", strings[0]);
			net.addParam("userID", strings[1]);
			net.addParam("type", strings[2]);
			// A meal that matches none of the three strings sends no code parameter.
			if (strings[0].equals(getFragmentActivity().getResources().getString(
					R.string.String_breakfast))) {
				net.addParam("breakfastId", strings[3]);
			} else if (strings[0].equals(getFragmentActivity().getResources().getString(R.string.String_lunch))) {
				net.addParam("lunchId", strings[3]);
			} else if (strings[0].equals(getFragmentActivity().getResources().getString(R.string.String_dinner))) {
				net.addParam("dinnerId", strings[3]);
			}
			net.doGetInDialog(new NetTask(getFragmentActivity()) {
				@Override
				public void onErray(Response r) {
					super.onErray(r);
					dialoger.showToastShort(getFragmentActivity(),
							"服务请求失败！");
				}

				@Override
				public void doInBackground(Response r) {
					super.doInBackground(r);
					// evaluation and advice are read later by solutionIndex, so position i in each
					// list goes with data entry i.
					ctntSolutions = r.listFrom(Solution.class, "data");
					evaluationList = r.listFrom(String.class, "evaluation");
					adviceList = r.listFrom(String.class, "advice");
					// Hands the response to doInUI with code 100, which doInUI checks before
					// drawing.
					transfer(r, 100);
				}

				@Override
				public void doInUI(Response r, Integer transfer) {
					// A reply without a solution draws nothing.
					if (transfer == 100 && !ctntSolutions.isEmpty()) {
						setupGridView(0);
						setupCharts(ctntSolutions.get(solutionIndex), 0);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 换一套
	 */
	private void changeSolution(){
		// Cycles through the solutions: with 3 of them the index goes 0, 1, 2, 0. With none (a
		// failed request) there is nothing to change to.
		if (ctntSolutions.isEmpty()) {
			return;
		}
		if(solutionIndex < ctntSolutions.size() - 1){
			solutionIndex++;
		}else{
			solutionIndex = 0;
		}
		setupGridView(solutionIndex);
		
		// Redraws whichever tab is checked so it shows the new solution; a rate tab keeps its last
		// chosen category.
		int curChkdBtnId = pairRes_titlesRG.getCheckedRadioButtonId();
		switch (curChkdBtnId) {// segmentedTitles
		case R.id.pairRes_comRateRB:
			setupCharts(ctntSolutions.get(solutionIndex), chartIndex);
			break;
		case R.id.pairRes_evalueRB:
			setEvaluation(ctntSolutions.get(solutionIndex));
			break;
		case R.id.pairRes_pieRB:
			setPopupMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * 营养分析，饼状图的自定义popupMenu
	 */
	private void setPopupMenu() {
		// Replaces the container content with the nutrition analysis layout, then wires the
		// category picker for the pie chart.
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_nutrition_analysis, null);
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);

		final String[] nameArray = { "主要膳食营养", "矿物质", "维生素" };
		// 选择营养素类型
		final TextView toSelectNameTV = (TextView) findViewById(R.id.nutAna_nutSelTV);
		toSelectNameTV.setText(nameArray[0]);
		final LinearLayout nutAna_pieChartLL = (LinearLayout) layoutView
				.findViewById(R.id.nutAna_pieChartLL);

		toSelectNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View viewInMenu = layoutInflater.inflate(
						R.layout.layout_popup_menu_in_na, null);
				// A new popup is built on every tap and stored in the field so the item listener
				// can dismiss it.
				popupMenu = new CustomPopupMenu(getFragmentActivity(), 0.6f);
				popupMenu.init(getFragmentActivity(), viewInMenu);
				ListView listView = (ListView) viewInMenu
						.findViewById(R.id.popMenu_naLV);
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getFragmentActivity(),
						R.layout.layout_root_view_textview, nameArray);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						toSelectNameTV.setText(((TextView) view).getText()
								.toString());
						popupMenu.dismiss();
						// The list position maps directly to setPieChartInfo's category: 0 main, 1
						// minerals, 2 vitamins.
						setPieChartInfo(nutAna_pieChartLL, position);// 从零开始
					}
				});
				popupMenu.showPopupWindow(toSelectNameTV, 0, 0);
			}
		});
		setPieChartInfo(nutAna_pieChartLL, 0);// 默认是主要膳食营养素的内容
	}

	private void setEvaluation(Solution solution) {
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_result_evaluate, null);
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);

		// Both texts come from the lists by solutionIndex.
		ViewUtil.bindView(layoutView.findViewById(R.id.evaluation_content_tv),
				evaluationList.get(solutionIndex));
		ViewUtil.bindView(layoutView.findViewById(R.id.advice_content_tv),
				adviceList.get(solutionIndex));
	}

	/**
	 * 营养素达标率图表
	 */
	private void setupCharts(Solution solution, int position) {
		// Each entry is "target,actual" for one element, where target is the daily reference times
		// percent. For energy 2000 at lunch (0.4) with the plan holding 750, the entry is
		// "800.000,750.000".
		String[] subValue = new String[API.findElements.length];
		for (int i = 0; i < API.findElements.length; i++) {
			Double standardValue = Double.parseDouble(BeanUtil.getProperty(
					userDris, API.findElements[i]).toString());
			Double actValue = Double.parseDouble(BeanUtil.getProperty(solution,
					API.findElements[i]).toString());
			// Locale.US keeps the decimal point a dot, so the comma split below always yields
			// exactly two parts.
			subValue[i] = String.format(Locale.US, "%.3f", standardValue * percent) + ","
					+ String.format(Locale.US, "%.3f", actValue);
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

		String[] values;
		// Indices 0-3, 4-11 and 12-15 fill the main, mineral and vitamin rates. Each call passes
		// actual then target to NumberUtils.percentWithDouble.
		if (subValue != null) {
			for (int i = 0; i < 4; i++) {
				values = subValue[i].split(",");
				if (values[1] != null) {
					mainRates[i] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (int i = 4; i < 12; i++) {
				values = subValue[i].split(",");
				if (values[1] != null) {
					mineralRates[i - 4] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (int i = 12; i < 16; i++) {
				values = subValue[i].split(",");
				if (values[1] != null) {
					vitaminRates[i - 12] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
		}
		BaseChartView chartView;
		// Each chart is centred in a new wrapper added to the freshly inflated chart layout; a
		// position outside 0-2 leaves that layout empty.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartWrapper = new RelativeLayout(this);
		List<String> labels = new ArrayList<String>();
		switch (position) {
		case 0:
			labels.clear();
			for (String s : LABLE_TEXT1)
				labels.add(s);
			chartView = new SolutionBarChartView1(this, labels, mainRates);
			chartWrapper.addView(chartView, layoutParams);
			chartLayout.addView(chartWrapper);
			break;
		case 1:
			labels.clear();
			for (String s : LABLE_TEXT2)
				labels.add(s);
			chartView = new SolutionBarChartView2(this, labels, mineralRates);
			chartWrapper.addView(chartView, layoutParams);
			chartLayout.addView(chartWrapper);
			break;
		case 2:
			labels.clear();
			for (String s : LABLE_TEXT3)
				labels.add(s);
			chartView = new SolutionBarChartView3(this, labels, vitaminRates);
			chartWrapper.addView(chartView, layoutParams);
			chartLayout.addView(chartWrapper);
			break;
		default:
			break;
		}
	}

	/**
	 * 设定饼状图
	 */
	private void setPieChartInfo(LinearLayout linearView, int chartIndex) {
		// Clears the old chart, then builds one entry per recipe, keyed by recipe name, of each
		// element's share of the whole plan's amount. Recipes with the same name overwrite each
		// other in the map. The chartIndex parameter hides the field of the same name, so the pie
		// choice is not stored.
		linearView.removeAllViews();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartWrapper = new RelativeLayout(this);

		Map<String, String[]> recipeMap = new HashMap<String, String[]>();
		Solution solution = ctntSolutions.get(solutionIndex);
		List<SolutionRecipe> recipeResult = solution.getRecipeResult();
		int i;
		BaseChartView chartView;
		String[] labelArr;
		// The three branches differ only in the index range of findElements (0-3, 4-11, 12-15) and
		// the slot offset; the loops run downward, but each index writes its own slot.
		if (chartIndex == 0) {
			double weight, solutionElement, recipeElement, computePercent;
			String[] elementsValue;
			for (SolutionRecipe recipe : recipeResult) {
				elementsValue = new String[4];
				for (i = 3; i >= 0; i--) {
					recipeElement = Double.parseDouble(BeanUtil.getProperty(
							recipe, API.findElements[i]).toString());
					solutionElement = Double.parseDouble(BeanUtil.getProperty(
							solution, API.findElements[i]).toString());
					weight = recipe.getWeight();
					// Skipping zero values avoids dividing by a zero plan total. Example: a 150 g
					// recipe with 10 protein per 100 g in a plan holding 30 gives 1.5 * 10 / 30 *
					// 100 = 50, stored as "50".
					if (recipeElement != 0 && solutionElement != 0) {
						computePercent = (weight / 100) * recipeElement
								/ solutionElement * 100;
						// Rounded to a whole number with the default locale.
						elementsValue[i] = String.format("%.0f", computePercent);
					} else {
						elementsValue[i] = "0";
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			// Labels come from findElementsNames at the same indices as the values, so label k
			// names slot k.
			labelArr = new String[4];
			for (i = 0; i < 4; i++) {
				labelArr[i] = API.findElementsNames[i];
			}

		} else if (chartIndex == 1) {
			double weight, solutionElement, recipeElement, computePercent;
			String[] elementsValue;
			for (SolutionRecipe recipe : recipeResult) {
				elementsValue = new String[8];
				for (i = 11; i >= 4; i--) {
					recipeElement = Double.parseDouble(BeanUtil.getProperty(
							recipe, API.findElements[i]).toString());
					solutionElement = Double.parseDouble(BeanUtil.getProperty(
							solution, API.findElements[i]).toString());
					weight = recipe.getWeight();
					if (recipeElement != 0 && solutionElement != 0) {
						computePercent = (weight / 100) * recipeElement
								/ solutionElement * 100;
						elementsValue[i - 4] = String.format("%.0f",
								computePercent);
					} else {
						elementsValue[i - 4] = "0";
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[8];
			for (i = 0; i < 8; i++) {
				labelArr[i] = API.findElementsNames[i + 4];
			}

		} else {
			double weight, solutionElement, recipeElement, computePercent;
			String[] elementsValue;
			for (SolutionRecipe recipe : recipeResult) {
				elementsValue = new String[4];
				for (i = 15; i >= 12; i--) {
					recipeElement = Double.parseDouble(BeanUtil.getProperty(
							recipe, API.findElements[i]).toString());
					solutionElement = Double.parseDouble(BeanUtil.getProperty(
							solution, API.findElements[i]).toString());
					weight = recipe.getWeight();
					if (recipeElement != 0 && solutionElement != 0) {
						computePercent = (weight / 100) * recipeElement
								/ solutionElement * 100;
						elementsValue[i - 12] = String.format("%.0f",
								computePercent);
					} else {
						elementsValue[i - 12] = "0";
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[4];
			for (i = 0; i < 4; i++) {
				labelArr[i] = API.findElementsNames[i + 12];
			}
		}

		chartView = new ElementsPercentChartView(this, recipeMap, labelArr);
		chartWrapper.addView(chartView, layoutParams);
		linearView.addView(chartWrapper);

	}

	private void save(Solution solution) {
		if (solution != null) {
			// The new id is one more than what getSolutionId returns, and every recipe row gets
			// the same id, which links it to the solution row.
			int solutionid = solutionBO.getSolutionId(db);
			solutionid++;
			solution.setSolutionId(solutionid);
			// Date, user and meal are copied onto the solution so a later save for the same date
			// can find and replace it.
			solution.setCreateTime(dateResult);
			solution.setUserid(selectedUserId);
			solution.setFastTime(selectedMeal);
			db.save(solution);
			List<SolutionRecipe> recipeList = solution.getRecipeResult();
			for (int j = 0; j < recipeList.size(); j++) {
				SolutionRecipe recipe = recipeList.get(j);
				recipe.setSolutionId(solutionid);
				db.save(recipe);

			}
			Toast.makeText(getFragmentActivity(), "保存成功!", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getFragmentActivity(), "没有选择方案", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Each checked tab is dispatched to its drawing method for the current solution, the same way
	 * changeSolution redraws.
	 */
	private class mCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the title group is expected, and any other group is logged and ignored. Without
			// a solution (a failed request) no tab has anything to show.
			if (ctntSolutions.isEmpty()) {
				return;
			}
			if (group == pairRes_titlesRG) {
				switch (checkedId) {// segmentedTitles
				case R.id.pairRes_comRateRB:
					setupCharts(ctntSolutions.get(solutionIndex), chartIndex);
					break;
				case R.id.pairRes_evalueRB:
					setEvaluation(ctntSolutions.get(solutionIndex));
					break;
				case R.id.pairRes_pieRB:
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
	 * Handles taps on the rate chart's category label by showing a popup of the three rate
	 * categories.
	 */
	private class mOnClickListener implements View.OnClickListener {
		CustomPopupMenu popupMenu;
		Context mContext;

		public mOnClickListener(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.comRate_selItemTV:
				popupMenu = new CustomPopupMenu(mContext);
				View viewInMenu = LayoutInflater.from(mContext).inflate(
						R.layout.layout_popup_menu_in_na, null);
				popupMenu = new CustomPopupMenu(mContext, 0.6f);
				popupMenu.init(getFragmentActivity(), viewInMenu);
				ListView listView = (ListView) viewInMenu
						.findViewById(R.id.popMenu_naLV);
				final String[] nameArray = { "主要膳食营养达标率", "矿物质达标率", "维生素达标率" };
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getFragmentActivity(),
						R.layout.layout_root_view_textview, nameArray);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popupMenu.dismiss();
						// setupCharts inflates a new layout, so the label must be looked up and
						// set after it, or the text would go to the removed view.
						setupCharts(ctntSolutions.get(solutionIndex), position);
						((TextView) findViewById(R.id.comRate_selItemTV)).setText(nameArray[position]);
						// Stored so later tab switches and solution changes draw the same
						// category.
						chartIndex = position;// 从零开始
					}
				});
				popupMenu.showPopupWindow(v, 0, 0);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Returns this activity; the other methods use it as Context and to reach the intent,
	 * resources and layout inflater.
	 */
	private FragmentActivity getFragmentActivity() {
		return this;
	}

}
