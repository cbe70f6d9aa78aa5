/*
 * Lists the recipes found in the local solutionrecipe table, one grid cell per distinct recipe id,
 * and lets the user toggle each one in the host activity's selection. It inflates the same layout
 * as the collection screen, so its view ids are that screen's ids. onCreateView inflates the
 * layout, injects, builds the adapter in initViews and then loads the data in setUpListview.
 * setUpListview is also an event handler, so it can reload the grid later. The selection itself
 * lives in the host, reached through the IRecipeSelect cast.
 */
package com.norvatec.nutrition.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.IRecipeSelect;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.vo.SelectRecipe;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.ann.OnEvent;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

public class RecipeSelectHistoryFragment extends Fragment {

	/**
	 * Created in initViews; setUpListview dereferences it, so a load must not happen before
	 * initViews.
	 */
	BeanAdapter<SelectRecipe> history_recipe_adapter = null;
	@InjectView(id = R.id.collection_recipe_gv, inView = "fragmentView")
	GridView history_list_lv;

	/**
	 * Shown in place of the grid when the query returns nothing.
	 */
	@InjectView(id = R.id.collectionRecipeEmptyIv, inView = "fragmentView")
	ImageView no_recipe;

	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;

	View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentView = inflater.inflate(R.layout.fragment_recipe_select_collection, container, false);
		// After this call history_list_lv and no_recipe are set; before it they are null.
		InjectUtil.inject(this);
		
		history_list_lv.setVerticalScrollBarEnabled(false);
		initViews();
		setUpListview();
		return fragmentView;
	}

	private void initViews() {
		// Row icons reflect the host's current selection each time a row is bound.
		history_recipe_adapter = new BeanAdapter<SelectRecipe>(
				getActivity(), R.layout.adapter_materials_recipe_item) {
			@Override
			public void bindView(View itemV, int position, SelectRecipe recipe) {
				ViewUtil.bindView(itemV.findViewById(R.id.searchRes_picIV),
						API.RECIPEIMAGEPATH_BIG+ recipe.getImagepath(), "default");
				ViewUtil.bindView(itemV.findViewById(R.id.searchRes_nameTV),
						recipe.getRecipename());
				ViewUtil.bindView(itemV.findViewById(R.id.searchRes_tagTV),
						recipe.getTagname());
				
				if(getActivity2().isContains(recipe.getRecipeid())){
					ViewUtil.bindView(itemV.findViewById(R.id.searchRes_addIV),
							getResources().getDrawable(R.drawable.image_close_64_grey));
				}else {
					ViewUtil.bindView(itemV.findViewById(R.id.searchRes_addIV),
							getResources().getDrawable(R.drawable.image_add_48));
				}
			}
			
		};
		// Adds or removes the recipe in the host by id and swaps this row's icon straight away:
		// grey close icon after addRecipe, add icon after removeRecipe.
		history_recipe_adapter.setOnInViewClickListener(R.id.searchRes_addIV,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						SelectRecipe recipe = ((SelectRecipe) values);
						
						if (!getActivity2().isContains(recipe.getRecipeid())) {
							getActivity2().addRecipe(recipe);
							ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV),
									getResources().getDrawable(R.drawable.image_close_64_grey));
						} else {
							getActivity2().removeRecipe(recipe.getRecipeid());
							ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV),
									getResources().getDrawable(R.drawable.image_add_48));
						}
					}
				});
		
		// Opens the detail activity for the tapped recipe, with its id in the "recipeID" extra.
		history_recipe_adapter.setOnInViewClickListener(R.id.searchRes_containerRL,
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

		history_list_lv.setAdapter(history_recipe_adapter);
	}

	/**
	 * Also the handler of the framework event named setUpBreakFastListview, so it can be triggered
	 * from outside onCreateView. The host check below makes it return quietly when no activity is
	 * attached.
	 */
	@OnEvent(name = "setUpBreakFastListview", onBefore = true, ui = true)
	public void setUpListview() {
		if (getActivity2() == null)
			return;

		List<SelectRecipe> recipeList = new ArrayList<SelectRecipe>();
		// Groups the rows by recipeId and counts them: a recipe stored in three solutionrecipe
		// rows gives one cell with usercount "3". The aliases must match the getColumnIndex names
		// below.
		String sql = "select solutionrecipe.recipeId as recipe_id,solutionrecipe.recipeName as foodNames,solutionrecipe.recipeImage as foodImage,count(solutionrecipe.recipeId) as usercount from solutionrecipe group by solutionrecipe.recipeId";

		Cursor c = db.getDb().rawQuery(sql, null);

		while (c.moveToNext()) {
			SelectRecipe foodSet = new SelectRecipe();
			foodSet.setRecipeid(c.getString(c.getColumnIndex("recipe_id")));
			foodSet.setRecipename(c.getString(c.getColumnIndex("foodNames")));
			foodSet.setImagepath(c.getString(c.getColumnIndex("foodImage")));
			// The count is read and stored as a string.
			foodSet.setUsecount(c.getString(c.getColumnIndex("usercount")));
			recipeList.add(foodSet);
		}
		c.close();

		// The adapter is attached again before refilling. clear followed by addAll replaces the
		// old list completely rather than appending to it.
		history_list_lv.setAdapter(history_recipe_adapter);
		history_recipe_adapter.clear();
		history_recipe_adapter.addAll(recipeList);
		history_recipe_adapter.notifyDataSetChanged();

		// Decided from the adapter count after refilling: zero hides the grid and shows no_recipe,
		// any other count does the reverse. A later non-empty reload therefore brings the grid
		// back.
		if (history_recipe_adapter.getCount() == 0) {
			history_list_lv.setVisibility(View.GONE);
			no_recipe.setVisibility(View.VISIBLE);
		} else {
			history_list_lv.setVisibility(View.VISIBLE);
			no_recipe.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The host holds the selection: AddRecipeActivity or RecipeSelectActivity.
	 */
	private IRecipeSelect getActivity2() {
		// Throws ClassCastException if the host does not implement IRecipeSelect; the null check
		// above relies on the cast of null giving null.
		return ((IRecipeSelect) getActivity());
	}
}
