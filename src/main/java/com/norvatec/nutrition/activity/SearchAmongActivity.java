/*
 * Shows a grid of recipes fetched from the recipe endpoint, filtered by the "tags" extra and the
 * optional "type" extra, with pull-down refresh and pull-up paging. initView builds the
 * NetJSONAdapter, sets its request parameters and starts the first load. The pull listeners set up
 * in onCreate then call refresh and showNext on that same adapter. Tapping an item opens the
 * recipe detail screen with that item's id.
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
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.PullToRefreshView;

import java.util.Date;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class SearchAmongActivity extends BaseActivity {

	/**
	 * Shared by initView and both pull listeners, which read and reset its paging state (page
	 * number, loading flag).
	 */
	NetJSONAdapter recipes_grid_adapter;
	@InjectView(id = R.id.search_recipe_gv)
	GridView search_recipe_gv;
	@InjectView(id = R.id.main_pull_refresh_view)
	PullToRefreshView mPullToRefreshView;
	@InjectView(click = "toBack", id = R.id.layoutWithBackBtnBackIv)
	View back;
	@InjectExtra(name = "tags")
	String tags;
	@InjectExtra(name = "type")
	String type;
	@InjectView(id = R.id.layoutWithBackBtnTitleTv)
	TextView title;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_among);

		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		// The tag text doubles as the screen title.
		title.setText(tags);
		// Assigns recipes_grid_adapter, which the delayed runnables below dereference.
		initView();
		// 加载更多操作
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					public void onFooterRefresh(PullToRefreshView view) {
						// postDelayed on a View runs the runnable one second later on the UI
						// thread.
						mPullToRefreshView.postDelayed(new Runnable() {
							public void run() {
								// Clears the adapter's loading flag, then asks for the next page;
								// the footer is closed in the same step rather than when the data
								// arrives.
								recipes_grid_adapter.isLoading = false;
								recipes_grid_adapter.showNext();
								mPullToRefreshView.onFooterRefreshComplete();
							}
						}, 1000);
					}
				});
		// 刷新操作
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					public void onHeaderRefresh(PullToRefreshView view) {
						mPullToRefreshView.postDelayed(new Runnable() {
							public void run() {
								recipes_grid_adapter.refresh();
								// The header caption shows the local time of this refresh.
								mPullToRefreshView.onHeaderRefreshComplete("更新于:"
										+ new Date().toLocaleString());
							}
						}, 1000);
					}
				});
	}

	private void initView() {

		/**
		 * 初始化模板
		 */
		recipes_grid_adapter = new NetJSONAdapter(API.URL_GET_RECIPES, this,
				R.layout.adapter_search_recipe_item) {

			@Override
			public void bindView(View itemV, int position, JSONObject joo) {

				ViewUtil.bindView(itemV.findViewById(R.id.recipe_pic),
						API.RECIPEIMAGEPATH_MIDDLE
								+ JSONUtil.getString(joo, "imagepath"),
						"default");
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_title),
						JSONUtil.getString(joo, "recipeName"));
				ViewUtil.bindView(itemV.findViewById(R.id.recipe_graft),
						JSONUtil.getString(joo, "craft"));

			}
		};
		// Clicks on an item's container layout receive that row's JSONObject as values.
		recipes_grid_adapter.setOnInViewClickListener(R.id.search_recipe_item_ll,
				new BeanAdapter.InViewClickListener() {

					
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						JSONObject joo = (JSONObject)values;
						Intent it=new Intent();
						// The detail screen gets the id under the key "recipeID", while the JSON
						// field is named "recipeId".
						it.putExtra("recipeID",JSONUtil.getString(joo, "recipeId"));
						it.setClass(getActivity(), RecipeFragmentsActivity.class);
						startActivity(it);
					}
				});
		recipes_grid_adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			public void callBack(Response response) {
				// Only a successful load of page 1 (the first load or a refresh) scrolls the grid
				// back to the first item; later pages keep the scroll position.
				if (response.isSuccess()
						&& recipes_grid_adapter.getPageNo() == 1)
					search_recipe_gv.setSelection(0);
			}
		});
		
		
		recipes_grid_adapter.cleanParams();
		// With tags only, tag is sent; with tags and type, both are sent; with empty tags, no
		// filter is sent even if type is set. Example: tags "soup" and no type gives tag=soup.
		if (StringUtils.isEmpty(type) && !StringUtils.isEmpty(tags)) {
			recipes_grid_adapter.addparam("tag", tags);
		} else if(!StringUtils.isEmpty(type)&&!StringUtils.isEmpty(tags)){
			recipes_grid_adapter.addparam("tag", tags);
			recipes_grid_adapter.addparam("type",type);
		}
		recipes_grid_adapter.useCache(CachePolicy.POLICY_CACHE_ONLY);
		// The first load starts before the adapter is attached to the grid.
		recipes_grid_adapter.refresh();
		search_recipe_gv.setAdapter(recipes_grid_adapter);

	}

	public void toBack(View view) {
		this.finish();
	}

	public Activity getActivity() {

		return this;
	}

}
