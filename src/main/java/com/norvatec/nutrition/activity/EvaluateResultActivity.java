/*
 * Shows the nutrition evaluation of a chosen set of recipes for one meal of one user, and lets the
 * user save the shown solution under a picked date. On creation it picks the meal's share of a
 * day's intake and reads the user's reference intake row from the local database. It then sends a
 * GET request with the recipe ids and weights, and the reply fills the solution list plus
 * evaluation and advice lists read at the same index. solutionIndex selects the entry shown by the
 * recipe grid and by the tab content. Three radio tabs swap pairRes_contentLL between bar charts
 * of attainment rates, evaluation text and per-recipe pie charts. Saving goes through a date
 * picker, and its result deletes the stored rows for that meal, user and date before writing the
 * solution and its recipes.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.BeanUtil;
import net.norvatec.fw.util.ViewUtil;

/**
 * 营养评估结果页面
 */
public class EvaluateResultActivity
	extends FragmentActivity
{
	/**
	 * Sent unchanged as recipeIdSet in the evaluation request; recipeWeights goes alongside it as
	 * recipeWeightSet.
	 */
	@InjectExtra(name = "recipeIds")
	private String recipeIds;

	@InjectExtra(name = "recipeWeights")
	private String recipeWeights;

	/**
	 * Meal name. It picks percent in initViews, is sent as foodTime and is stored as the saved
	 * solution's fast time.
	 */
	@InjectExtra(name = "fastTime")
	private String selectedMeal;

	@InjectExtra(name = "userID")
	private String selectedUserId;

	@InjectView(id = R.id.pairRes_titlesRG)
	private SegmentedRadioGroup pairRes_titlesRG;

	/**
	 * Starts empty and is replaced by the parsed reply; the radio listener and doInUI check it for
	 * emptiness before indexing.
	 */
	private List<Solution> ctntSolutions;

	private LayoutInflater layoutInflater;

	@InjectView(id = R.id.pairRes_recmndGV)
	private GridviewInScrollview pairRes_recmndGV;

	@InjectView(id = R.id.pairRes_contentContainerLL)
	private LinearLayout pairRes_contentLL;

	@InjectView(click = "toSaveEvent", id = R.id.pairRes_saveBtn)
	private Button pairRes_saveBtn;

	@InjectView(click = "toClickEvent", id = R.id.pairRes_estimateBtn)
	private Button pairRes_estimateBtn;

	@InjectView(id = R.id.pairRes_changeBtn, click = "toClickEvent")
	private Button pairRes_changeBtn;

	/**
	 * Date returned by SelectDateActivity. While it is empty, toSaveEvent opens the picker.
	 */
	private String dateResult;

	private SolutionBO solutionBO;

	/**
	 * Shared index into ctntSolutions, evaluationList and adviceList; changeSolution moves it.
	 */
	int solutionIndex = 0;

	private CustomPopupMenu popupMenu;

	/**
	 * Used only for the failure toast of the evaluation request.
	 */
	@Inject
	IDialog dialoger;

	/**
	 * Bar-chart labels. The three arrays have 4, 8 and 4 entries, matching mainRates, mineralRates
	 * and vitaminRates.
	 */
	public final static String[] LABLE_TEXT1 =
	{
			"能量", "蛋白质", "脂肪", "碳水化合物"
	};

	public final static String[] LABLE_TEXT2 =
	{
			"钙", "磷", "钾", "钠", "铁", "锌", "硒", "铜"
	};

	public final static String[] LABLE_TEXT3 =
	{
			"维生素E", "维生素B1", "维生素B2", "维生素C"
	};

	/**
	 * Bar-chart group last picked in the rate tab's popup, reused when that tab is checked again.
	 */
	private int chartIndex = 0;

	private List<String> evaluationList;

	private List<String> adviceList;

	/**
	 * Attainment rates shown before setupCharts runs, then overwritten on each of its calls.
	 */
	private double[] mainRates =
	{
			100, 100, 100, 100
	};

	private double[] mineralRates =
	{
			100, 100, 100, 100, 100, 100, 100, 100
	};

	private double[] vitaminRates =
	{
			100, 100, 100, 100
	};

	BeanAdapter<SolutionRecipe> recipeBeanAdapter;

	/**
	 * Share of a day's reference intake that this meal should cover; it stays 0 when the meal
	 * matches no known name.
	 */
	private double percent;

	@Inject
	DhDB db;

	/**
	 * Reference intake row read in initViews; setupCharts scales its values by percent to get the
	 * targets.
	 */
	private UserDris userDris;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_pair_result);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		// Injection must run before any injected field is used; the next line already touches
		// pairRes_changeBtn.
		InjectUtil.inject(getFragmentActivity());
		pairRes_changeBtn.setVisibility(android.view.View.GONE);
		initViews();
	}

	/**
	 * 初始化页面显示
	 * 
	 * 请求对所选食谱进行营养评估，
	 * 返回的Solution对象的recipeResult成员下含有多个recipe对象
	 */
	private void initViews()
	{
		ctntSolutions = new ArrayList<Solution>();
		solutionBO = new SolutionBO();
		layoutInflater = getFragmentActivity().getLayoutInflater();
		//得到user的营养与食物能量参考摄入量表
		userDris = db.queryFrist(UserDris.class, ":userId = ?", selectedUserId);
		//得到选择的一餐（早中晚）的会占一天总营养的百分比
		if (selectedMeal.equals(getFragmentActivity().getString(
				R.string.breakfast)))
		{
			// Breakfast and dinner each count as 30% and lunch as 40%. Any other meal name leaves
			// percent at 0, which makes every target in setupCharts 0.
			percent = 0.3;
		}
		else if (selectedMeal.equals(getFragmentActivity().getString(
				R.string.lunch)))
		{
			percent = 0.4;
		}
		else if (selectedMeal.equals(getFragmentActivity().getString(
				R.string.dinner)))
		{
			percent = 0.3;
		}


		//联网时的数据
		String[] infoArray =
		{
				selectedMeal, selectedUserId, recipeIds, recipeWeights
		};
		// The array itself becomes the varargs parameter, so nutrition reads meal, user, ids and
		// weights from strings[0] to strings[3]. The request is asynchronous, so tabs may be
		// tapped while ctntSolutions is still empty.
		nutrition(infoArray);
		pairRes_titlesRG.setOnCheckedChangeListener(new mCheckedChangeListener());
	}

	/**
	 * Click target named by the estimate and change buttons' injection annotations; it dispatches
	 * on the view id.
	 */
	public void toClickEvent(View view)
	{
		int viewId = view.getId();
		switch (viewId)
		{
		case R.id.pairRes_changeBtn:
			changeSolution();
			break;
		case R.id.pairRes_estimateBtn:
			Intent it = new Intent();
			it.setClass(this, RecipeEstimateActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 40 with a "select_date" extra is acted on. The stored rows for this
		// meal, user and date are deleted before the shown solution is saved, and then the page
		// closes. Without a solution (a failed request) nothing is deleted and save says so.
		if (40 == resultCode)
		{
			Bundle mbundle = data.getExtras();
			dateResult = mbundle.getString("select_date");
			if (!ctntSolutions.isEmpty())
			{
				solutionBO.deleteTodaySolution(db, selectedMeal, selectedUserId,
						dateResult);
			}
			save(ctntSolutions.isEmpty() ? null : ctntSolutions.get(solutionIndex));
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择日期，选择后保存当前方案
	 * 
	 * @param view
	 */
	public void toSaveEvent(View view)
	{
		// The picker opens only while no date has been chosen. Its result arrives in
		// onActivityResult, which saves and closes the page.
		if (StringUtils.isEmpty(dateResult))
		{
			Intent it = new Intent();
			it.setClass(this, SelectDateActivity.class);
			startActivityForResult(it, 100);
		}
	}

	/**
	 * Handles taps on the rate tab's group selector: a popup lists the three groups, and a pick
	 * redraws the bar chart.
	 */
	private class mOnClickListener implements View.OnClickListener
	{
		Context mContext;

		CustomPopupMenu popupMenu;

		public mOnClickListener(Context context)
		{
			this.mContext = context;
		}

		@Override
		public void onClick(View v)
		{
			int viewId = v.getId();
			switch (viewId)
			{
			case R.id.comRate_selItemTV:
				popupMenu = new CustomPopupMenu(mContext);
				View viewInMenu = LayoutInflater.from(mContext).inflate(
						R.layout.layout_popup_menu_in_na, null);
				popupMenu = new CustomPopupMenu(mContext, 0.6f);
				popupMenu.init(getFragmentActivity(), viewInMenu);
				ListView listView = (ListView) viewInMenu
						.findViewById(R.id.popMenu_naLV);
				final String[] nameArray =
				{
						"主要膳食营养达标率", "矿物质达标率", "维生素达标率"
				};
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
						getFragmentActivity(),
						R.layout.layout_root_view_textview, nameArray);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						popupMenu.dismiss();
						// setupCharts inflates a fresh rate layout, so the label is set afterwards
						// through findViewById, which then finds the new selector.
						setupCharts(ctntSolutions.get(solutionIndex), position);
						((TextView) findViewById(R.id.comRate_selItemTV)).setText(nameArray[position]);
						chartIndex = position;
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
	 * 执行一页中单选按钮的选择事件
	 * 
	 */
	private class mCheckedChangeListener
		implements RadioGroup.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Without a solution (a failed request) no tab has anything to show.
			if (ctntSolutions.isEmpty())
			{
				return;
			}
			if (group == pairRes_titlesRG)
			{
				switch (checkedId)
				{
				case R.id.pairRes_comRateRB:
					// chartIndex restores the group last picked in the popup.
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
			else
			{
				Log.e("Illegal Arguments Error;", "RadioGroup is not target");
			}
		}
	}

	/**
	 * Builds the pie-chart tab. It replaces the content area, resets the selector to the first
	 * group and draws it; a later pick redraws only pieChartLL.
	 */
	private void setPopupMenu()
	{
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_nutrition_analysis, null);
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);
		final String[] nameArray =
		{
				"主要膳食营养", "矿物质", "维生素"
		};
		// Looked up through the activity, which finds it only because layoutView was added to the
		// content area just above.
		final TextView toSelectNameTV = (TextView) findViewById(R.id.nutAna_nutSelTV);
		toSelectNameTV.setText(nameArray[0]);
		final LinearLayout pieChartLL = (LinearLayout) layoutView
				.findViewById(R.id.nutAna_pieChartLL);
		toSelectNameTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				View viewInMenu = layoutInflater.inflate(
						R.layout.layout_popup_menu_in_na, null);
				popupMenu = new CustomPopupMenu(getFragmentActivity(), 0.6f);
				popupMenu.init(getFragmentActivity(), viewInMenu);
				ListView listView = (ListView) viewInMenu
						.findViewById(R.id.popMenu_naLV);
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
						getFragmentActivity(),
						R.layout.layout_root_view_textview, nameArray);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						toSelectNameTV.setText(((TextView) view).getText()
								.toString());
						popupMenu.dismiss();
						setPieChartInfo(pieChartLL, position);
					}
				});
				popupMenu.showPopupWindow(toSelectNameTV, 0, 0);
			}
		});
		setPieChartInfo(pieChartLL, 0);
	}

	/**
	 * For each recipe of the shown solution, computes the percent of the solution's total of each
	 * nutrient in the chosen group that comes from that recipe. The parameter shadows the
	 * chartIndex field: 0 uses findElements 0-3, 1 uses 4-11, and any other value uses 12-15.
	 */
	private void setPieChartInfo(LinearLayout linearView, int chartIndex)
	{
		linearView.removeAllViews();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartLayout1 = new RelativeLayout(this);
		BaseChartView chartView2 = null;
		// Keyed by recipe name, so two recipes with the same name keep only the later one's
		// values.
		Map<String, String[]> recipeMap = new HashMap<String, String[]>();
		Solution solution = ctntSolutions.get(solutionIndex);
		List<SolutionRecipe> recipeResult = solution.getRecipeResult();
		String labelArr[] = null;
		if (chartIndex == 0)
		{
			for (SolutionRecipe recipe : recipeResult)
			{
				String[] elementsValue = new String[4];
				for (int i = 3; i >= 0; i--)
				{
					double recipeElement = Double.parseDouble(BeanUtil
							.getProperty(recipe, API.findElements[i])
							.toString());
					double solutionElement = Double.parseDouble(BeanUtil
							.getProperty(solution, API.findElements[i])
							.toString());
					// A zero on either side yields "0" instead of dividing by zero. Otherwise, a
					// recipe with 12 of a nutrient in a solution totalling 40 gives 12 / 40 * 100
					// = 30, written as "30".
					if (recipeElement == 0 || solutionElement == 0)
					{
						elementsValue[i] = "0";
					}
					else
					{
						double computePercent = (recipeElement / solutionElement) * 100;
						elementsValue[i] = String.format("%.0f",
								computePercent);
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[4];
			for (int i = 0; i < 4; i++)
			{
				labelArr[i] = API.findElementsNames[i];
			}
		}
		else if (chartIndex == 1)
		{
			for (SolutionRecipe recipe : recipeResult)
			{
				String[] elementsValue = new String[8];
				// Index i - 4 maps findElements 4-11 onto slots 0-7, in line with the labels taken
				// from findElementsNames 4-11.
				for (int i = 11; i >= 4; i--)
				{
					double recipeElement = Double.parseDouble(BeanUtil
							.getProperty(recipe, API.findElements[i])
							.toString());
					double solutionElement = Double.parseDouble(BeanUtil
							.getProperty(solution, API.findElements[i])
							.toString());
					if (recipeElement == 0 || solutionElement == 0)
					{
						elementsValue[i - 4] = "0";
					}
					else
					{
						double computePercent = (recipeElement / solutionElement) * 100;
						elementsValue[i - 4] = String.format("%.0f",
								computePercent);
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[8];
			for (int i = 0; i < 8; i++)
			{
				labelArr[i] = API.findElementsNames[i + 4];
			}
		}
		else
		{
			for (SolutionRecipe recipe : recipeResult)
			{
				String[] elementsValue = new String[4];
				// Index i - 12 maps findElements 12-15 onto slots 0-3, in line with the labels
				// from findElementsNames 12-15.
				for (int i = 15; i >= 12; i--)
				{
					double recipeElement = Double.parseDouble(BeanUtil
							.getProperty(recipe, API.findElements[i])
							.toString());
					double solutionElement = Double.parseDouble(BeanUtil
							.getProperty(solution, API.findElements[i])
							.toString());
					if (recipeElement == 0 || solutionElement == 0)
					{
						elementsValue[i - 12] = "0";
					}
					else
					{
						double computePercent = (recipeElement / solutionElement) * 100;
						elementsValue[i - 12] = String.format("%.0f",
								computePercent);
					}
				}
				recipeMap.put(recipe.getRecipeName(), elementsValue);
			}
			labelArr = new String[4];
			for (int i = 0; i < 4; i++)
			{
				labelArr[i] = API.findElementsNames[i + 12];
			}
		}

		chartView2 = new ElementsPercentChartView(this, recipeMap, labelArr);
		chartLayout1.addView(chartView2, layoutParams);
		linearView.addView(chartLayout1);
	}

	/**
	 * 设置评估视图的显示内容
	 * 
	 * @param solution
	 */
	private void setEvaluation(Solution solution)
	{
		// Shows the evaluation and advice texts at solutionIndex; both lists come from the same
		// reply as the solutions.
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
	 * 设置达标率柱状图的显示内容
	 * 
	 * @param solution
	 */
	private void setupCharts(Solution solution, int position)
	{
		// Each entry becomes "target,actual": the user's reference value scaled by the meal share,
		// then the solution's value. A reference of 2000 at lunch (0.4) with 650 served gives
		// "800.000,650.000".
		String[] subValue = new String[API.findElements.length];
		for (int i = 0; i < API.findElements.length; i++)
		{
			Double standardValue = Double.parseDouble(BeanUtil.getProperty(
					userDris, API.findElements[i]).toString());
			Double actValue = Double.parseDouble(BeanUtil.getProperty(solution,
					API.findElements[i]).toString());
			// Locale.US keeps the decimal mark a period, so the comma joined here is the only one
			// and split(",") below yields exactly two parts.
			subValue[i] = String.format(Locale.US, "%.3f", standardValue * percent) + ","
					+ String.format(Locale.US, "%.3f", actValue);
		}
		View layoutView = layoutInflater.inflate(
				R.layout.fragment_complete_rate, null);
		pairRes_contentLL.removeAllViews();
		pairRes_contentLL.addView(layoutView);
		TextView comRate_selItemTV = (TextView) layoutView
				.findViewById(R.id.comRate_selItemTV);
		LinearLayout comRate_chartLL = (LinearLayout) layoutView
				.findViewById(R.id.comRate_chartLL);
		comRate_selItemTV.setOnClickListener(new mOnClickListener(
				getFragmentActivity()));
		BaseChartView chartView1 = null, chartView2 = null, chartView3 = null;
		if (subValue != null)
		{
			// API.findElements must keep this order: 0-3 main nutrients, 4-11 minerals, 12-15
			// vitamins. These ranges match LABLE_TEXT1/2/3 and mainRates/mineralRates/vitaminRates (4, 8 and 4 entries).
			// percentWithDouble is given the actual value first and the target second.
			for (int i = 0; i < 4; i++)
			{
				String[] values = subValue[i].split(",");
				if (values[1] != null)
				{
					// These rate arrays are fields, so after this call they hold the rates of the
					// solution drawn last.
					mainRates[i] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (int i = 4; i < 12; i++)
			{
				String[] values = subValue[i].split(",");
				if (values[1] != null)
				{
					mineralRates[i - 4] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}
			for (int i = 12; i < 16; i++)
			{
				String[] values = subValue[i].split(",");
				if (values[1] != null)
				{
					vitaminRates[i - 12] = NumberUtils.percentWithDouble(values[1],
							values[0]);
				}
			}

		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout chartLayout1 = new RelativeLayout(this);
		List<String> options = new ArrayList<String>();
		// position picks the bar chart: 0 main nutrients, 1 minerals, 2 vitamins. Any other value
		// leaves the chart area empty.
		switch (position)
		{
		case 0:
			options.clear();
			for (String temp : LABLE_TEXT1)
			{
				options.add(temp);
			}
			chartView1 = new SolutionBarChartView1(this, options, mainRates);
			chartLayout1.addView(chartView1, layoutParams);
			comRate_chartLL.addView(chartLayout1);
			break;
		case 1:
			options.clear();
			for (String temp : LABLE_TEXT2)
			{
				options.add(temp);
			}
			chartView2 = new SolutionBarChartView2(this, options, mineralRates);
			chartLayout1.addView(chartView2, layoutParams);
			comRate_chartLL.addView(chartLayout1);
			break;
		case 2:
			options.clear();
			for (String temp : LABLE_TEXT3)
			{
				options.add(temp);
			}
			chartView3 = new SolutionBarChartView3(this, options, vitaminRates);
			chartLayout1.addView(chartView3, layoutParams);
			comRate_chartLL.addView(chartLayout1);
			break;
		}
	}

	/**
	 * 设置方案中菜品列表的显示内容
	 * 
	 * @param index
	 */
	private void setupGridView(int index)
	{
		// Fills the recipe grid with the recipes of the solution at index. Tapping a recipe image
		// opens RecipeFragmentsActivity with that recipe's id as the "recipeID" extra.
		recipeBeanAdapter = new BeanAdapter<SolutionRecipe>(
				getFragmentActivity(), R.layout.layout_pair_result_in_gridview)
		{
			@Override
			public void bindView(View itemV, int pos, SolutionRecipe item)
			{
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resProIV),
						API.RECIPEIMAGEPATH_SMALL + item.getRecipeImage(),
						"default");
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resNameTV),
						item.getRecipeName());
				ViewUtil.bindView(
						itemV.findViewById(R.id.layoutPairRes_resNetTV),
						item.getWeight() + "(克)");
			}
		};
		recipeBeanAdapter.setOnInViewClickListener(
				R.id.layoutPairRes_resProIV,
				new BeanAdapter.InViewClickListener()
				{
					@Override
					public void OnClickListener(View view, View parentView,
							Integer position, Object values)
					{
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
		pairRes_recmndGV.setAdapter(recipeBeanAdapter);
	}

	/**
	 * 营养评估
	 * 
	 * @param strings
	 */
	private void nutrition(String... strings)
	{
		try
		{
			// Sends the evaluation request without cache while a dialog shows. strings must hold
			// meal, user id, recipe ids and recipe weights in that order.
			DhNet net = new DhNet(API.URL_RECIPE_EVALUATE);
			net.useCache(CachePolicy.POLICY_NOCACHE);
			net.addParam("foodTime", strings[0]);
			net.addParam("userID", strings[1]);
			net.addParam("recipeIdSet", strings[2]);
			net.addParam("recipeWeightSet", strings[3]);
			net.doGetInDialog(new NetTask(getFragmentActivity())
			{
				@Override
				public void onErray(Response response)
				{
					super.onErray(response);
					dialoger.showToastShort(getFragmentActivity(), "服务请求失败！");
				}

				@Override
				public void doInBackground(Response response)
				{
					super.doInBackground(response);
					// The three lists are parsed in doInBackground from the "data", "evaluation"
					// and "advice" keys. setEvaluation reads the last two at the same index as the
					// first.
					ctntSolutions = response.listFrom(Solution.class, "data");
					evaluationList = response.listFrom(String.class,
							"evaluation");
					adviceList = response.listFrom(String.class, "advice");
					// Code 100 hands the reply to doInUI, which acts only on that code.
					transfer(response, 100);
				}

				@Override
				public void doInUI(Response response, Integer what)
				{
					// A reply without a solution draws nothing.
					if (what == 100 && !ctntSolutions.isEmpty())
					{
						// solutionIndex is still 0 here, so the grid and the main-nutrient chart
						// show the same first solution.
						setupGridView(0);
						setupCharts(ctntSolutions.get(solutionIndex), 0);
					}
				}
			});
		}
		catch (Exception e)
		{
			// Errors while building or sending the request are only printed, and ctntSolutions
			// stays empty.
			e.printStackTrace();
		}
	}

	/**
	 * 换一组方案的事件响应
	 */
	private void changeSolution()
	{
		// Moves to the next solution and wraps to the first after the last; with three solutions
		// the index goes 0, 1, 2, 0. It then redraws the grid and the checked tab.
		if (solutionIndex < ctntSolutions.size() - 1)
		{
			solutionIndex++;
		}
		else
		{
			solutionIndex = 0;
		}
		setupGridView(solutionIndex);
		int curChkdBtnId = pairRes_titlesRG.getCheckedRadioButtonId();
		switch (curChkdBtnId)
		{
		case R.id.pairRes_comRateRB:
			// The rate tab is redrawn with the main-nutrient group (0), not chartIndex.
			setupCharts(ctntSolutions.get(solutionIndex), 0);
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

	private void save(Solution solution)
	{
		if (solution != null)
		{
			// The new id is one more than what getSolutionId returns, so 7 gives 8. The solution
			// is stamped with the picked date, user and meal.
			int solutionid = solutionBO.getSolutionId(db);
			solutionid++;
			solution.setSolutionId(solutionid);
			solution.setCreateTime(dateResult);
			solution.setUserid(selectedUserId);
			solution.setFastTime(selectedMeal);
			db.save(solution);
			List<SolutionRecipe> recipeList = solution.getRecipeResult();
			for (int j = 0; j < recipeList.size(); j++)
			{
				SolutionRecipe recipe = recipeList.get(j);
				// Each recipe is saved with the same id, which links it back to its solution.
				recipe.setSolutionId(solutionid);
				db.save(recipe);
			}
			Toast.makeText(getFragmentActivity(), "保存成功!", Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			// A null solution saves nothing and shows this notice instead.
			Toast.makeText(getFragmentActivity(), "没有选择方案",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns this activity, for use inside anonymous and inner classes, where a plain this would
	 * mean the inner object.
	 */
	private FragmentActivity getFragmentActivity()
	{
		return this;
	}

}
