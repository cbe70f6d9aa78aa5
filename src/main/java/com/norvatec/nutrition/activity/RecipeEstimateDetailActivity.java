/*
 * Shows the measuring units for one food type as swipeable pages, each with its unit name as the
 * tab title and an image as its content. The foodTypeId extra is sent to the detail endpoint
 * without caching. When the response arrives, titleList and viewList are filled in step, and only
 * then is the pager adapter attached and the tab strip bound. The adapter reads both lists
 * directly, so they must exist and have the same length before it is used.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeEstimateDetailActivity extends BaseActivity {

	@InjectView(id=R.id.recipe_estimate_paper)
	CustomViewPager mViewPager;
	@InjectView(id=R.id.recipe_estimate_tabStrip)
	private PagerSlidingTabStrip recipe_estimate_tabStrip;
	
	@Inject
	NutritionPerference perference;
	
	/**
	 * Filled from the intent extra that RecipeEstimateActivity puts under the same key.
	 */
	@InjectExtra(name="foodTypeId")
	String foodTypeId;
	
	@Inject
	IDialog dialoger;
	NetJSONAdapter estimateUnitJsonAdapter;
	/**
	 * Entry i is the tab title for the page at viewList index i.
	 */
	private List<String> titleList;
	/**
	 * Stays null until the response arrives, which is why the adapter is attached only in doInUI.
	 */
	private List<View> viewList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estimate_detail);
		
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		initViewData();
	}
	
	private void initViewData() {

		DhNet net=new DhNet(API.URL_GET_FOODESTIMATE_DETAIL);
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.addParam("foodTypeId", foodTypeId);
		// The request runs while a dialog is shown; the results are handled in the NetTask
		// callbacks.
		net.doGetInDialog(new NetTask(getActivity()){

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				// On a failed request the lists stay null, the adapter is never attached, and only
				// a toast is shown.
				dialoger.showToastShort(getActivity(), "网络访问错误！");
			}
			@Override
			public void doInBackground(Response response) {
				super.doInBackground(response);
			}
			
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Runs on the UI thread, so views are inflated and bound here.
				LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				// New lists are created on every response rather than appended to, so a repeated
				// callback replaces the earlier pages.
				titleList=new ArrayList<String>();
				viewList=new ArrayList<View>();
				JSONArray array=response.jSONArrayFromData();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo=JSONUtil.getJSONObjectAt(array, i);
					// Inflated with no parent; instantiateItem adds the view to the pager
					// container later.
					LinearLayout estimateImage=(LinearLayout) inflater.inflate(R.layout.adapter_estimate_image, null);
					titleList.add(JSONUtil.getString(jo, "unitName"));
					ImageView unitImage=(ImageView) estimateImage.findViewById(R.id.estimate_image);
					ViewUtil.bindView(unitImage, API.ROOT+JSONUtil.getString(jo, "imagepath"), "default");
					viewList.add(estimateImage);
				}
				// Attaching the adapter here ensures getCount never reads a null viewList.
				mViewPager.setAdapter(pagerAdapter);
				// The tab strip reads page titles from the adapter, so it is bound after the
				// adapter is set.
				recipe_estimate_tabStrip.setViewPager(mViewPager);
			}
			
		});
	}

	
	public void toBack(View view){
		this.finish();
	}
	
	private BaseActivity getActivity(){
		return this;
	}
	
	/**
	 * Created with the activity but only reads the lists when the pager asks, which happens after
	 * setAdapter in doInUI.
	 */
	PagerAdapter pagerAdapter=new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so the pager matches them by identity.
			return view==object;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added, found by its position.
			container.removeView(viewList.get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		};
		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view must be added to the container before it is returned, or the page would
			// appear empty.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};
	
}
