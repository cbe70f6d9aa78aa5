/*
 * Shows the recipes the current group has collected in a grid, read from the local database by
 * perference.groupId. onCreateView inflates the layout, injects views and services, builds the
 * adapter in initViews and then fills it through setupCollectionList. setupCollectionList must
 * come after initViews because it uses the adapter. Tapping an item's picture opens the recipe
 * detail; tapping its delete icon asks for confirmation, removes the row from the database and
 * reloads the grid.
 */
package com.norvatec.nutrition.fragment;

import android.content.DialogInterface;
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
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.CollectionRecipe;
import com.norvatec.nutrition.perference.NutritionPerference;

import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.DialogCallBack;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

public class CollectionRecipeFragment extends Fragment {
	View fragmentView;
	@InjectView(id = R.id.collection_recipe_gv, inView = "fragmentView")
	GridView collection_recipe_gv;
	@InjectView(id = R.id.collectionRecipeEmptyIv, inView = "fragmentView")
	ImageView collectionRecipeEmptyIv;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;
	/**
	 * Created in initViews and null until then, so setupCollectionList cannot be called earlier.
	 */
	BeanAdapter<CollectionRecipe> collectionBeanAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_collection_recipe,
				container, false);
		// Must run after fragmentView is inflated, since the view fields are looked up inside it, and
		// before initViews, which uses the grid and the injected db.
		InjectUtil.inject(this);
		initViews();
		setupCollectionList();
		return fragmentView;
	}

	private void initViews() {
		collectionBeanAdapter = new BeanAdapter<CollectionRecipe>(getActivity(),
				R.layout.adapter_collection_recipe_item) {
			@Override
			public void bindView(View itemV, int position,
					final CollectionRecipe collection) {
				ImageView delIv = (ImageView) itemV
						.findViewById(R.id.searchRes_delIV);
				// Every collection item shows its delete icon, whose click handler is registered
				// below on the same view id.
				delIv.setVisibility(View.VISIBLE);
				// The picture URL is API.RECIPEIMAGEPATH_MIDDLE followed by the image name stored
				// with the collection.
				ViewUtil.bindView(itemV.findViewById(R.id.searchRes_picIV), API.RECIPEIMAGEPATH_MIDDLE+collection.getRecipeImage(),"default");
				View nameTv = itemV
						.findViewById(R.id.searchRes_nameTV);
				ViewUtil.bindView(nameTv, collection.getRecipeName());
			}
		};
		collectionBeanAdapter.setOnInViewClickListener(R.id.searchRes_picIV,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View itemV, View v, Integer po,
												Object jo) {
						// jo is the bean bound at the clicked position, so it can be cast back to
						// CollectionRecipe.
						CollectionRecipe collection = (CollectionRecipe) jo;
						Intent it = new Intent();
						// The recipe id travels under the "recipeID" key, the same key the basket
						// recipe list uses when it opens this activity.
						it.putExtra("recipeID", collection.getRecipeId());
						it.setClass(getActivity(), RecipeFragmentsActivity.class);
						startActivity(it);
					}
				});
		collectionBeanAdapter.setOnInViewClickListener(R.id.searchRes_delIV,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View itemV, View v,
							Integer po, Object jo) {
						final CollectionRecipe collection = (CollectionRecipe) jo;
						dialoger.showDialog(getActivity(), "提示",
								"确认要删除这个收藏吗", new DialogCallBack() {
									@Override
									public void onClick(int what) {
										// Only the positive button acts; any other button does
										// nothing here and leaves the collection untouched.
										switch (what) {
										case DialogInterface.BUTTON_POSITIVE:
											// The row is removed from the database first, so the
											// reload that follows no longer finds it.
											db.delete(collection);
											dialoger.showToastShort(
													getActivity(), "已经删除！");
											setupCollectionList();
											// setupCollectionList notifies only when rows remain,
											// so this extra call is what redraws the grid after
											// the last item is deleted and the adapter was merely
											// cleared.
											collectionBeanAdapter
													.notifyDataSetChanged();
											break;
										}
									}
								});
					}
				});
		collection_recipe_gv.setAdapter(collectionBeanAdapter);
	}

	public void setupCollectionList() {
		// Reads every collection of the current group; a null or empty result both lead to the
		// empty image being shown.
		List<CollectionRecipe> collectionList = db.queryList(
				CollectionRecipe.class, ":groupId = ? ", perference.groupId);
		// Clearing first keeps a reload from appending duplicates of the items already shown.
		collectionBeanAdapter.clear();
		if (collectionList != null && collectionList.size() > 0) {
			collectionRecipeEmptyIv.setVisibility(View.GONE);
			collectionBeanAdapter.addAll(collectionList);
			collectionBeanAdapter.notifyDataSetChanged();
		} else {
			collectionRecipeEmptyIv.setVisibility(View.VISIBLE);
		}
	}

}
