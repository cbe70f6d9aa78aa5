/*
 * Shows one special: a header with its image, name, intro, follow button and notice list, above a
 * paged list of its topics filtered by tabs. onCreate starts the topic request, wires
 * pull-to-refresh, then starts the notice request. The notice success callback builds the header
 * and only then attaches the topic adapter to the list. The tab group, the pull handlers and the
 * follow button all work on the shared topic_detail_adapter and focusFlg. Topic clicks open the
 * topic detail screen and the publish button opens the publish screen, both carrying classId and
 * specialId from the launching Intent.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.PullToRefreshView;

import java.util.Date;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class SpecialActivity extends BaseActivity {
	@Inject
	EventBus bus;
	@Inject
	IDialog dialoger;
	@Inject
	NutritionPerference perference;
	@InjectExtra(name="classId")
	public String classId;
	@InjectExtra(name="imgUrl")
	public String imgUrl;
	@InjectExtra(name="specialName")
	public String specialName;
	@InjectExtra(name="specialId")
	public String specialId;
	@InjectExtra(name="intro")
	public String intro;
	@InjectView(click="toBack",id=R.id.back_iv)
	View back_iv;
	@InjectExtra(name="focusFlg")
	public String focusFlg;
	@InjectExtra(name="userName")
	public String userName;
	
	@InjectView(click="toPublished",id=R.id.topic_publish_iv)
	View topic_publish_iv;
	@InjectView(id=R.id.topic_detail_lv)
	ListView topic_detail_lv;
	NetJSONAdapter topic_detail_adapter;
	NetJSONAdapter notice_detail_adapter;
	@InjectView(id=R.id.rg_topbar_tab)
	RadioGroup rg_topbar_tab;
	@InjectView(id=R.id.rbAll)
	RadioButton rbAll;
	@InjectView(id=R.id.rbNew)
	RadioButton rbNew;
	@InjectView(id=R.id.rbJinghua)
	RadioButton rbJinghua;
	@InjectView(id=R.id.main_pull_refresh_view)
	PullToRefreshView mPullToRefreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		initTopicListView();
		initRefreshListview();
		getNoticeList();
		// The listener is set after the initial load, so that load carries no type parameter even
		// when a tab is checked in the layout; only later tab changes add one.
		rg_topbar_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clears rows and all params, so specialId must be added back. The three ifs are
				// separate, and a checkedId matching none of them (such as -1 after a clear) sends
				// no type.
				topic_detail_adapter.clear();
				topic_detail_adapter.cleanParams();
				topic_detail_adapter.addparam("specialId", specialId);
				if(checkedId == R.id.rbAll){
					topic_detail_adapter.addparam("type", "all");
	            }
				if(checkedId == R.id.rbNew){
					topic_detail_adapter.addparam("type", "new");
	            }
				if(checkedId == R.id.rbJinghua){
					topic_detail_adapter.addparam("type", "essence");
	            }
				topic_detail_adapter.refresh();
            }
        });
	}
	

	private void initRefreshListview() {
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The load runs 1000 ms after the pull, on the UI thread. onFooterRefreshComplete
				// is called right after showNext returns, without waiting for any adapter
				// callback.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						topic_detail_adapter.isLoading = false;
						topic_detail_adapter.showNext();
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
						// Refresh reloads with the current params, so the selected tab's type
						// filter is kept; the label shows the device's local time.
						topic_detail_adapter.refresh();
						mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
					}
				}, 1000);
			}
		});
	}

	private void getNoticeList() {
		notice_detail_adapter = new NetJSONAdapter(API.URL_GET_NOTICE_BY_SPECIAL, getActivity(),R.layout.adapter_notice_item) {
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				// Each notice row shows only its title field.
				ViewUtil.bindView(itemV.findViewById(R.id.tvNoticeTitle), JSONUtil.getString(joo, "title"));
			}
		};
		notice_detail_adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response resp) {
				// The header and the topics do not depend on the notices: a failed notice load
				// leaves only the notice list empty.
				// The header is inflated with no parent, so the layout params on its root in
				// XML are not applied.
				LinearLayout headView = (LinearLayout) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_special_detail_header, null);
				ImageView special_focus_iv = (ImageView)headView.findViewById(R.id.special_focus_iv);
				// The icon shows the follow image when focusFlg is empty and the unfollow image
				// otherwise; toFocus swaps it the same way after each successful request.
				if(StringUtils.isEmpty(focusFlg)){
					special_focus_iv.setImageResource(R.drawable.tata_add_up);
				}else{
					special_focus_iv.setImageResource(R.drawable.tata_out);
				}
				
				special_focus_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toFocus(v);
					}
				});
				// imgUrl is appended to API.ROOT, so the extra holds a path relative to that root.
				ViewUtil.bindView(headView.findViewById(R.id.special_image_iv), API.ROOT + imgUrl);
				ViewUtil.bindView(headView.findViewById(R.id.special_name_tv), specialName);
				ViewUtil.bindView(headView.findViewById(R.id.special_intro_tv), intro);
				// The notice list sits inside the header, so it scrolls together with the topics.
				ListView special_notice_lv = (ListView)headView.findViewById(R.id.special_notice_lv);
				special_notice_lv.setAdapter(notice_detail_adapter);
				// The header is added before setAdapter because older Android versions throw
				// if a header comes after the adapter. The topic list gets its adapter only
				// here, so this runs whether or not the notices came.
				topic_detail_lv.addHeaderView(headView,null,false);
				topic_detail_lv.setAdapter(topic_detail_adapter);
			}
		});
		notice_detail_adapter.clear();
		notice_detail_adapter.useCache(CachePolicy.POLICY_NOCACHE);
		notice_detail_adapter.addparam("specialId", specialId);
		notice_detail_adapter.refresh();
		
	}
	
	private void initTopicListView() {
		topic_detail_adapter = new NetJSONAdapter(API.URL_GET_TOPIC_BY_SPECIAL, getActivity(), R.layout.adapter_topic_item) {
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.tvTopicTitle), JSONUtil.getString(joo, "title"));
				ViewUtil.bindView(itemV.findViewById(R.id.tvUserName), JSONUtil.getString(joo, "name"));
				ViewUtil.bindView(itemV.findViewById(R.id.tvTime), JSONUtil.getString(joo, "createdOn"));
				ViewUtil.bindView(itemV.findViewById(R.id.tvCommentCount), JSONUtil.getString(joo, "replyCount"));
				// Each flag icon is shown when its field is non-empty and hidden otherwise. Both
				// branches set visibility so that a reused row view does not keep an earlier
				// item's icon. The keys, including "isAdivce", must match the JSON as spelled.
				if(StringUtils.isEmpty(JSONUtil.getString(joo, "isExistImg"))){
					itemV.findViewById(R.id.isExistImg_iv).setVisibility(View.GONE);
				}else{
					itemV.findViewById(R.id.isExistImg_iv).setVisibility(View.VISIBLE);
				}
				if(StringUtils.isEmpty(JSONUtil.getString(joo, "isNew"))){
					itemV.findViewById(R.id.isNew_iv).setVisibility(View.GONE);
				}else{
					itemV.findViewById(R.id.isNew_iv).setVisibility(View.VISIBLE);
				}
				if(StringUtils.isEmpty(JSONUtil.getString(joo, "isEssence"))){
					itemV.findViewById(R.id.isEssence_iv).setVisibility(View.GONE);
				}else{
					itemV.findViewById(R.id.isEssence_iv).setVisibility(View.VISIBLE);
				}
				if(StringUtils.isEmpty(JSONUtil.getString(joo, "isAdivce"))){
					itemV.findViewById(R.id.isAdivce_iv).setVisibility(View.GONE);
				}else{
					itemV.findViewById(R.id.isAdivce_iv).setVisibility(View.VISIBLE);
				}
				if(StringUtils.isEmpty(JSONUtil.getString(joo, "isHot"))){
					itemV.findViewById(R.id.isHot_iv).setVisibility(View.GONE);
				}else{
					itemV.findViewById(R.id.isHot_iv).setVisibility(View.VISIBLE);
				}
			}
		};
		// Clicks on a row's topic_item_rl area open the topic detail screen with that row's
		// topicId plus this special's classId, specialId and specialName.
		topic_detail_adapter.setOnInViewClickListener(R.id.topic_item_rl, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, final View v, Integer position, Object values) {
				JSONObject joo = (JSONObject) values;
				Intent it=new Intent();  
				it.putExtra("topicId", JSONUtil.getString(joo, "topicId"));
				it.putExtra("classId", classId);
				it.putExtra("specialId", specialId);
				it.putExtra("specialName", specialName);
				it.setClass(getActivity(), TopicDetaillActivity.class);   
				startActivity(it);
			}
		});
		// The first page is requested as soon as the adapter is built, before the list has the
		// adapter; rows appear once the notice callback attaches it.
		topic_detail_adapter.clear();
		topic_detail_adapter.useCache(CachePolicy.POLICY_NOCACHE);
		topic_detail_adapter.addparam("specialId", specialId);
		topic_detail_adapter.refresh();
		
	}
	public void toPublished(View view){
		Intent it=new Intent();  
		it.putExtra("classId", classId);
		it.putExtra("specialId", specialId);
		it.setClass(getActivity(), TopicPublishedActivity.class);   
		startActivity(it);
	}
	
	/**
	 * Lets the anonymous adapters, listeners and NetTasks reach the activity, where this would
	 * name the inner object.
	 */
	public BaseActivity getActivity(){
		return this;
	}
	
	/**
	 * Chooses the follow request when focusFlg is empty and the cancel request otherwise; both
	 * send the stored groupId and specialId. On success the server message is shown as a toast,
	 * "refreshFocusSpecial" is fired on the bus, and focusFlg and the icon flip. On a network
	 * error only a toast shows and the state stays as it was.
	 */
	public void toFocus(final View view){
		if(StringUtils.isEmpty(focusFlg)){
			DhNet net = new DhNet(API.URL_USER_FOCUS_SPECIAL);
			net.addParam("groupId", perference.groupId);
			net.addParam("specialId", specialId);
			// view must be the header's ImageView, since doInUI casts it.
			net.doGetInDialog(new NetTask(this){

				@Override
				public void onErray(Response rsp) {
					super.onErray(rsp);
					dialoger.showToastShort(getActivity(), "网络访问错误！");
				}
				
				@Override
				public void doInUI(Response response, Integer transfer) {
					dialoger.showToastShort(getActivity(), response.msg);
					bus.fireEvent("refreshFocusSpecial");
					// Any non-empty value marks the special as followed; the text "focus" itself
					// is never checked.
					focusFlg = "focus";
					((ImageView)view).setImageResource(R.drawable.tata_out);
				}
				
			});
		}else{
			DhNet net = new DhNet(API.URL_USER_FOCUS_SPECIAL_CANCEL);
			net.addParam("groupId", perference.groupId);
			net.addParam("specialId", specialId);
			net.doGetInDialog(new NetTask(this){

				@Override
				public void onErray(Response rsp) {
					super.onErray(rsp);
					dialoger.showToastShort(getActivity(), "网络访问错误！");
				}
				
				@Override
				public void doInUI(Response response, Integer transfer) {
					dialoger.showToastShort(getActivity(), response.msg);
					bus.fireEvent("refreshFocusSpecial");
					// The empty string sends the next click to the follow request.
					focusFlg = "";
					((ImageView)view).setImageResource(R.drawable.tata_add_up);
				}
				
			});
		}
	}
	
	
	/**
	 * Bound as the click handler of back_iv by its InjectView annotation.
	 */
	public void toBack(View view){
		finish();
	}
	
}
