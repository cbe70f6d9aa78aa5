/*
 * Lists the recipes in one package, loaded over the network, and opens a recipe's detail screen
 * when its row is tapped. onCreateView inflates and injects the list view, then builds the list
 * only when the host PackageFragmentsActivity holds a package id. The list is backed by a
 * NetJSONAdapter that requests API.URL_GET_PACKAGE_RECIPE_LIST_BY_ID with that id and binds each
 * returned JSON object to one row.
 */
package com.norvatec.nutrition.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.PackageFragmentsActivity;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.api.API;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class PackageContentsFragment extends Fragment {
	View fragmentView;
	@InjectView(id = R.id.package_recipe_lv, inView = "fragmentView")
	ListView package_recipe_lv;
	NetJSONAdapter package_recipe_adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_package_recipe, container, false);
		InjectUtil.inject(this);
		// Without a package id no adapter is created, so no request is made and the list stays
		// empty.
		if (getActivity2().packageId != null) {
			initViews();
		}
		return fragmentView;
	}

	/** 初始化控件 */
	private void initViews() {
		package_recipe_adapter = new NetJSONAdapter(API.URL_GET_PACKAGE_RECIPE_LIST_BY_ID,getActivity2(),R.layout.adapter_package_recipe_item) {
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				// The row image address is the small recipe image base path joined with the item's
				// "imagepath" value.
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_image_iv), API.RECIPEIMAGEPATH_SMALL + JSONUtil.getString(joo, "imagepath"), "default");
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_title_tv), JSONUtil.getString(joo, "recipeName"));
			}
		};
		
		package_recipe_adapter.setOnInViewClickListener(R.id.recipe_layout_rl, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {
				JSONObject joo = (JSONObject) values;
				Intent it = new Intent();
				// The detail screen gets the id under the extra key "recipeID", read from the
				// item's "recipeId" field; the two spellings differ and each must match its own
				// side.
				it.putExtra("recipeID", JSONUtil.getString(joo, "recipeId"));
				it.setClass(getActivity(), RecipeFragmentsActivity.class);
				startActivity(it);
			}
		});
		
		// Cache policy and the packageId parameter are set before refresh() is called, so whatever
		// load refresh starts already has both.
		package_recipe_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);// 设置缓存策略
		package_recipe_adapter.addparam("packageId", getActivity2().packageId);
		package_recipe_adapter.refresh();
		
		package_recipe_lv.setAdapter(package_recipe_adapter);
	}
	
	/**
	 * Casts the host activity; a host of another type throws ClassCastException.
	 */
	private PackageFragmentsActivity getActivity2() {
		return (PackageFragmentsActivity) getActivity();
	}
}
