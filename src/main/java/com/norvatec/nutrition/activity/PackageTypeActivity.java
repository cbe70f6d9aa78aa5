/*
 * Shows the package screen, where a side menu is built from a grid adapter of package types
 * fetched from the server, and a pull-to-refresh grid lists the packages of one type. Tapping a
 * type, or the first successful load of types, clears the package adapter's params, sets
 * packageType to that typeId and reloads it. Pulling down reloads the current type, pulling up
 * fetches the next page, and tapping a package opens PackageFragmentsActivity with its packageId.
 * The top-right icon opens and closes the side menu.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.AutoChangeLineView;
import com.norvatec.nutrition.view.PackageSlideMenuView;
import com.norvatec.nutrition.view.PullToRefreshView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Date;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class PackageTypeActivity extends BaseActivity {

	@InjectView(click = "toShowSlideMenu", id = R.id.layoutOprightIv)
	ImageView layoutOprightIv;

	@InjectView(id = R.id.layoutBackBtnOprightTitleTv)
	TextView title;

	@InjectView(id = R.id.category_sub_list)
	GridView category_sub_list;

	@InjectView(click = "toBack", id = R.id.layoutBackBtnBackgroundIv)
	View toBack;

	@InjectView(id = R.id.main_pull_refresh_view)
	PullToRefreshView mPullToRefreshView;

	@Inject
	IDialog dialoger;

	// 左边侧滑菜单的实现
	PackageSlideMenuView drawer;

	// 侧滑菜单
	SlidingMenu side_drawer;

	// 上部的分类适配器
	NetJSONAdapter category_grid_adapter;

	// 下部的分类适配器
	NetJSONAdapter category_sub_grid_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_type);

		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);

		title.setText("套餐");
		layoutOprightIv.setImageResource(R.drawable.image_empty_list_72_grey);

		// The package adapter is built first because the type adapter's load callback and click
		// listener write to it, and initView already starts the type request with refresh().
		initCatalogSub();

		initView();

		category_sub_list.setVerticalScrollBarEnabled(false);

		// This has to follow initView because it needs category_grid_adapter. side_drawer is
		// assigned here, after the type click listener that calls showContent on it, which only
		// reads it when a type is tapped.
		drawer = new PackageSlideMenuView(this, category_grid_adapter);
		side_drawer = drawer.initSlidingMenu();
	}

	private void initView() {

		category_grid_adapter = new NetJSONAdapter(API.URL_GET_PACKAGE_TYPES, this, R.layout.adapter_recipe_type_item) {

			@Override
			public void bindView(View itemV, final int position, final JSONObject joo) {

				ViewUtil.bindView(itemV.findViewById(R.id.type_image),
						API.ROOT + JSONUtil.getString(joo, "imagepath"), "default");
				ViewUtil.bindView(itemV.findViewById(R.id.type_tv), JSONUtil.getString(joo, "typeName"));
			}
		};

		category_grid_adapter.setOnInViewClickListener(R.id.image_layout, new BeanAdapter.InViewClickListener() {

			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				JSONObject joo = (JSONObject) jo;
				// Clearing the items and params before adding packageType means each request asks
				// for exactly one type, and the old type's rows do not mix with the new list. The
				// menu is then closed so the reloaded grid is visible.
				category_sub_grid_adapter.clear();
				category_sub_grid_adapter.cleanParams();
				category_sub_grid_adapter.addparam("packageType", JSONUtil.getString(joo, "typeId"));
				side_drawer.showContent();
				category_sub_grid_adapter.refresh();
			}
		});

		category_grid_adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				// 第一次进来 加载第一个商品类型的商品列表
				if (response.isSuccess()) {
					// This runs only when the server returned at least one type. The first item's
					// typeId seeds the package grid with the same steps as a tap, but the menu is
					// not touched.
					if (category_grid_adapter.getCount() > 0) {
						JSONObject joo = (JSONObject) category_grid_adapter.getItem(0);

						category_sub_grid_adapter.clear();
						category_sub_grid_adapter.cleanParams();
						category_sub_grid_adapter.addparam("packageType", JSONUtil.getString(joo, "typeId"));

						category_sub_grid_adapter.refresh();
					}
				}
			}
		});

		// The cache policy is set before refresh() so that the first load already uses it.
		category_grid_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		category_grid_adapter.refresh();
		category_grid_adapter.showProgressOnFrist(true);
	}

	private void initCatalogSub() {

		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The 1000 ms delay keeps the footer indicator visible before the next page is
				// requested and the footer is closed.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						category_sub_grid_adapter.isLoading = false; // 释放上锁,不释放的话就只能获取第一页数据，之后就不能获取新的页数的数据了
						category_sub_grid_adapter.showNext();
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// refresh() keeps the packageType param from the last type selection, so this
				// reloads the type currently shown.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						category_sub_grid_adapter.refresh();
						mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
					}
				}, 1000);
			}
		});

		category_sub_grid_adapter = new NetJSONAdapter(API.URL_GET_PACKAGE_LIST_BY_TYPE, this,
				R.layout.adapter_package_item) {
			@Override
			public void bindView(View itemV, final int position, final JSONObject joo) {
				// recipeNames arrives comma-separated, so "rice,fish" is shown as "rice+fish".
				ViewUtil.bindView(itemV.findViewById(R.id.package_recipe_names_tv),
						JSONUtil.getString(joo, "recipeNames").replace(",", "+"));

				AutoChangeLineView autoChangeLineView = (AutoChangeLineView) itemV.findViewById(R.id.recipe_images_lv);
				// Each non-empty path becomes a 100x100 pixel ImageView loaded from the
				// middle-size recipe image root. For example, "a.jpg,,b.jpg" gives two images.
				String[] imagePaths = JSONUtil.getString(joo, "imagePaths").split(",");
				// Clearing first means that binding the same item view again replaces its images
				// instead of adding to them.
				autoChangeLineView.removeAllViews();
				if (imagePaths != null && imagePaths.length > 0) {
					ImageView recipeImage = null;
					for (int i = 0; i < imagePaths.length; i++) {
						if (!StringUtils.isEmpty(imagePaths[i])) {
							recipeImage = new ImageView(PackageTypeActivity.this.getActivity());
							recipeImage.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
							ViewUtil.bindView(recipeImage, API.RECIPEIMAGEPATH_MIDDLE + imagePaths[i], "default");
							autoChangeLineView.addView(recipeImage);
							autoChangeLineView.postInvalidate();
						}
					}
				}
			}
		};

		category_sub_grid_adapter.setOnInViewClickListener(R.id.package_item_ll, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				JSONObject joo = (JSONObject) jo;
				// PackageFragmentsActivity receives the package id as the string extra
				// "packageId".
				Intent intent = new Intent(getActivity(), PackageFragmentsActivity.class);
				intent.putExtra("packageId", JSONUtil.getString(joo, "packageId"));
				startActivity(intent);
			}
		});

		category_sub_grid_adapter.showProgressOnFrist(false);
		category_sub_list.setAdapter(category_sub_grid_adapter);
	}

	/**
	 * This is bound to the top-right icon and switches the side menu between open and closed.
	 */
	public void toShowSlideMenu() {
		if (side_drawer.isMenuShowing()) {
			side_drawer.showContent();
		} else {
			side_drawer.showMenu();
		}
	}

	public void toBack() {
		finish();
	}

	/**
	 * Gives the anonymous adapters and listeners a reference to this activity.
	 */
	public Activity getActivity() {
		return this;
	}
}
