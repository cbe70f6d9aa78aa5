/*
 * Shows a grid of food estimate types loaded from the server; each cell shows an image and a name
 * taken from one JSON object. Tapping a cell's image opens RecipeEstimateDetailActivity with that
 * item's foodTypeId as an extra. Views and services are filled in by field annotations before
 * onCreate uses them, and the title bar's back button is wired by name to toBack.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

/**
 * 食物计量方式
 */
public class RecipeEstimateActivity extends BaseActivity {

	@InjectView(id=R.id.titlebarTitleTv)
	TextView titlebarTv;

	@InjectView(click="toBack",id=R.id.titlebarBackbtnIv)
	View titlebarBackbtnIv;

	@Inject
	NutritionPerference perference;

	@InjectView(id=R.id.estimate_unit_gv)
	GridView estimate_unit_gv;

	@Inject
	IDialog dialoger;
	/**
	 * Set up in initView; it both fetches the list and renders it into the grid.
	 */
	NetJSONAdapter estimateUnitJsonAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_estimate);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		
		titlebarTv.setText("食物计量方式");
		initView();
	}
	
	private void initView() {
		// The adapter is given the endpoint and the item layout, and calls bindView once per row
		// with that row's JSONObject.
		estimateUnitJsonAdapter=new NetJSONAdapter(API.URL_GET_FOODESTIMATE_TYPES, this, R.layout.adapter_estimate_unit_item) {
			
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				// The image path from the server is relative, so API.ROOT is prefixed; "default"
				// is passed along with the URL.
				ViewUtil.bindView(itemV.findViewById(R.id.estimate_unit_iv), API.ROOT+JSONUtil.getString(joo, "imagepath")
						, "default");
				ViewUtil.bindView(itemV.findViewById(R.id.estimate_unit_tv), 
						JSONUtil.getString(joo, "typeName"));
			}
		};
		// Only the image view inside a cell reacts to clicks, not the whole cell.
		estimateUnitJsonAdapter.setOnInViewClickListener(R.id.estimate_unit_iv, new BeanAdapter.InViewClickListener() {
			
			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				// The row object arrives as a plain Object and is cast back to the JSONObject the
				// adapter bound.
				JSONObject joo=(JSONObject) jo;
				Intent intent=new Intent(getActivity(), RecipeEstimateDetailActivity.class);
				intent.putExtra("foodTypeId", JSONUtil.getString(joo, "foodTypeId"));
				startActivity(intent);
			}
		});
		// The cache policy is set before refresh() starts loading.
		estimateUnitJsonAdapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		estimateUnitJsonAdapter.refresh();
		// The adapter is attached after refresh() is called.
		estimate_unit_gv.setAdapter(estimateUnitJsonAdapter);
	}
	
	/**
	 * Named in the click attribute of titlebarBackbtnIv's annotation, so it must stay public and
	 * take a View.
	 */
	public void toBack(View view) {
		this.finish();
	}
	
	public Activity getActivity() {
		return this;
	}

}
