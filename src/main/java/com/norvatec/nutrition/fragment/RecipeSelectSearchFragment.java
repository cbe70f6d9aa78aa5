/*
 * Lets the user build a list of materials, search the server for recipes that use them, and add
 * the recipes it finds to the host's selection. The top grid holds material tags and, once
 * onCreateView has run, ends with a "+" tag; tapping that tag toggles a sliding menu built by
 * MaterilasSlideMenuView, and setupTags inserts materials just before it. toRecipeSearch joins the
 * tag ids into a materialIds parameter and reloads the result grid, a NetBeanAdapter fed from
 * API.URL_GET_RECIPE_BY_MATERILAS that pages through pull-to-refresh. Each result keeps its own
 * selected flag, and the host must be a RecipeSelectActivity.
 */
package com.norvatec.nutrition.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.activity.RecipeSelectActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.MaterilasSlideMenuView;
import com.norvatec.nutrition.view.PullToRefreshView;
import com.norvatec.nutrition.vo.MaterialsTag;
import com.norvatec.nutrition.vo.SelectRecipe;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Date;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.adapter.NetBeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

public class RecipeSelectSearchFragment extends Fragment {

	/**
	 * Tag grid: the chosen materials followed by the trailing "+" tag.
	 */
	@InjectView(id = R.id.select_material_gv, inView = "fragmentView")
	GridView select_material_gv;
	
	/**
	 * Taps call toClear(View), which the injector finds by the name given in click.
	 */
	@InjectView(id = R.id.recipe_clear_tv, click="toClear", inView = "fragmentView")
	View recipe_clear_tv;
	
	/**
	 * Taps call toRecipeSearch(View) by name.
	 */
	@InjectView(id = R.id.recipe_search_tv, click="toRecipeSearch", inView = "fragmentView")
	View recipe_search_tv;
	
	@InjectView(id = R.id.search_result_gv, inView = "fragmentView")
	GridView search_result_gv;

	@InjectView(id = R.id.recipeEmptyIv, inView = "fragmentView")
	ImageView recipeEmptyIv;
	
	/**
	 * Wraps the result grid: pulling the footer asks the adapter for the next page, and pulling
	 * the header refreshes it.
	 */
	@InjectView(id = R.id.recipe_refresh_view, inView = "fragmentView")
	PullToRefreshView recipe_refresh_view;

	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;

	View fragmentView;
	/**
	 * Set in onCreateView from drawer.initSlidingMenu(); toShowSlideMenu dereferences it.
	 */
	SlidingMenu side_drawer;
	MaterilasSlideMenuView drawer;

	BeanAdapter<MaterialsTag> materialsBeanAdapter;

	NetBeanAdapter search_recipe_result_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_recipe_search, container, false);
		InjectUtil.inject(this);
		
		
		select_material_gv.setVerticalScrollBarEnabled(false);
		search_result_gv.setVerticalScrollBarEnabled(false);
		// The tag adapter must exist before appendPlusTag adds to it, and the drawer is created
		// last, once both adapters and the "+" tag exist.
		initSearchTagViews();
		initRecipeView();
		appendPlusTag();
		drawer = new MaterilasSlideMenuView(this);
		side_drawer = drawer.initSlidingMenu();
		return fragmentView;
	}

	private void initSearchTagViews() {
		materialsBeanAdapter = new BeanAdapter<MaterialsTag>(
				getActivity(), R.layout.adapter_materials_item) {
			@Override
			public void bindView(View itemV, int position, MaterialsTag tag) {
				ViewUtil.bindView(itemV.findViewById(R.id.materials_item_tv),
						tag.getMaterialName());
			}
		};
		
		materialsBeanAdapter.setOnInViewClickListener(R.id.materials_item_tv,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						MaterialsTag tag = ((MaterialsTag) values);
						
						// "999999999" marks the trailing "+" tag added by appendPlusTag.
						// Only that tag reacts to taps here; real material tags do nothing.
						if (tag.getMaterialId().equals("999999999")) {
							toShowSlideMenu();
						} 
					}
				});
		select_material_gv.setAdapter(materialsBeanAdapter);
	}
	
	/**
	 * Adds the "+" tag at the end and redraws. The other methods rely on it staying last:
	 * setupTags inserts at count - 1, and toRecipeSearch skips the last item.
	 */
	public void appendPlusTag() {
		// trailing "+" tag that opens the material menu
		MaterialsTag tag = new MaterialsTag();
		tag.setMaterialId("999999999");
		tag.setMaterialName("+");
		materialsBeanAdapter.add(tag);
		materialsBeanAdapter.notifyDataSetChanged();
	}

	private void initRecipeView() {
		// Requests go to API.URL_GET_RECIPE_BY_MATERILAS with the parameters set through addparam;
		// bindView casts each item to SelectRecipe.
		search_recipe_result_adapter = new NetBeanAdapter(
				SelectRecipe.class, API.URL_GET_RECIPE_BY_MATERILAS,
				getActivity(), R.layout.adapter_materials_recipe_item) {

			@Override
			public void bindView(View itemV, int position, Object item) {
				SelectRecipe recipe = (SelectRecipe) item;
				ViewUtil.bindView(itemV.findViewById(R.id.searchRes_picIV),
						API.RECIPEIMAGEPATH_MIDDLE+ recipe.getImagepath(), "default");
				ViewUtil.bindView(itemV.findViewById(R.id.searchRes_nameTV),
						recipe.getRecipename());
				// The icon follows the recipe's own select flag, not a lookup in the host's list.
				if (recipe.isSelect()) {
					ViewUtil.bindView(itemV.findViewById(R.id.searchRes_addIV),
							getResources().getDrawable(R.drawable.image_close_64_grey));
				} else {
					ViewUtil.bindView(itemV.findViewById(R.id.searchRes_addIV),
							getResources().getDrawable(R.drawable.image_add_48));
				}
			}
		};

		// Flips the flag, the icon and the host selection together: a fresh result gets select
		// true, the grey close icon and addRecipe, and a second tap reverses all three. Here
		// removeRecipe takes the whole object, not an id.
		search_recipe_result_adapter.setOnInViewClickListener(R.id.searchRes_addIV,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						SelectRecipe recipe = ((SelectRecipe) values);
						if (recipe.isSelect()) {
							ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV),
									getResources().getDrawable(R.drawable.image_add_48));
							recipe.setSelect(false);
							getActivity2().removeRecipe(recipe);
						}else{
							ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV),
									getResources().getDrawable(R.drawable.image_close_64_grey));
							recipe.setSelect(true);
							getActivity2().addRecipe(recipe);
						}
						
					}
				});

		
		// Opens the detail activity with the recipe id in the "recipeID" extra.
		search_recipe_result_adapter.setOnInViewClickListener(R.id.searchRes_containerRL,
				new BeanAdapter.InViewClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						SelectRecipe recipe = ((SelectRecipe) values);
						Intent it = new Intent();
						it.putExtra("recipeID", recipe.getRecipeid());
						it.setClass(getActivity(), RecipeFragmentsActivity.class);
						startActivity(it);

					}
				});

		// Visibility changes only on a successful response: a non-empty adapter shows the grid,
		// and an empty one shows recipeEmptyIv. A failed load leaves both as they were.
		search_recipe_result_adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				if (response.isSuccess()) {
					if (search_recipe_result_adapter.getCount() > 0) {
						recipeEmptyIv.setVisibility(View.GONE);
						search_result_gv.setVisibility(View.VISIBLE);
					} else {
						recipeEmptyIv.setVisibility(View.VISIBLE);
						search_result_gv.setVisibility(View.GONE);
					}
				}
			}
		});
		
		search_recipe_result_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		search_result_gv.setAdapter(search_recipe_result_adapter);
		
		recipe_refresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The next page is requested 1000 ms after the pull, and the footer is then marked
				// complete.
				recipe_refresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						search_recipe_result_adapter.showNext();
						recipe_refresh_view.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});

		recipe_refresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				recipe_refresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						search_recipe_result_adapter.refresh();
						// The header text is the fixed prefix followed by the current time,
						// formatted in the device locale.
						recipe_refresh_view.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
					}
				}, 1000);
			}
		});
	}
	
	/**
	 * Starts a new search, dropping old results and parameters first so an earlier materialIds is
	 * not sent again. With at least one real tag the ids are joined with a trailing comma (tags
	 * 12, 34 and "+" give "12,34,") and refresh loads the results. With only the "+" tag nothing
	 * is requested and the empty image is shown.
	 */
	public void toRecipeSearch(View view) {
		search_recipe_result_adapter.clear();
		search_recipe_result_adapter.cleanParams();
		
		if (materialsBeanAdapter.getCount() > 1) {
			String selectMaterialsId = "";
			// the last item is the "+" tag, so it is skipped
			for (int i = 0; i < materialsBeanAdapter.getCount() - 1; i++) {
				MaterialsTag tag = materialsBeanAdapter.getItem(i);
				selectMaterialsId += tag.getMaterialId() + ",";
			}
			search_recipe_result_adapter.addparam("materialIds",
					selectMaterialsId);
			search_recipe_result_adapter.refresh();
		} else {
			recipeEmptyIv.setVisibility(View.VISIBLE);
			search_result_gv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Puts a material chosen in the side menu before the "+" tag; true when it is there already.
	 */
	public boolean setupTags(String materilId, String materilName) {
		// Linear scan by id; a duplicate leaves the list unchanged and returns true.
		for (MaterialsTag tag : materialsBeanAdapter.getValues()) {
			if (tag.getMaterialId().equals(materilId)) {
				return true;
			}
		}
		MaterialsTag tag = new MaterialsTag();
		tag.setMaterialId(materilId);
		tag.setMaterialName(materilName);
		// Inserts at count - 1, just before the "+" tag, so [A, +] becomes [A, B, +]. The "+" tag
		// must already be present, so the list holds at least one item.
		materialsBeanAdapter.getValues().add(materialsBeanAdapter.getCount() - 1, tag);
		materialsBeanAdapter.notifyDataSetChanged();
		return false;
	}

	/**
	 * Removes every tag, then puts the "+" tag back so the list again ends with it; results
	 * already shown stay as they are.
	 */
	public void toClear(View view) {
		materialsBeanAdapter.clear();
		appendPlusTag();
	}

	private RecipeSelectActivity getActivity2() {
		// Throws ClassCastException unless the host is a RecipeSelectActivity.
		return ((RecipeSelectActivity) getActivity());
	}
	
	public void toShowSlideMenu(){
		// Closes the drawer if it is open and opens it otherwise. side_drawer is only set in
		// onCreateView, so this must not be called before then.
		if(side_drawer.isMenuShowing())side_drawer.showContent();
		else side_drawer.showMenu();
	}

}
