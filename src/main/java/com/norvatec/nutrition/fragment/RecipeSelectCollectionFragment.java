/*
 * Shows the recipes stored in the local collectionRecipe table as a grid and lets the user add
 * them to, or drop them from, a selection that the host activity keeps. onCreateView inflates the
 * layout, injects views and services, builds the adapter in initViews and then fills it in
 * setupCollectionList. That order is needed because setupCollectionList writes into the adapter
 * that initViews creates. Each cell asks the host, through the IRecipeSelect cast, whether its
 * recipe is selected, so the host must implement that interface; tapping a cell body opens the
 * recipe details screen.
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
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

public class RecipeSelectCollectionFragment extends Fragment {
	
	@InjectView(id = R.id.collection_recipe_gv, inView = "fragmentView")
	GridView collection_recipe_gv;
	
	/**
	 * Shown instead of the grid content when the query returns no rows.
	 */
	@InjectView(id = R.id.collectionRecipeEmptyIv, inView = "fragmentView")
	ImageView collectionRecipeEmptyIv;
	
	
	/**
	 * Set by InjectUtil.inject in onCreateView; null before that call.
	 */
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;

	View fragmentView;
	
	BeanAdapter<SelectRecipe> recipeBeanAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_recipe_select_collection, container, false);
		// Injection must run after fragmentView is inflated, because each @InjectView field is looked
		// up inside the view named "fragmentView". Until then collection_recipe_gv is unset.
		InjectUtil.inject(this);
		
		collection_recipe_gv.setVerticalScrollBarEnabled(false);
		initViews();
		setupCollectionList();
		
		return fragmentView;
	}
	
	private void initViews() {
		// The add or close icon is chosen from the host's selection each time a row is bound, so
		// recycled rows show the current state.
		recipeBeanAdapter = new BeanAdapter<SelectRecipe>(
				getActivity(),
				R.layout.adapter_materials_recipe_item) {
			@Override
			public void bindView(View itemV, int position,
					SelectRecipe recipe) {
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
		
		// Toggles the recipe in the host selection and swaps this row's icon at once, without
		// rebinding the grid: an unselected recipe gets addRecipe and the grey close icon, and a
		// second tap gets removeRecipe by id and the add icon.
		recipeBeanAdapter.setOnInViewClickListener(R.id.searchRes_addIV,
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
		
		// A tap anywhere on the cell container opens the detail activity, passing the recipe id as
		// the "recipeID" extra.
		recipeBeanAdapter.setOnInViewClickListener(R.id.searchRes_containerRL,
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
		collection_recipe_gv.setAdapter(recipeBeanAdapter);
		
	}
	
	/**
	 * Reloads the whole list from the database: each row of collectionRecipe becomes one
	 * SelectRecipe, the adapter is cleared and refilled, and the empty image is shown when no row
	 * came back. It is public so it can run again later, but initViews must have run first,
	 * because recipeBeanAdapter is created there.
	 */
	public void setupCollectionList() {
		List<SelectRecipe> recipeList = new ArrayList<SelectRecipe>();
		// The column aliases must match the names passed to getColumnIndex below; a mismatch gives
		// index -1.
		String sql = "select collectionRecipe.recipeId as recipe_id,collectionRecipe.recipeName as foodNames,collectionRecipe.craft as craft,collectionRecipe.flavor as flavor,collectionRecipe.recipeImage as foodImage from collectionRecipe ";

		Cursor c = db.getDb().rawQuery(sql, null);

		while (c.moveToNext()) {
			SelectRecipe foodSet = new SelectRecipe();
			foodSet.setRecipeid(c.getString(c.getColumnIndex("recipe_id")));
			foodSet.setRecipename(c.getString(c.getColumnIndex("foodNames")));
			foodSet.setCraft(c.getString(c.getColumnIndex("craft")));
			foodSet.setFlavor(c.getString(c.getColumnIndex("flavor")));
			foodSet.setImagepath(c.getString(c.getColumnIndex("foodImage")));
			recipeList.add(foodSet);
		}
		// Closed once every row has been copied into recipeList, before the adapter is touched.
		c.close();
		
		recipeBeanAdapter.clear();
		if (recipeList != null && recipeList.size() > 0) {
			collectionRecipeEmptyIv.setVisibility(View.GONE);
			recipeBeanAdapter.addAll(recipeList);
			recipeBeanAdapter.notifyDataSetChanged();
		}else {
			collectionRecipeEmptyIv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The host holds the selection: AddRecipeActivity or RecipeSelectActivity.
	 */
	private IRecipeSelect getActivity2() {
		// Throws ClassCastException if the host does not implement IRecipeSelect, and returns null
		// while the fragment has no activity.
		return ((IRecipeSelect) getActivity());
	}
}
