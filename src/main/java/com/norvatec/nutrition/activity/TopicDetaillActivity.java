/*
 * Shows one forum post with its numbered replies and links to the reply and report screens.
 * onCreate builds the reply adapter first, then requests the post, so the adapter already exists
 * when the post response arrives. That response fills an inflated header view, refreshes the
 * adapter, attaches the header, and only then sets the adapter on the list. Pull-to-refresh
 * callbacks later drive the same adapter: the footer loads the next page and the header reloads
 * it. Every request and every child screen is keyed by the injected topicId, classId and specialId
 * extras.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.util.ExpressionUtil;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.PullToRefreshView;

import java.util.Date;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

/**
 * 帖子 详情
 * 
 */
public class TopicDetaillActivity extends BaseActivity {
	/**
	 * The click attribute names a public method on this activity (toBack), so renaming that method
	 * breaks the binding.
	 */
	@InjectView(click = "toBack", id = R.id.titlebarBackbtnIv)
	View titlebarBackbtnIv;

	@InjectView(id = R.id.titlebarTitleTv)
	TextView titlebarTitleTv;

	/**
	 * Title bar action button, bound by name to toPublish; onCreate sets its icon to the write
	 * drawable.
	 */
	@InjectView(click = "toPublish", id = R.id.titlebarContainsOptionsBtn)
	ImageView reply_publish_tv;

	@InjectView(id = R.id.reply_detail_lv)
	ListView reply_detail_lv;

	/**
	 * Shown as the section name in the post header; tapping that name closes this screen.
	 */
	@InjectExtra(name = "specialName")
	public String specialName;
	@InjectExtra(name = "classId")
	public String classId;

	@InjectExtra(name = "topicId")
	public String topicId;

	@InjectExtra(name = "specialId")
	public String specialId;

	@InjectView(id = R.id.main_pull_refresh_view)
	PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_detail);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		titlebarTitleTv.setText("帖子详情");
		reply_publish_tv.setImageResource(R.drawable.blog_write);
		// The adapter must be created here, before getTopicInfo, because the post response
		// callback refreshes it and sets it on the list.
		initReplyView();
		getTopicInfo();
		initRefreshListview();
	}

	/**
	 * 刷新
	 */
	private void initRefreshListview() {
		// 加载更多
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Waits 1000 ms before paging, then always ends the footer animation, even if no
				// further page exists.
				mPullToRefreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Clears the adapter's isLoading flag before asking it for the next page.
						reply_detail_adapter.isLoading = false;
						reply_detail_adapter.showNext();

						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});
		// 刷新
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mPullToRefreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Reloads the replies and stamps the header with the current local time in
						// the device's locale format.
						reply_detail_adapter.refresh();
						mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
					}
				}, 1000);

			}
		});
	}

	/**
	 * 帖子详情
	 */
	private void getTopicInfo() {
		// Sends topicId, classId and specialId with no cache, so each visit fetches fresh data
		// while a dialog is shown.
		DhNet net = new DhNet(API.URL_GETTOPICINFO);
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.addParam("topicId", topicId);
		net.addParam("classId", classId);
		net.addParam("specialId", specialId);
		net.doGetInDialog(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Inflates the header with no parent; the ListView supplies its layout params when
				// the header is added.
				LinearLayout topic_detaill_lay = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_topic_detail_header, null);
				JSONObject json = response.jSONFromData();
				TextView tvBlockName = (TextView) topic_detaill_lay.findViewById(R.id.tvBlockName);
				ViewUtil.bindView(tvBlockName, specialName);
				tvBlockName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
				// Title, author and time are bound as raw strings from the response JSON.
				ViewUtil.bindView(topic_detaill_lay.findViewById(R.id.tvTopicTitle), JSONUtil.getString(json, "title"));
				ViewUtil.bindView(topic_detaill_lay.findViewById(R.id.tvUserName), JSONUtil.getString(json, "name"));
				ViewUtil.bindView(topic_detaill_lay.findViewById(R.id.tvTime), JSONUtil.getString(json, "createdOn"));
				TextView tv_reply_count = (TextView) topic_detaill_lay.findViewById(R.id.tvReplyCount);
				ViewUtil.bindView(tv_reply_count, JSONUtil.getString(json, "replyCount"));
				tv_reply_count.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toPublish(v);
					}
				});
				topic_detaill_lay.findViewById(R.id.tvJubao).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toJubao(v);
					}
				});
				// Avatars are served from API.ROOT + "/upload/" + fimalyImage, so "a.png" loads
				// from ROOT/upload/a.png; an empty value leaves the layout's default image.
				if (!StringUtils.isEmpty(JSONUtil.getString(json, "fimalyImage"))) {
					ViewUtil.bindView(topic_detaill_lay.findViewById(R.id.ivUserIcon),
							API.ROOT + "/upload/" + JSONUtil.getString(json, "fimalyImage"));
				}

				// 表情信息处理
				SpannableString spannableString = ExpressionUtil.getExpressionString(getActivity(),
						JSONUtil.getString(json, "body"));
				((TextView) topic_detaill_lay.findViewById(R.id.tvTopicContent)).setText(spannableString);
				// An empty filePath hides the image; otherwise filePath is appended directly to
				// API.ROOT with no "/upload/" segment.
				if (StringUtils.isEmpty(JSONUtil.getString(json, "filePath"))) {
					topic_detaill_lay.findViewById(R.id.topicImage).setVisibility(View.GONE);
				} else {
					ViewUtil.bindView(topic_detaill_lay.findViewById(R.id.topicImage), API.ROOT
							+ JSONUtil.getString(json, "filePath"), "defalut");
				}
				// 是否精华
				View ivTopicType = topic_detaill_lay.findViewById(R.id.ivTopicType);
				// Any non-empty isEssence value shows the badge; an empty or missing one hides it.
				if (StringUtils.isEmpty(JSONUtil.getString(json, "isEssence"))) {
					ivTopicType.setVisibility(View.GONE);
				} else {
					ivTopicType.setVisibility(View.VISIBLE);
				}

				// 初始化 帖子回复
				reply_detail_adapter.refresh();

				// The header must be added before setAdapter. Passing false for isSelectable makes
				// the header ignore list item clicks.
				reply_detail_lv.addHeaderView(topic_detaill_lay, null, false);
				reply_detail_lv.setAdapter(reply_detail_adapter);
			}

		});
	}

	/**
	 * Shared by getTopicInfo and both refresh listeners; it is created in initReplyView.
	 */
	NetJSONAdapter reply_detail_adapter;

	/**
	 * 初始化 帖子回复
	 */
	private void initReplyView() {
		// Binds each reply row from its JSON item using the same field names as the post header.
		reply_detail_adapter = new NetJSONAdapter(API.URL_GETREPLY_LIST, getActivity(), R.layout.adapter_reply_detail_item) {
			@Override
			public void bindView(View itemV, int position, final JSONObject json) {
				if (!StringUtils.isEmpty(JSONUtil.getString(json, "fimalyImage"))) {
					ViewUtil.bindView(itemV.findViewById(R.id.ivUserIcon),
							API.ROOT + "/upload/" + JSONUtil.getString(json, "fimalyImage"));
				}

				ViewUtil.bindView(itemV.findViewById(R.id.tvUserName), JSONUtil.getString(json, "name"));
				// The floor label is the adapter position plus one, so the first reply (position
				// 0) reads "1楼".
				ViewUtil.bindView(itemV.findViewById(R.id.tvCommentLay), (position + 1) + "楼");
				ViewUtil.bindView(itemV.findViewById(R.id.tvTime), JSONUtil.getString(json, "createdOn"));

				// 表情信息处理
				SpannableString spannableString = ExpressionUtil.getExpressionString(getActivity(),
						JSONUtil.getString(json, "body"));
				((TextView) itemV.findViewById(R.id.tvTopicContent)).setText(spannableString);
				if (StringUtils.isEmpty(JSONUtil.getString(json, "filePath"))) {
					itemV.findViewById(R.id.reply_image_iv).setVisibility(View.GONE);
				} else {
					// Recycled rows may have been hidden for an earlier reply, so visibility is
					// set back before the image loads.
					itemV.findViewById(R.id.reply_image_iv).setVisibility(View.VISIBLE);
					ViewUtil.bindView(itemV.findViewById(R.id.reply_image_iv),
							API.ROOT + JSONUtil.getString(json, "filePath"), "defalut");
				}
			}
		};
		// The adapter is cleared and configured here but fetches nothing until refresh is called
		// in the post callback.
		reply_detail_adapter.clear();
		reply_detail_adapter.useCache(CachePolicy.POLICY_NOCACHE);
		// Only topicId is sent for replies; classId and specialId are not.
		reply_detail_adapter.addparam("topicId", topicId);
	}

	/**
	 * 去回复的页面
	 * 
	 * @param v
	 */
	public void toPublish(View v) {
		// 去发布
		Intent it = new Intent();
		// The reply screen gets topicId and specialId.
		it.putExtra("topicId", topicId);
		it.putExtra("specialId", specialId);
		it.setClass(getActivity(), ReplyPublishedActivity.class);
		startActivity(it);
	}

	/**
	 * 去举报
	 * 
	 * @param v
	 */
	public void toJubao(View v) {
		// 去举报
		Intent it = new Intent();
		// The report path opens the same ReplyPublishedActivity but passes only topicId.
		it.putExtra("topicId", topicId);
		it.setClass(getActivity(), ReplyPublishedActivity.class);
		startActivity(it);
	}

	public void toBack(View v) {
		finish();
	}

	/**
	 * Gives the anonymous NetTask, adapter and listener classes a typed reference to this
	 * activity.
	 */
	public BaseActivity getActivity() {
		return this;
	}

}
