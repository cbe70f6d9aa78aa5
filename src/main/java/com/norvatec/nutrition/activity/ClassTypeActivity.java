/*
 * Browses classes and their specials. A grid of classes is loaded from URL_GET_CLASSES. A list of
 * the selected class's specials is loaded from URL_GET_SPECIALSBYCLASS. When the class list loads
 * successfully, its first entry fills the specials list; tapping a class image reloads the list
 * with that class's id. Each special row can toggle focus through one of two endpoints, fire
 * refreshFocusSpecial on the EventBus, or open SpecialActivity with the row's fields passed as
 * extras.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class ClassTypeActivity extends BaseActivity {

	@InjectView(click = "toBack", id = R.id.layoutWithBackBtnBackIv)
	View layoutWithBackBtnBackIv;
	@InjectView(id = R.id.layoutWithBackBtnTitleTv)
	TextView layoutWithBackBtnTitleTv;

	@InjectView(id = R.id.category_grid)
	GridView category_grid;

	/**
	 * Despite the "grid" in its name, this is a ListView showing the specials of the selected
	 * class.
	 */
	@InjectView(id = R.id.category_sub_grid)
	ListView category_sub_grid;

	/**
	 * This adapter drives the class grid; its click and load callbacks reload the sub adapter
	 * below.
	 */
	NetJSONAdapter category_grid_adapter;
	/**
	 * This adapter drives the specials list. It is reloaded with new classId and groupId params
	 * each time a class is chosen, and after each focus change.
	 */
	NetJSONAdapter category_sub_grid_adapter;

	@Inject
	IDialog dialoger;

	@Inject
	NutritionPerference perference;

	@Inject
	EventBus bus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_type);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);

		layoutWithBackBtnTitleTv.setText("圈子分类");

		// initCatalogSub runs before initView, so category_sub_grid_adapter is already set when
		// the class adapter's load callback or image clicks use it.
		this.initCatalogSub();
		this.initView();
		category_grid.setVerticalScrollBarEnabled(false);
		category_sub_grid.setVerticalScrollBarEnabled(false);

	}

	private void initView() {
		// Each class cell shows an image whose URL is API.ROOT followed by imgurl, plus the class
		// name.
		category_grid_adapter = new NetJSONAdapter(API.URL_GET_CLASSES,
				ClassTypeActivity.this, R.layout.adapter_class_item) {
			public void bindView(final View itemV, int position,
					final JSONObject joo) {

				ViewUtil.bindView(
						itemV.findViewById(R.id.class_image_iv),
						API.ROOT
								+ JSONUtil.getString(joo, "imgurl"),
						"default");
				ViewUtil.bindView(itemV.findViewById(R.id.class_name_tv),
						JSONUtil.getString(joo, "name"));

			}
		};
		// Tapping a class image clears the old rows and params before adding the new classId and
		// groupId. Without cleanParams, the previous class's params would still be in place for
		// the refresh.
		category_grid_adapter.setOnInViewClickListener(R.id.image_layout,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						JSONObject joo = (JSONObject) values;
						category_sub_grid_adapter.clear();
						category_sub_grid_adapter.cleanParams();
						category_sub_grid_adapter.addparam("classId",
						JSONUtil.getString(joo, "id"));
						category_sub_grid_adapter
								.addparam("groupId", perference.groupId);
						category_sub_grid_adapter.refresh();
					}
				});
		// After a successful load with at least one class, the first class is selected
		// automatically. An empty class list leaves the specials list empty.
		category_grid_adapter
				.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
					@Override
					public void callBack(Response response) {
						if (response.isSuccess()
								&& category_grid_adapter.getCount() > 0) {
							JSONObject joo = (JSONObject) category_grid_adapter
									.getItem(0);
							category_sub_grid_adapter.clear();
							category_sub_grid_adapter.cleanParams();
							category_sub_grid_adapter.addparam("classId",
									JSONUtil.getString(joo, "id"));
							category_sub_grid_adapter.addparam("groupId",
									perference.groupId);
							category_sub_grid_adapter.refresh();
						}
					}
				});
		// The cache policy is set before refresh, so the first load already uses it.
		category_grid_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		category_grid_adapter.refresh();

		// The adapter is attached after refresh is called. The grid picks up rows whenever the
		// load completes.
		category_grid.setAdapter(category_grid_adapter);
	}

	private void initCatalogSub() {

		// This adapter is created with no params and loaded only through refresh calls made from
		// class selection or focus changes.
		category_sub_grid_adapter = new NetJSONAdapter(
				API.URL_GET_SPECIALSBYCLASS, ClassTypeActivity.this,
				R.layout.adapter_class_specail_item) {
			public void bindView(final View itemV, int position,
					final JSONObject joo) {
				ViewUtil.bindView(
						itemV.findViewById(R.id.item_special_image),
						API.ROOT
								+ JSONUtil.getString(joo,
										"imgurl"),
						"default");
				ViewUtil.bindView(itemV.findViewById(R.id.item_specail_title),
						JSONUtil.getString(joo, "specialname"));
				ViewUtil.bindView(itemV.findViewById(R.id.item_specail_des),
						JSONUtil.getString(joo, "intro"));
				// An empty focusflg shows the add icon; any non-empty value shows the remove icon.
				// The click handler below uses the same test to choose the request.
				String focusFlg = JSONUtil.getString(joo, "focusflg");
				ImageView focus = (ImageView) itemV
						.findViewById(R.id.item_specail_add);
				if (StringUtils.isEmpty(focusFlg)) {
					focus.setImageResource(R.drawable.btn_detail_add_selector);
				} else {
					focus.setImageResource(R.drawable.btn_detail_out_selector);
				}
			}
		};
		
		 //关注或取消关注专题
		category_sub_grid_adapter.setOnInViewClickListener(
				R.id.item_specail_add, new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						JSONObject joo = (JSONObject) values;
						String focusFlg = JSONUtil.getString(joo, "focusflg");
						if (StringUtils.isEmpty(focusFlg)) {
							toFocus(JSONUtil.getString(joo, "specialid"));
						} else {
							toFocusCancel(JSONUtil.getString(joo, "specialid"));
						}
						bus.fireEvent("refreshFocusSpecial");
					}
				});
		
		 //跳入专题
		category_sub_grid_adapter.setOnInViewClickListener(
				R.id.item_container, new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						JSONObject joo = (JSONObject) values;
						Intent intent = new Intent(getActivity(),
								SpecialActivity.class);
						intent.putExtra("classId", JSONUtil.getString(joo,
										"classid"));
						intent.putExtra("specialId", JSONUtil.getString(joo,
										"specialid"));
						intent.putExtra("specialName", JSONUtil.getString(joo,
										"specialname"));
						intent.putExtra("imgUrl", JSONUtil.getString(joo,
										"imgurl"));
						intent.putExtra("userName", JSONUtil.getString(joo,
										"username"));
						intent.putExtra("intro", JSONUtil.getString(joo,
										"intro"));
						intent.putExtra("focusFlg", JSONUtil.getString(joo,
										"focusflg"));
						startActivity(intent);
					}
				});
		// Turns off the progress indicator for this adapter's first load.
		category_sub_grid_adapter.showProgressOnFrist(false);
		category_sub_grid.setAdapter(category_sub_grid_adapter);
	}

	/**
	 * Sends the stored groupId and the specialId. On success, it toasts the server's msg and
	 * refreshes the list, which keeps the current classId params because they are not cleaned, so
	 * the focus icons reload for the same class.
	 */
	public void toFocus(String specialId) {
		DhNet net = new DhNet(API.URL_USER_FOCUS_SPECIAL);
		net.addParam("groupId", perference.groupId);
		net.addParam("specialId", specialId);
		net.doGetInDialog(new NetTask(this){
			@Override
			public void onErray(Response response) {
				super.onErray(response);
				dialoger.showToastShort(ClassTypeActivity.this.getActivity(), "网络访问错误！");
			}
			@Override
			public void doInUI(Response response, Integer transfer) {
				dialoger.showToastShort(ClassTypeActivity.this.getActivity(), response.msg);
				category_sub_grid_adapter.refresh();
			}
		});
	}

	/**
	 * Mirrors toFocus against the cancel endpoint. The refresh reloads focusflg so the row flips
	 * back to the add icon.
	 */
	public void toFocusCancel(String specialId) {
		DhNet net = new DhNet(API.URL_USER_FOCUS_SPECIAL_CANCEL);
		net.addParam("groupId", perference.groupId);
		net.addParam("specialId", specialId);
		net.doGetInDialog(new NetTask(this){
			@Override
			public void onErray(Response response) {
				super.onErray(response);
				dialoger.showToastShort(ClassTypeActivity.this.getActivity(), "网络访问错误！");
			}
			@Override
			public void doInUI(Response response, Integer transfer) {
				dialoger.showToastShort(ClassTypeActivity.this.getActivity(), response.msg);
				category_sub_grid_adapter.refresh();
			}
		});
	}


	public void toBack(View view) {
		finish();
	}

	/**
	 * Lets callbacks inside anonymous classes reach the activity, since there this refers to the
	 * callback object.
	 */
	public Activity getActivity() {
		return ClassTypeActivity.this;
	}
}
