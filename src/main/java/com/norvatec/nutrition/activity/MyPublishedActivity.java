/*
 * Shows the current user's own posts in a network-backed list and switches between posted topics
 * and posted replies with a two-button radio group. A single NetJSONAdapter is built once in
 * initMyPublishedTopicListView and loaded with type "topic". Each tab change resets that same
 * adapter's rows, parameters and cache policy, then reloads with the other type. Tapping a row
 * opens TopicDetaillActivity with ids taken from that row's JSON. The injected fields, perference
 * included, are read during onCreate, so they must already be filled when
 * initMyPublishedTopicListView runs.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class MyPublishedActivity extends BaseActivity {
	@InjectView(id = R.id.topic_detail_lv)
	ListView topic_detail_lv;	
	@Inject
	IDialog dialoger;	
	/**
	 * Created once in initMyPublishedTopicListView and reused by both tabs; it is null until that
	 * method has run.
	 */
	NetJSONAdapter topic_detail_adapter;
	@InjectView(id = R.id.rg_topbar_tab)
	RadioGroup rg_topbar_tab;
	@InjectView(id = R.id.rbAll)
	RadioButton rbAll;
	@InjectView(id = R.id.rbNew)
	RadioButton rbNew;
	/**
	 * The click attribute names toBack, so a tap on back_iv finishes the screen.
	 */
	@InjectView(click = "toBack", id = R.id.back_iv)
	View back_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_published);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		// Builds and loads the "topic" list before the listener is attached, so the first load
		// does not depend on a check-change event.
		initMyPublishedTopicListView();
		rg_topbar_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both cases run the same reset and reload and differ only in the "type" value.
                // cleanParams keeps the previous type from being sent along with the new one, and
                // clear removes the old tab's rows before the new ones arrive.
                switch (checkedId) {
                case R.id.rbAll:
        			topic_detail_adapter.clear();
        			topic_detail_adapter.cleanParams();
        			// Turning caching off makes every tab switch fetch fresh data from the server.
        			topic_detail_adapter.useCache(CachePolicy.POLICY_NOCACHE);
        			// The preference's groupId is what the request sends as userId.
        			topic_detail_adapter.addparam("userId", perference.groupId);
        			topic_detail_adapter.addparam("type", "topic");
        			topic_detail_adapter.refresh();
        			break;
                case R.id.rbNew:
        			topic_detail_adapter.clear();
        			topic_detail_adapter.cleanParams();
        			topic_detail_adapter.useCache(CachePolicy.POLICY_NOCACHE);
        			topic_detail_adapter.addparam("userId", perference.groupId);
        			topic_detail_adapter.addparam("type", "reply");
        			topic_detail_adapter.refresh();
        			break;
                }
            }
		});
	}

	/**
	 * 初始化我的发布（主题和回复）
	 */
	private void initMyPublishedTopicListView() {
		topic_detail_adapter = new NetJSONAdapter(
				API.URL_GETUSERPUBLISHED_TOPICS, getActivity(),
				R.layout.adapter_topic_item) {
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.tvTopicTitle),
						JSONUtil.getString(joo, "title"));
				ViewUtil.bindView(itemV.findViewById(R.id.tvUserName),
						JSONUtil.getString(joo, "specialName"));
				ViewUtil.bindView(itemV.findViewById(R.id.tvTime),
						JSONUtil.getString(joo, "createdOn"));
				ViewUtil.bindView(itemV.findViewById(R.id.tvCommentCount),
						JSONUtil.getString(joo, "replyCount"));
				// Each flag icon is shown only when its field's text is not empty by
				// StringUtils.isEmpty, so "isNew": "" hides isNew_iv. Both branches set
				// visibility, so the outcome never depends on the view's earlier state.
				if (StringUtils.isEmpty(JSONUtil.getString(joo, "isExistImg"))) {
					itemV.findViewById(R.id.isExistImg_iv).setVisibility(View.GONE);
				} else {
					itemV.findViewById(R.id.isExistImg_iv).setVisibility(
							View.VISIBLE);
				}
				if (StringUtils.isEmpty(JSONUtil.getString(joo, "isNew"))) {
					itemV.findViewById(R.id.isNew_iv).setVisibility(View.GONE);
				} else {
					itemV.findViewById(R.id.isNew_iv).setVisibility(View.VISIBLE);
				}
				if (StringUtils.isEmpty(JSONUtil.getString(joo, "isEssence"))) {
					itemV.findViewById(R.id.isEssence_iv).setVisibility(
							View.GONE);
				} else {
					itemV.findViewById(R.id.isEssence_iv).setVisibility(
							View.VISIBLE);
				}
				if (StringUtils.isEmpty(JSONUtil.getString(joo, "isAdivce"))) {
					itemV.findViewById(R.id.isAdivce_iv).setVisibility(View.GONE);
				} else {
					itemV.findViewById(R.id.isAdivce_iv).setVisibility(
							View.VISIBLE);
				}
				if (StringUtils.isEmpty(JSONUtil.getString(joo, "isHot"))) {
					itemV.findViewById(R.id.isHot_iv).setVisibility(View.GONE);
				} else {
					itemV.findViewById(R.id.isHot_iv).setVisibility(View.VISIBLE);
				}
			}	
		};
		// The listener fires for taps on topic_item_rl inside a row, and values is that row's
		// JSONObject.
		topic_detail_adapter.setOnInViewClickListener(R.id.topic_item_rl,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						JSONObject joo = (JSONObject) values;
						Intent it = new Intent();
						// TopicDetaillActivity receives topicId, classId, specialId and
						// specialName as string extras.
						it.putExtra("topicId", JSONUtil.getString(joo, "topicId"));	
						it.putExtra("classId", JSONUtil.getString(joo, "classId"));
						it.putExtra("specialId", JSONUtil.getString(joo, "specialId"));
						it.putExtra("specialName", JSONUtil.getString(joo, "specialName"));
						it.setClass(MyPublishedActivity.this.getActivity(),
								TopicDetaillActivity.class);
						startActivity(it);
					}
		});
		// Performs the same reset and load as the rbAll case, so the first screen shows topics.
		topic_detail_adapter.clear();
		topic_detail_adapter.cleanParams();
		topic_detail_adapter.useCache(CachePolicy.POLICY_NOCACHE);
		topic_detail_adapter.addparam("userId", perference.groupId);
		topic_detail_adapter.addparam("type", "topic");
		topic_detail_adapter.refresh();
		// The adapter is attached to the list only after the request has been started.
		topic_detail_lv.setAdapter(topic_detail_adapter);	
	}

	@Inject
	EventBus bus;
	@Inject
	NutritionPerference perference;

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void toBack(View view) {
		this.finish();
	}
	
	/**
	 * Lets the anonymous classes above reach this activity as a BaseActivity.
	 */
	public BaseActivity getActivity() {
		return this;
	}
	
}
