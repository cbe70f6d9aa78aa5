/*
 * Lists the recipes recorded for one meal of one user on one date and shows them in a list, or
 * shows an empty-state prompt when there are none. The recipes come from a join of the local
 * solution and solutionrecipe tables. onCreateView inflates the layout, runs field and event
 * injection, and builds the adapter in initViews. It then loads rows through setUpListview, using
 * the date, user id and meal name held by the hosting SolutionHistoryActivity. setUpListview is
 * public and reuses recipeBeanAdapter, so initViews must have run before any later reload. A
 * tapped row opens RecipeFragmentsActivity, and the empty-state image opens
 * IntelligentPairActivity.
 */
package com.norvatec.nutrition.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.IntelligentPairActivity;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.activity.SolutionHistoryActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.vo.Recipe;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

/**
 * 历史营养素 每餐摄入营养
 * 
 */
public class HistoryFastFragment extends Fragment {
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	@Inject
	NutritionPerference perference;
	View fragmentView;
	@InjectView(id = R.id.history_list, inView = "fragmentView")
	ListView history_list_lv;
	@InjectView(id = R.id.no_recipe, inView = "fragmentView")
	ImageView no_recipe;
	@InjectView(id = R.id.foodBasketNothingTv, inView = "fragmentView")
	TextView foodBasketNothingTv;
	BeanAdapter<Recipe> recipeBeanAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentView = inflater.inflate(R.layout.fragment_history, container, false);
		// Injection has to follow the inflate because every @InjectView field is looked up inside
		// fragmentView; until then those fields are null.
		InjectUtil.inject(this);
		EventInjectUtil.inject(this);
		initViews();
		// The host must be a SolutionHistoryActivity, because getActivity2 casts to it and its
		// select_date, select_userid and fastTime fields drive the query.
		setUpListview(getActivity2().select_date, getActivity2().select_userid, getActivity2().fastTime);
		return fragmentView;
	}

	private void initViews() {
		recipeBeanAdapter = new BeanAdapter<Recipe>(getActivity(), R.layout.adpter_history_recipe_item) {
			@Override
			public void bindView(View itemV, int position, Recipe food) {
				// 图片
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_title_iv), API.RECIPEIMAGEPATH_SMALL + food.getFoodImage(), "default");
				// 标题
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_title_tv), food.getFoodNames());
				// Nutrients are shown with one decimal, so 12.345 becomes "12.3". Weight is shown
				// with none, so 150.6 becomes "151" and is shown as "151(克)". String.format uses
				// the default locale for the decimal mark.
				String carbohydrates = String.format("%.1f", food.getCarbohydrates());
				String protein = String.format("%.1f", food.getProtein());
				String fat = String.format("%.1f", food.getFat());
				String weight = String.format("%.0f", food.getWeight());
				// 碳水化合物
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_carbohydrates_tv), carbohydrates);
				// 蛋白质
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_protein_tv), protein);
				// 脂肪
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_fat_tv), fat);
				// 重量
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_weight_tv), weight + "(克)");
			}
		};
		// The click is bound to recipe_layout_rl inside each row, and jo is the Recipe that the
		// adapter bound to that row.
		recipeBeanAdapter.setOnInViewClickListener(R.id.recipe_layout_rl, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				Recipe recipe = (Recipe) jo;
				Intent it = new Intent();
				it.putExtra("recipeID", recipe.getRecipe_id());
				it.setClass(getActivity2(), RecipeFragmentsActivity.class);
				startActivity(it);
			}
		});

	}

	public void setUpListview(final String date, final String userid, final String fastTime) {
		// When the fragment is detached there is no activity, so the call returns without touching
		// the list.
		if (getActivity2() != null) {
			List<Recipe> recipeList = new ArrayList<Recipe>();
			// The column aliases must match the names read back with getColumnIndex below. The
			// three placeholders are createTime, fastTime and userid, which is why the arguments
			// are passed as date, fastTime, userid.
			String sql = "select solutionrecipe.recipeId as recipe_id,solutionrecipe.recipeName as foodNames,solutionrecipe.carbohydrates as carbohydrates,solutionrecipe.protein as protein,solutionrecipe.weight as weight,solutionrecipe.recipeImage as foodImage,solution.solutionType as type,solutionrecipe.fat as fat from solution,solutionrecipe where solution.solutionId = solutionrecipe.solutionId and solution.createTime =? and solution.fastTime = ? and solution.userid=? ";
			Cursor c = db.getDb().rawQuery(sql, new String[] { date, fastTime, userid });
			while (c.moveToNext()) {
				Recipe foodSet = new Recipe();
				foodSet.setRecipe_id(c.getString(c.getColumnIndex("recipe_id")));
				foodSet.setFoodNames(c.getString(c.getColumnIndex("foodNames")));
				foodSet.setCarbohydrates(c.getDouble(c.getColumnIndex("carbohydrates")));
				foodSet.setProtein(c.getDouble(c.getColumnIndex("protein")));
				foodSet.setFat(c.getDouble(c.getColumnIndex("fat")));
				foodSet.setWeight(c.getDouble(c.getColumnIndex("weight")));
				foodSet.setType(c.getString(c.getColumnIndex("type")));
				foodSet.setFoodImage(c.getString(c.getColumnIndex("foodImage")));
				recipeList.add(foodSet);
			}
			c.close();
			// Clearing before addAll replaces the rows from any earlier call instead of appending
			// to them.
			history_list_lv.setAdapter(recipeBeanAdapter);
			recipeBeanAdapter.clear();
			recipeBeanAdapter.addAll(recipeList);
			recipeBeanAdapter.notifyDataSetChanged();
			// When no rows matched, for example when nothing was saved for that meal on that date,
			// the list is hidden and the empty image and text lead the user to meal pairing.
			if (recipeBeanAdapter.getCount() == 0) {
				history_list_lv.setVisibility(View.GONE);
				no_recipe.setVisibility(View.VISIBLE);
				no_recipe.setImageResource(R.drawable.image_empty_list_72_grey);
				no_recipe.setClickable(true);
				no_recipe.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent jumpIntent = new Intent(getActivity2(), IntelligentPairActivity.class);
						startActivity(jumpIntent);
					}
				});
				foodBasketNothingTv.setVisibility(View.VISIBLE);
				foodBasketNothingTv.setText("还没记录呢！现在去配餐吧！");
				foodBasketNothingTv.setTextColor(getResources().getColor(R.color.darkgrey));
			} else {
				// This branch undoes an empty state left by an earlier call once a reload finds
				// rows.
				history_list_lv.setVisibility(View.VISIBLE);
				no_recipe.setVisibility(View.GONE);
				foodBasketNothingTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The result is null when the fragment is detached, which setUpListview checks; a host of any
	 * other class throws ClassCastException here.
	 */
	private SolutionHistoryActivity getActivity2() {
		return (SolutionHistoryActivity) getActivity();
	}
}
