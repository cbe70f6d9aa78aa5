/*
 * Builds a left-side sliding menu on the host fragment's activity, holding two grids that are each
 * fed by a network JSON adapter: one for ingredient types and one for the ingredients of a single
 * type. initSlidingMenu is the only entry point; it creates both adapters, wires the
 * pull-to-refresh view, binds the grids and starts loading the type list. When the type list
 * loads, the first type's code drives the first ingredient query, and tapping a type re-runs that
 * query with the tapped type's code. The detail adapter's query parameters are the state shared
 * between the type callbacks and the refresh handlers.
 */
package com.norvatec.nutrition.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.fragment.RecipeSelectSearchFragment;
import com.norvatec.nutrition.fragment.SearchRecipeByIngFragment;
import com.norvatec.nutrition.vo.MaterialsTag;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Date;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

/**
 * Left sliding menu with two grids: ingredient types and the ingredients of the chosen type.
 * Tapping an ingredient hands its id and name to the fragment (SearchRecipeByIngFragment or
 * RecipeSelectSearchFragment).
 */
public class MaterilasSlideMenuView implements View.OnClickListener {

	/**
	 * Null until initSlidingMenu runs; the grids and the refresh view are looked up through it.
	 */
	SlidingMenu menu;
	public MaterilasSlideMenuView(Fragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * Host fragment whose activity supplies the context; it must be a SearchRecipeByIngFragment or
	 * a RecipeSelectSearchFragment, otherwise the cast in the ingredient click handler throws
	 * ClassCastException.
	 */
	private final Fragment fragment;
	
	NetJSONAdapter materials_type_adapter, materials_detail_adapter;
	PullToRefreshView mPullToRefreshView;
	GridView materials_type_gv, materials_detail_gv;

	BeanAdapter<MaterialsTag> materialsBeanAdapter;
	
	/**
	 * Must be called while the fragment is attached, since every step uses getActivity(). The menu
	 * attaches to the whole activity content, and touch on the content is disabled, so the menu
	 * opens only through code that toggles it.
	 */
	public SlidingMenu initSlidingMenu() {
		menu = new SlidingMenu(this.fragment.getActivity());
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.common_dp_15);
		menu.setBehindOffsetRes(R.dimen.common_dp_50);
		String widthstr = fragment.getActivity().getResources().getString(R.string.SlideMenuMaterialsWidth);
		// The resource string must hold a plain integer pixel count, for example "400" gives 400;
		// any other text throws NumberFormatException here before the menu is attached.
		int width = Integer.parseInt(widthstr);
		menu.setBehindWidth(width);
		menu.setFadeDegree(0.95f);
		menu.attachToActivity(fragment.getActivity(), SlidingMenu.SLIDING_CONTENT);
		// The layout is inflated here, so every findViewById call below depends on this line
		// coming first.
		menu.setMenu(R.layout.slidingmenu_materials);
		
		//初始化内容
		initMaterialsDetail();
		// Both adapters are built before the grids receive them; the type callbacks reach the
		// detail adapter only when they fire, which is after the refresh at the end of this
		// method.
		initMaterialsType();
		
		//下拉刷新初始化
		mPullToRefreshView = (PullToRefreshView) menu.findViewById(R.id.materials_pull_refresh_view);
		// initRefreshView dereferences mPullToRefreshView, so this lookup has to come first.
		initRefreshView();

		//食材类型
		materials_type_gv = (GridView)menu.findViewById(R.id.materials_type_gv);
		materials_type_gv.setAdapter(materials_type_adapter);
		//食材详细
		materials_detail_gv = (GridView)menu.findViewById(R.id.materials_detail_gv);
		materials_detail_gv.setAdapter(materials_detail_adapter);
		
		//隐藏滚动条
        materials_type_gv.setVerticalScrollBarEnabled(false);
        materials_detail_gv.setVerticalScrollBarEnabled(false);
		
		//加载数据
		materials_type_adapter.refresh();
		return menu;
	}

	@Override
	public void onClick(View v) {
	}

	private void initMaterialsType() {
		// 食材类型加载
		materials_type_adapter = new NetJSONAdapter(API.URL_GET_MATERIALS_TYPES, fragment.getActivity(), R.layout.adapter_recipe_type_item) {
			public void bindView(View itemV, int position, JSONObject joo) {
				// The image address is API.ROOT with the item's imagepath1 appended, for example
				// ROOT plus "a/b.png".
				ViewUtil.bindView(itemV.findViewById(R.id.type_image), API.ROOT + JSONUtil.getString(joo, "imagepath1"), "default");
				ViewUtil.bindView(itemV.findViewById(R.id.type_tv), JSONUtil.getString(joo, "type1name"));
			}
		};
		//选择食材大分组
		materials_type_adapter.setOnInViewClickListener(R.id.image_layout, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View itemV, View v, Integer position, Object item) {
				// Clearing the items and the parameters before adding "type" keeps the old type's
				// rows and query value out of the new request.
				JSONObject joo = (JSONObject) item;
				//清空数据
				materials_detail_adapter.clear();
				materials_detail_adapter.cleanParams();
				//设定查询参数
				materials_detail_adapter.addparam("type",JSONUtil.getString(joo, "type1code"));
				//刷新加载
				materials_detail_adapter.refresh();
			}
		});
		//首次加载后，初始化查询食材详细
		materials_type_adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				// If the request fails or returns no types, the detail grid is left as it was and
				// no ingredient query is sent.
				if(response.isSuccess() && materials_type_adapter.getCount() > 0){
					JSONObject joo = (JSONObject) materials_type_adapter.getItem(0);
					//清空数据
					materials_detail_adapter.clear();
					materials_detail_adapter.cleanParams();
					//设定查询参数
					materials_detail_adapter.addparam("type",JSONUtil.getString(joo, "type1code"));
					//刷新加载
					materials_detail_adapter.refresh();
				}
			}
		});
		//开启缓存
		materials_type_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
	}

	/**
	 * Both handlers wait 1000 ms before acting on the detail adapter; the type list has no
	 * pull-to-refresh.
	 */
	private void initRefreshView() {
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// isLoading is reset to false just before showNext, so the next page is
						// requested even if the adapter still marks a load in progress.
						materials_detail_adapter.isLoading = false;
						materials_detail_adapter.showNext();
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Reloads with whatever "type" parameter was last set, so a pull-down
						// repeats the currently selected type's query.
						materials_detail_adapter.refresh();
						mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
					}
				}, 1000);
			}
		});
	}

	private void initMaterialsDetail() {
		materials_detail_adapter = new NetJSONAdapter(API.URL_GET_MATERIALS_DETAIL, fragment.getActivity(), R.layout.adapter_recipe_sub_type_item) {
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.sub_catalog_item_tv), JSONUtil.getString(joo, "name"));
			}
		};

		//食材详细点击处理
		materials_detail_adapter.setOnInViewClickListener(R.id.sub_catalog_item_tv, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View itemV, View v, Integer position, Object item) {
				JSONObject jObj = (JSONObject) item;
				//设定食材到材料面板
				String id = JSONUtil.getString(jObj, "materialsId"), name = JSONUtil.getString(jObj, "name");
				// The ternary picks the host's setupTags overload; a true result means the
				// ingredient was already added, and only then is the toast shown.
				if (fragment instanceof SearchRecipeByIngFragment ? ((SearchRecipeByIngFragment) fragment).setupTags(id, name)
						: ((RecipeSelectSearchFragment) fragment).setupTags(id, name)) {
					Toast.makeText(fragment.getActivity(), "食材已经添加过了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//设定初始读取 和 条目
		materials_detail_adapter.showProgressOnFrist(false);
		materials_detail_adapter.setStep(26);
		
	}
}
