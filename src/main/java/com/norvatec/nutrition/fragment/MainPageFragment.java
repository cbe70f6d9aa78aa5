/*
 * Shows the home page, made of three parts. A pager of recipe images comes from
 * API.URL_GET_RANDOM_RECIPES, a list of daily nutrition tips comes from
 * API.URL_GET_TODAY_KNOWLAGE, and four shortcut panels open other activities. onCreateView
 * inflates the layout, injects fields and clicks, and then starts both network loads. The results
 * arrive later through NetTask callbacks and NetJSONAdapter. Tapping a pager image opens
 * RecipeFragmentsActivity with that recipe's id, and tapping a tip opens WebActivity with its
 * title and page path.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.EvaluateActivity;
import com.norvatec.nutrition.activity.IntelligentPairActivity;
import com.norvatec.nutrition.activity.PackageTypeActivity;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.activity.RecipeTypeActivity;
import com.norvatec.nutrition.activity.WebActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CirclePageIndicator;
import com.norvatec.nutrition.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageFragment extends Fragment {
	// 内容栏
	private CustomViewPager adsViewPager;
	@Inject
	NutritionPerference perference;
	private List<Fragment> fragsList = new ArrayList<Fragment>();
	@Inject
	IDialog dialoger;
	View fragmentView;
	@InjectView(id = R.id.fragMP_idctorLL, inView = "fragmentView")
	private LinearLayout fragMP_idctorLL;
	@InjectView(id = R.id.fragMP_idctor, inView = "fragmentView")
	private CirclePageIndicator fragMP_idctor;
	@InjectView(id = R.id.fragMP_opsLL1, inView = "fragmentView", click = "toClickEvent")
	private LinearLayout fragMP_opsLL1;
	@InjectView(id = R.id.fragMP_opsLL2, inView = "fragmentView", click = "toClickEvent")
	private LinearLayout fragMP_opsLL2;
	@InjectView(id = R.id.fragMP_opsLL3, inView = "fragmentView", click = "toClickEvent")
	private LinearLayout fragMP_opsLL3;
	@InjectView(id = R.id.fragMP_opsLL4, inView = "fragmentView", click = "toClickEvent")
	private LinearLayout fragMP_opsLL4;
	@InjectView(id = R.id.today_knownlage_lv, inView = "fragmentView")
	private ListView today_knownlage_lv;
	NetJSONAdapter today_knownlage_adapter;
	/**
	 * Filled in doInBackground and read later in doInUI, so it carries the parsed recipe array
	 * between the two callbacks.
	 */
	JSONArray jsonArray;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater layoutInfalter, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, which the SuppressLint above allows. It is
		// therefore not attached to container.
		fragmentView = layoutInfalter.inflate(R.layout.mainpage_fragment, null);
		// Injection follows the inflate so the views can be found in fragmentView. It also wires
		// the click of the four fragMP_opsLL panels to toClickEvent.
		InjectUtil.inject(this);
		findViewsInFragment();
		getToadyPackage();
		getTodayKnownlageList();
		return fragmentView;
	}

	private void findViewsInFragment() {
		// 查找找控件
		this.adsViewPager = (CustomViewPager) fragmentView.findViewById(R.id.fragMP_adsViewPager);
		// 初始化内容栏
		AdsFragment adsFragment = new AdsFragment();
		this.fragsList.add(adsFragment);
	}

	public void getToadyPackage() {
		try {
			DhNet net = new DhNet(API.URL_GET_RANDOM_RECIPES);
			net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
			net.doGet(new NetTask(getActivity()) {
				@Override
				public void onErray(Response err) {
					// A network failure only shows a toast, and the pager keeps no adapter.
					super.onErray(err);
					dialoger.showToastShort(MainPageFragment.this.getActivity(), "网络访问错误！");
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					try {
						// The code 100 passed to transfer is the only code that doInUI acts on. If
						// parsing throws, the exception is printed, transfer is never called and
						// the pager stays empty.
						jsonArray = JSONUtil.getJSONArray(response.jSON(), "data");
						this.transfer(response, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100) {
						// A null or empty array leaves the pager without an adapter, so no page is
						// shown.
						if (jsonArray != null && jsonArray.length() > 0) {
							MyPagerAdapter mPagerAdapter = new MyPagerAdapter(MainPageFragment.this.getActivity(), jsonArray);
							adsViewPager.setAdapter(mPagerAdapter);
							// The indicator is bound after the adapter is set, so it sees the
							// pages the adapter provides.
							fragMP_idctor.setViewPager(adsViewPager);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 今日营养小知识
	private void getTodayKnownlageList() {
		// Each tip row shows the short title, the description and an image whose address is
		// API.CMSROOT joined with the item's images value.
		today_knownlage_adapter = new NetJSONAdapter(API.URL_GET_TODAY_KNOWLAGE, getActivity(), R.layout.today_knowlage_item) {
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.knowlage_title), JSONUtil.getString(joo, "infoShortTitle"));
				ViewUtil.bindView(itemV.findViewById(R.id.knowlage_descripte), JSONUtil.getString(joo, "infoDescription"));
				ViewUtil.bindView(itemV.findViewById(R.id.knowlage_pic_iv), API.CMSROOT + JSONUtil.getString(joo, "images"));
			}
		};

		// Tapping know_innerLL opens WebActivity, passing the tip's short title as "name" and its
		// htmlPath as "url".
		today_knownlage_adapter.setOnInViewClickListener(R.id.know_innerLL, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				JSONObject joo = (JSONObject) jo;
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("name", JSONUtil.getString(joo, "infoShortTitle"));
				intent.putExtra("url", JSONUtil.getString(joo, "htmlPath"));
				startActivity(intent);
			}
		});
		// The adapter is emptied and set to use no cache before refresh, so tips are fetched again
		// each time the view is created.
		today_knownlage_adapter.clear();
		today_knownlage_adapter.useCache(CachePolicy.POLICY_NOCACHE);
		today_knownlage_adapter.refresh();
		today_knownlage_lv.setAdapter(today_knownlage_adapter);
	}

	public void toClickEvent(View view) {
		int viewId = view.getId();
		Intent it = new Intent();
		switch (viewId) {
		case R.id.fragMP_opsLL1:
			it.setClass(getActivity(), IntelligentPairActivity.class);
			break;
		case R.id.fragMP_opsLL2:
			it.setClass(getActivity(), EvaluateActivity.class);
			break;
		case R.id.fragMP_opsLL3:
			it.setClass(getActivity(), PackageTypeActivity.class);
			break;
		case R.id.fragMP_opsLL4:
			it.setClass(getActivity(), RecipeTypeActivity.class);
			break;
		}
		startActivity(it);
	}

	/**
	 * 首页广告
	 */
	static class MyPagerAdapter extends PagerAdapter {
		/**
		 * The context is the fragment's activity, passed in from getToadyPackage; it is used both
		 * to inflate pages and to start RecipeFragmentsActivity.
		 */
		Context mContext;
		JSONArray jsons;

		public MyPagerAdapter(Context mContext, JSONArray jsons) {
			this.mContext = mContext;
			this.jsons = jsons;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// One page is built for each JSON element, with the image loaded from
			// API.RECIPEIMAGEPATH_BIG joined with its imagepath.
			View view = LayoutInflater.from(mContext).inflate(R.layout.activity_home_viewpage_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			try {
				String imagePath = API.RECIPEIMAGEPATH_BIG + JSONUtil.getString(jsons.getJSONObject(position), "imagepath");
				ViewUtil.bindView(imageView, imagePath, "default");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// position is final and captured by the listener, so each page opens the recipe at its
			// own index.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent it = new Intent();
						it.putExtra("recipeID", JSONUtil.getString(jsons.getJSONObject(position), "recipeId"));
						it.setClass(mContext, RecipeFragmentsActivity.class);
						mContext.startActivity(it);
					} catch (Exception e) {

					}
				}
			});

			// The page view itself is returned as the key object, which is why isViewFromObject
			// can compare by identity.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// There is one page for each element of the recipe array.
			return jsons.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
