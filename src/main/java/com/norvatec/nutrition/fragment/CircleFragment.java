/*
 * Shows the circle page of the current group: a header with group name, avatar and topic, reply
 * and coin counts, and two lists of specials, the group's followed ones and system-recommended
 * ones. onCreateView inflates the layout, injects views and services, registers event handlers,
 * then starts the header request and both list loads, each keyed by perference.groupId. The two
 * NetJSONAdapter fields are created in the list methods and reused by pull-to-refresh and the
 * refreshFocusSpecial event. Tapping a special opens SpecialActivity; the group name round-trips
 * through GroupNameEditActivity with request code 60.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.ClassTypeActivity;
import com.norvatec.nutrition.activity.GroupNameEditActivity;
import com.norvatec.nutrition.activity.MyPublishedActivity;
import com.norvatec.nutrition.activity.SpecialActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.ListviewInScrollview;
import com.norvatec.nutrition.view.PullToRefreshView;

import java.util.Date;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.eventbus.ann.OnEvent;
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

/**
 * 圈子模块
 * 
 *
 */
public class CircleFragment extends Fragment {
	/**
	 * Each view is looked up inside fragmentView, so these fields are filled only after
	 * fragmentView is set and InjectUtil.inject runs; click names the method called on tap.
	 */
	@InjectView(id=R.id.pull_refresh_view,inView="fragmentView")
	PullToRefreshView mPullToRefreshView;
	@InjectView(id=R.id.user_group_name_tv,inView="fragmentView",click="toGroupNameEdit")
	private TextView user_group_name_tv;
	@InjectView(id=R.id.user_group_avator_iv,inView="fragmentView")
	private ImageView user_group_avator_iv;
	@InjectView(id=R.id.topic_count_tv,inView="fragmentView")
	private TextView topic_count_tv;
	@InjectView(id=R.id.reply_count_tv,inView="fragmentView")
	private TextView reply_count_tv;
	@InjectView(id=R.id.coin_count_tv,inView="fragmentView")
	private TextView coin_count_tv;
	@InjectView(id=R.id.my_focus_special,inView="fragmentView")
	private ListviewInScrollview my_focus_special;
	/**
	 * Created in getMyFocusSpecialList and null until then; pull-to-refresh and the
	 * refreshFocusSpecial event call refresh on it later.
	 */
	NetJSONAdapter my_focus_special_adapter;
	@InjectView(id=R.id.system_advice_special,inView="fragmentView")
	private ListviewInScrollview system_advice_special;
	NetJSONAdapter system_advice_special_adapter;
	@InjectView(click="toAddSpecial",id=R.id.add_special_iv,inView="fragmentView")
	private View add_special_iv;
	@InjectView(click="toMyTopics",id=R.id.my_topics_tv,inView="fragmentView")
	private View my_topics_tv;
	
	@Inject
	IDialog dialoger;
	@Inject
	NutritionPerference perference;
	JSONArray topicArray;
	View fragmentView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater layoutInfalter, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be assigned before InjectUtil.inject, since every @InjectView here reads from
		// fragmentView.
		fragmentView = layoutInfalter.inflate(R.layout.fragment_circle, null);
		InjectUtil.inject(this);
		// Registers the @OnEvent method refreshFocusSpecial.
		EventInjectUtil.inject(this);
		getMyTopicInfo();
		getMyFocusSpecialList();
		getSystemAdviceSpecialList();
		// Runs after both adapters exist, because its refresh callback calls refresh on them.
		initRefreshListview();
		return fragmentView;
	}
	
	/**
	 * 刷新控件的设置
	 */
	private void initRefreshListview() {
		mPullToRefreshView.isFooter = false;
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// After a 1000 ms delay it reissues all three loads and completes the header with
				// the current time; completion is called as soon as the requests are issued,
				// without waiting for their responses.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getMyTopicInfo();
						my_focus_special_adapter.refresh();
						system_advice_special_adapter.refresh();
						//加载完毕
						mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
					}
				}, 1000);
			}
		});
	}
	
	public void getMyTopicInfo(){
		try {
			DhNet net = new DhNet(API.URL_GET_USER_BLOG_INFO);
			net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
			net.addParam("groupId", perference.groupId);

			net.doGet(new NetTask(getActivity()) {

				@Override
				public void onErray(Response response) {
					// On error the server message in response.msg is shown as a short toast.
					super.onErray(response);
					dialoger.showToastShort(getActivity(), response.msg);
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					// Passes code 100 on to doInUI, which ignores any other code.
					this.transfer(response,100);
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if(transfer==100){
						JSONObject joo = response.jSONFrom("data");
						// The avatar is bound only when fimalyimage is non-empty; a value such as
						// a.png becomes API.ROOT + "/upload/a.png".
						if(!StringUtils.isEmpty(JSONUtil.getString(joo, "fimalyimage")))
							ViewUtil.bindView(user_group_avator_iv, API.ROOT+"/upload/"+JSONUtil.getString(joo, "fimalyimage"));
						ViewUtil.bindView(user_group_name_tv, JSONUtil.getString(joo, "fimalyname"));
						String topiccount =JSONUtil.getString(joo, "topiccount");
						// Each count falls back to "0" when empty, so a missing topiccount renders
						// as 帖子(0) rather than 帖子().
						if(StringUtils.isEmpty(topiccount))
							topiccount="0";
						ViewUtil.bindView(topic_count_tv, "帖子("+topiccount+")");
						String replycount =JSONUtil.getString(joo, "replycount");
						if(StringUtils.isEmpty(replycount))
							replycount="0";
						ViewUtil.bindView(reply_count_tv, "回复("+replycount+")");
						String cointcount =JSONUtil.getString(joo, "cointcount");
						if(StringUtils.isEmpty(cointcount))
							cointcount="0";
						ViewUtil.bindView(coin_count_tv, "金币("+cointcount+")");
					}
				}
			});
		} catch (Exception e) {
			// Errors while building the request are only printed; nothing in the header is
			// rebound.
			e.printStackTrace();
		}
	}
	/**
	 * Builds the adapter for followed specials, wires its row click, sets no cache and the groupId
	 * parameter, loads it and attaches it to the list.
	 */
	private void getMyFocusSpecialList(){

		my_focus_special_adapter = new NetJSONAdapter(API.URL_GET_USERFOCUS_SPECIALS,
				getActivity(), R.layout.adapter_special_item) {

			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				// Unlike the avatar, imgurl is appended straight to API.ROOT with no /upload/
				// segment, so any path has to come from imgurl itself.
				ViewUtil.bindView(itemV.findViewById(R.id.special_image_iv), API.ROOT+JSONUtil.getString(joo, "imgurl"));
				ViewUtil.bindView(itemV.findViewById(R.id.special_title_tv), JSONUtil.getString(joo, "specialname"));
				// The count is shown as 今日： plus the raw value, with no fallback to 0 as in the
				// header.
				ViewUtil.bindView(itemV.findViewById(R.id.special_topicCount_tv),"今日："+ JSONUtil.getString(joo, "topiccount"));
				ViewUtil.bindView(itemV.findViewById(R.id.special_intro_tv), JSONUtil.getString(joo, "intro"));
			}
		};
		//专栏点击事件
		my_focus_special_adapter.setOnInViewClickListener(R.id.special_item_ll, new BeanAdapter.InViewClickListener(){
			@Override
			public void OnClickListener(View itemV,View v, Integer po, Object jo) {
				// The clicked row's JSON arrives as jo; seven of its fields go to SpecialActivity
				// as extras under camel-case keys, e.g. classid becomes classId.
				JSONObject joo = (JSONObject) jo;
				Intent intent=new Intent(getActivity(),SpecialActivity.class);
				intent.putExtra("classId", JSONUtil.getString(joo, "classid"));
				intent.putExtra("specialId", JSONUtil.getString(joo, "specialid"));
				intent.putExtra("specialName", JSONUtil.getString(joo, "specialname"));
				intent.putExtra("imgUrl", JSONUtil.getString(joo, "imgurl"));
				intent.putExtra("userName", JSONUtil.getString(joo, "username"));
				intent.putExtra("intro", JSONUtil.getString(joo, "intro"));
				intent.putExtra("focusFlg", JSONUtil.getString(joo, "focusflg"));
				startActivity(intent);
			}
		});
		
		// Clearing before refresh drops any rows left from an earlier load.
		my_focus_special_adapter.clear();
		my_focus_special_adapter.useCache(CachePolicy.POLICY_NOCACHE);
		my_focus_special_adapter.addparam("groupId", perference.groupId);
		my_focus_special_adapter.refresh();
		my_focus_special.setAdapter(my_focus_special_adapter);
	}
	/**
	 * Same steps as getMyFocusSpecialList against the system recommendation endpoint; the row
	 * binding and click handling are copies, so a change to one must be copied to keep both lists
	 * alike.
	 */
	private void getSystemAdviceSpecialList(){

		system_advice_special_adapter = new NetJSONAdapter(API.URL_GET_SYSTEMADVICE_SPECIALS,
				getActivity(), R.layout.adapter_special_item) {

			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.special_image_iv), API.ROOT+JSONUtil.getString(joo, "imgurl"));
				ViewUtil.bindView(itemV.findViewById(R.id.special_title_tv), JSONUtil.getString(joo, "specialname"));
				ViewUtil.bindView(itemV.findViewById(R.id.special_topicCount_tv),"今日："+ JSONUtil.getString(joo, "topiccount"));
				ViewUtil.bindView(itemV.findViewById(R.id.special_intro_tv), JSONUtil.getString(joo, "intro"));
			}
		};
		//专栏点击事件
		system_advice_special_adapter.setOnInViewClickListener(R.id.special_item_ll, new BeanAdapter.InViewClickListener(){
			@Override
			public void OnClickListener(View itemV,View v, Integer po, Object jo) {
				JSONObject joo = (JSONObject) jo;
				Intent intent=new Intent(getActivity(),SpecialActivity.class);
				intent.putExtra("classId", JSONUtil.getString(joo, "classid"));
				intent.putExtra("specialId", JSONUtil.getString(joo, "specialid"));
				intent.putExtra("specialName", JSONUtil.getString(joo, "specialname"));
				intent.putExtra("imgUrl", JSONUtil.getString(joo, "imgurl"));
				intent.putExtra("userName", JSONUtil.getString(joo, "username"));
				intent.putExtra("intro", JSONUtil.getString(joo, "intro"));
				intent.putExtra("focusFlg", JSONUtil.getString(joo, "focusflg"));
				startActivity(intent);
			}
		});
		
		system_advice_special_adapter.clear();
		system_advice_special_adapter.useCache(CachePolicy.POLICY_NOCACHE);
		system_advice_special_adapter.addparam("groupId", perference.groupId);
		system_advice_special_adapter.refresh();
		system_advice_special.setAdapter(system_advice_special_adapter);
	}

	/**
	 * Called through the click attribute on add_special_iv; opens ClassTypeActivity with no
	 * extras.
	 */
	public void toAddSpecial(View view) {
		Intent intent=new Intent(getActivity(),ClassTypeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Called through the click attribute on my_topics_tv; opens MyPublishedActivity with no
	 * extras.
	 */
	public void toMyTopics(View view)
	{
		Intent intent=new Intent(getActivity(),MyPublishedActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Runs when an event named refreshFocusSpecial is posted and reloads both lists; it needs the
	 * adapters built in onCreateView.
	 */
	@OnEvent(name="refreshFocusSpecial",onBefore=true,ui=true)
	public void refreshFocusSpecial(){
		my_focus_special_adapter.refresh();
		system_advice_special_adapter.refresh();
	}
	
	public void toGroupNameEdit(View view){
        // The current name text goes out as groupName, and request code 60 ties the reply to
        // onActivityResult.
        Intent it=new Intent();
        it.setClass(getActivity(), GroupNameEditActivity.class);
        it.putExtra("groupName", user_group_name_tv.getText());
        startActivityForResult(it, 60);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 60 with a non-null Intent updates the name from its result extra;
		// resultCode is not checked, and the new name is applied to this TextView only.
		if (requestCode == 60 && null != data)
			user_group_name_tv.setText(data.getStringExtra("result"));
		super.onActivityResult(requestCode, resultCode, data);
	}
}
