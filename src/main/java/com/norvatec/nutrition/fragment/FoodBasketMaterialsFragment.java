/*
 * Lists the food-basket ingredients of the current group for the date and meal time selected in
 * the hosting FoodBasketActivity. setUpListview first totals, per recipe, the weights of '成品'
 * solutions in the local database. If there are none, it shows only the '原料' rows read by
 * getMetrialsRecipe. Otherwise getMaterialWeights sends the recipe ids and weights to the server
 * and merges the returned ingredients with those same local rows. foodBasketList is shared between
 * these steps; the list view and the empty-state image and text are switched after each load,
 * which also runs on the "refreshFoodBasketMaterials" event.
 */
package com.norvatec.nutrition.fragment;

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
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.FoodBasket;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.NumberUtils;
import com.norvatec.nutrition.util.StringUtils;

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
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

/**
 * 食物篮子界面 viewpager的原料相关的fragment
 * 
 */
public class FoodBasketMaterialsFragment extends Fragment {
	View fragmentView;
	// 显示数据列表的控件
	@InjectView(id = R.id.history_list, inView = "fragmentView")
	ListView history_list_lv;
	// 为空的时候显示的页面
	@InjectView(id = R.id.no_recipe, inView = "fragmentView")
	ImageView no_recipe;
	@InjectView(id = R.id.foodBasketNothingTv, inView = "fragmentView")
	TextView nothingTv;

	BeanAdapter<FoodBasket> recipeBeanAdapter;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;
	/**
	 * Rows of the current load; cleared at the start of each load and reassigned by the network
	 * callback, so it is not the same list object from one load to the next.
	 */
	List<FoodBasket> foodBasketList = new ArrayList<FoodBasket>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentView = inflater.inflate(R.layout.fragment_history, container,
				false);
		InjectUtil.inject(this);
		// Registers the @OnEvent method, so setUpListview can also be run through the event bus by
		// the "refreshFoodBasketMaterials" event with a date and a meal time.
		EventInjectUtil.inject(this);
		initViews();
		// The first load uses the selection held by the hosting activity, which must be a
		// FoodBasketActivity for the cast in getActivity2 to succeed.
		setUpListview(getActivity2().select_date, getActivity2().select_fast_time);
		return fragmentView;
	}

	private void initViews() {
		recipeBeanAdapter = new BeanAdapter<FoodBasket>(getActivity(),
				R.layout.adpter_food_basket_item) {
			@Override
			public void bindView(View itemV, int position,
					FoodBasket foodBasket) {
				ViewUtil.bindView(itemV.findViewById(R.id.materials_name_tv),
						foodBasket.getMaterialsname());
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_name_tv),
						foodBasket.getRecipeName());
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_type_tv),
						foodBasket.getRecipeType());
				// The weight is formatted by NumberUtils.doubleFormat and followed by the gram
				// unit.
				ViewUtil.bindView(
						itemV.findViewById(R.id.materials_weight_tv),
						NumberUtils.doubleFormat(foodBasket.getActweight())
								+ "(克)");
			}
		};
		history_list_lv.setAdapter(recipeBeanAdapter);
	}

	/**
	 * 查询数据 用ListView显示
	 * 
	 * @param date
	 * @param fasttime
	 */
	@OnEvent(name="refreshFoodBasketMaterials",onBefore = true, ui = true)
	public void setUpListview(String date, String fasttime) {
		// Skips the load when the fragment is not attached, for example when the refresh event
		// arrives after the activity is gone.
		if (getActivity2() != null) {
			foodBasketList.clear();
			recipeBeanAdapter.clear();
			String recipeId = "";
			String recipeWeight = "";
			// Sums the weights of finished ('成品') recipes per recipe id across every member of the
			// group for this date and meal time; two members with 100 g and 150 g of one recipe
			// give one row with weight 250.0.
			String sql = "select solutionrecipe.recipeId as recipe_id,sum(solutionrecipe.weight) as weight from solution,solutionrecipe,userdris where userdris.groupId = ? and solution.userid = userdris.userId and solution.solutionId = solutionrecipe.solutionId and solution.createTime =? and solution.fastTime =? and solution.solutionType='成品' group by solutionrecipe.recipeId";
			Cursor c = db.getDb().rawQuery(
					sql,
					new String[] { perference.groupId, date,
							fasttime });
			while (c.moveToNext()) {
				// Builds two parallel comma-separated strings with a trailing comma, matched by
				// position: rows (A, 250.0) and (B, 80.0) give recipeId "A,B," and recipeWeight
				// "250.0,80.0,".
				recipeId += c.getString(c.getColumnIndex("recipe_id")) + ",";
				recipeWeight += c.getDouble(c.getColumnIndex("weight")) + ",";
			}
			c.close();
			// 为空的处理
			if (StringUtils.isEmpty(recipeId) || StringUtils.isEmpty(recipeWeight)) {
				List<FoodBasket> recipeList = getMetrialsRecipe(date, fasttime);
				foodBasketList.addAll(recipeList);
				recipeBeanAdapter.addAll(foodBasketList);
				history_list_lv.setAdapter(recipeBeanAdapter);
				recipeBeanAdapter.notifyDataSetChanged();
				// Counted after adding, so the empty view appears only when the '原料' query also
				// returned nothing.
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
			} else {
				// The list is filled asynchronously; until the response arrives, the adapter stays
				// as cleared above.
				getMaterialWeights(recipeId, recipeWeight);
			}
		}
	}
	/**
	 * 根据配方ID 分量 查询需要的原料
	 * @param recipeId
	 * @param recipeWeight
	 */
	private void getMaterialWeights(String recipeId, String recipeWeight) {
		// Sends the two comma-separated strings as the "recipeid" and "weight" GET parameters and
		// bypasses the cache, so each load asks the server again.
		DhNet net = new DhNet();
		net.setUrl(API.URL_GETMATERIALS_WEIGHT);
		net.addParam("recipeid", recipeId);
		net.addParam("weight", recipeWeight);
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.doGet(new NetTask(getActivity()) {

			@Override
			public void onErray(Response response) {
				// On failure only a toast is shown; the list and the empty view are not touched
				// here.
				super.onErray(response);
				dialoger.showToastShort(getActivity(),
						"网络访问错误！");
			}

			@Override
			public void doInBackground(Response response) {
				super.doInBackground(response);
				try {
					// Parsing replaces foodBasketList; if it throws, the list keeps what it held
					// before, normally the one cleared in setUpListview.
					foodBasketList = response.listFromData(FoodBasket.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// Local '原料' rows are appended after the server's ingredients, using the
					// activity's selection at the time the response arrives rather than the
					// arguments given to setUpListview.
					List<FoodBasket> recipeList = getMetrialsRecipe(getActivity2().select_date, getActivity2().select_fast_time);
					foodBasketList.addAll(recipeList);
					// The empty view appears only when neither the server nor the local query
					// returned rows.
					if (foodBasketList.size() == 0) {
						history_list_lv.setVisibility(View.GONE);
						no_recipe.setVisibility(View.VISIBLE);
						no_recipe.setImageResource(R.drawable.solution_history_empty_baskter);
						nothingTv.setVisibility(View.VISIBLE);
						nothingTv.setText("篮子里空空的，快来选选吧！");
					} else {
						recipeBeanAdapter.addAll(foodBasketList);
						history_list_lv.setAdapter(recipeBeanAdapter);
						recipeBeanAdapter.notifyDataSetChanged();
						
						history_list_lv.setVisibility(View.VISIBLE);
						no_recipe.setVisibility(View.GONE);
						nothingTv.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception, including one from a null activity after detaching, is only
					// printed, and the list stays as it was.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 查询原材料 食物篮子中的原材料是类型是原材料才显示
	 * 
	 * @param date
	 * @param fastTime
	 * @return
	 */
	public List<FoodBasket> getMetrialsRecipe(String date, String fastTime) {
		List<FoodBasket> recipeList = new ArrayList<FoodBasket>();
		// Unlike the recipe query, rows are not grouped: each raw-material ('原料') entry of each
		// group member becomes its own item with its stored weight.
		String sql = "select solutionrecipe.recipeName as materialsname,solutionrecipe.weight as actweight,solutionrecipe.recipeImage as recipeImage,solution.solutionType as recipeType from solution,solutionrecipe,userdris where userdris.groupId = ? and solution.userid = userdris.userId and solution.solutionId = solutionrecipe.solutionId and solution.solutionType='原料' and solution.createTime = ? and solution.fastTime = ? ";
		Cursor c = db.getDb().rawQuery(
				sql,
				new String[] { perference.groupId, date,
						fastTime });
		while (c.moveToNext()) {
			FoodBasket foodSet = new FoodBasket();
			foodSet.setMaterialsname(c.getString(c
					.getColumnIndex("materialsname")));
			foodSet.setActweight(c.getDouble(c.getColumnIndex("actweight")));
			foodSet.setImagePath(c.getString(c.getColumnIndex("recipeImage")));
			foodSet.setRecipeType(c.getString(c.getColumnIndex("recipeType")));
			// Raw-material rows have no recipe, so the recipe column shows a fixed label instead.
			foodSet.setRecipeName("原料配餐");
			recipeList.add(foodSet);
		}

		c.close();
		// Returns an empty list, not null, when the query finds no rows.
		return recipeList;
	}

	private FoodBasketActivity getActivity2() {
		// Throws ClassCastException if hosted by another activity and returns null once detached,
		// which setUpListview checks before loading.
		return (FoodBasketActivity) getActivity();
	}
}
