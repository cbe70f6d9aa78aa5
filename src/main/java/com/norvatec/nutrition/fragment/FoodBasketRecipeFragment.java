/*
 * Lists the finished ('成品') recipes in the current group's food basket for the date and meal time
 * selected in FoodBasketActivity. Each recipe gets one row, with the members' names joined and
 * their weights summed. onCreateView injects views and services, registers setUpListview for the
 * "refreshFoodBasketRecipe" event, builds the adapter and loads the first selection. Each load
 * replaces the adapter's contents and switches between the list and the empty-state image and
 * text.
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
import com.norvatec.nutrition.activity.FoodBasketActivity;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.vo.Recipe;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.eventbus.ann.OnEvent;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

/**
 * 食物篮子界面 viewpager的成品相关的fragment
 * 
 */
public class FoodBasketRecipeFragment extends Fragment {
	View fragmentView;
	// 显示数据列表的控件
	@InjectView(id = R.id.history_list, inView = "fragmentView")
	ListView history_list_lv;
	// 数据为空的显示页面
	@InjectView(id = R.id.no_recipe, inView = "fragmentView")
	ImageView no_recipe;
	@InjectView(id = R.id.foodBasketNothingTv, inView = "fragmentView")
	TextView nothingTv;

	/**
	 * Attached to the ListView in setUpListview rather than in initViews, so the list has no
	 * adapter until the first load.
	 */
	BeanAdapter<Recipe> recipeBeanAdapter;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentView = inflater.inflate(R.layout.fragment_history, container,
				false);
		InjectUtil.inject(this);
		EventInjectUtil.inject(this);
		initViews();
		// The initial selection comes from the hosting activity; later loads arrive through the
		// event with their own date and meal time.
		setUpListview(getActivity2().select_date, getActivity2().select_fast_time);
		return fragmentView;
	}

	private void initViews() {
		recipeBeanAdapter = new BeanAdapter<Recipe>(getActivity(),
				R.layout.adapter_basket_recipe_item) {
			@Override
			public void bindView(View itemV, int position, Recipe food) {
				// Images use the small-size path prefix, while the collection grid uses the middle
				// size.
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_title_iv),
						API.RECIPEIMAGEPATH_SMALL + food.getFoodImage(),
						"default");
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_title_tv),
						food.getFoodNames());
				ViewUtil.bindView(itemV.findViewById(R.id.user_object_tv),
						food.getUserName());
				ViewUtil.bindView(
						itemV.findViewById(R.id.recipe_weight_tv),
						food.getWeight() + "(克)");
			}
		};

		// Tapping a row opens the recipe detail, which reads the id under "recipeID".
		recipeBeanAdapter.setOnInViewClickListener(R.id.recipe_layout_rl,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View itemV, View v, Integer po,
												Object jo) {
						Recipe recipe = (Recipe) jo;
						Intent it = new Intent();
						it.putExtra("recipeID", recipe.getRecipe_id());
						it.setClass(getActivity2(), RecipeFragmentsActivity.class);
						startActivity(it);
					}
				});
	}

	/**
	 * 查询数据 按配方汇总 用ListView显示
	 * @param date
	 * @param fastTime
	 */
	@OnEvent(name = "refreshFoodBasketRecipe", onBefore = true, ui = true)
	public void setUpListview(String date, String fastTime) {
		// getActivity2 is null once the fragment is detached, which can happen when the event
		// fires late; the load is then skipped.
		if (getActivity2() != null) {
			List<Recipe> recipeList = new ArrayList<Recipe>();
			// Groups by recipe id: members A and B each planning 100 g of the same recipe give one
			// row with weight 200.0 and userName "A,B", since SQLite's group_concat joins with
			// commas.
			String sql = "select solutionrecipe.recipeId as recipe_id,solutionrecipe.recipeName as foodNames,solutionrecipe.recipeImage as foodImage,group_concat(userdris.userName) as userName, sum(solutionrecipe.weight) as weight from solution,solutionrecipe,userdris where userdris.groupId = ? and solution.userid = userdris.userId and solution.solutionId = solutionrecipe.solutionId and solution.createTime =? and solution.fastTime = ? and solution.solutionType='成品' group by solutionrecipe.recipeId order by userdris.userId";
			Cursor c = db.getDb().rawQuery(
					sql,
					new String[] { perference.groupId, date,
							fastTime });
			while (c.moveToNext()) {
				Recipe foodSet = new Recipe();
				foodSet.setRecipe_id(c.getString(c.getColumnIndex("recipe_id")));
				foodSet.setFoodNames(c.getString(c.getColumnIndex("foodNames")));
				foodSet.setWeight(c.getDouble(c.getColumnIndex("weight")));
				foodSet.setFoodImage(c.getString(c.getColumnIndex("foodImage")));
				foodSet.setUserName(c.getString(c.getColumnIndex("userName")));
				recipeList.add(foodSet);
			}
			c.close();
			// Clearing before adding means a repeated event replaces the rows instead of appending
			// to them.
			history_list_lv.setAdapter(recipeBeanAdapter);
			recipeBeanAdapter.clear();
			recipeBeanAdapter.addAll(recipeList);
			recipeBeanAdapter.notifyDataSetChanged();
			// The empty image and text appear only when the query returned no rows.
			if (recipeBeanAdapter.getCount() == 0) {
				history_list_lv.setVisibility(View.GONE);
				no_recipe.setVisibility(View.VISIBLE);
				no_recipe.setImageResource(R.drawable.solution_history_empty_baskter);
				nothingTv.setVisibility(View.VISIBLE);
				nothingTv.setText("篮子里空空的，快来选选吧！");
			} else {
				history_list_lv.setVisibility(View.VISIBLE);
				no_recipe.setVisibility(View.GONE);
				nothingTv.setVisibility(View.GONE);
			}

		}
	}

	private FoodBasketActivity getActivity2() {
		// The cast fails if the host is not a FoodBasketActivity; returns null when detached.
		return (FoodBasketActivity) getActivity();
	}
}
