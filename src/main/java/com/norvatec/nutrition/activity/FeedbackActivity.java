/*
 * Collects user feedback from a grid of six preset tags, a free-text field and a star rating, and
 * sends it to the feedback endpoint with a GET request. Tapping a tag runs selectTag, which
 * records the tapped position in feedbackList and rewrites the text field from that list, so after
 * each tap the field lists the chosen tags in tap order. toSave sends the rating, the field text
 * and the stored group id as "userid". It closes the screen only after the network task reports
 * success code 100.
 */
package com.norvatec.nutrition.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

public class FeedbackActivity extends BaseActivity {

	@InjectView(id = R.id.layoutWithBackBtnBackIv, click = "clickToBack")
	ImageView titlebarBackIv;

	@InjectView(id = R.id.layoutWithBackBtnTitleTv)
	TextView titlebarTitleTv;

	@InjectView(id = R.id.userFeedbackGridView)
	GridView tags;

	@InjectView(id = R.id.userFeedbackSuggestionEt)
	EditText inputSuggestions;

	@InjectView(id = R.id.userFeedbackRatingbar)
	RatingBar star;

	@InjectView(id = R.id.userFeedbackCommitBtn, click = "toSave")
	Button commit;

	@InjectView(id = R.id.userFeedbackCancelBtn, click = "toRate")
	Button cancel;

	/**
	 * Labels shown in the grid. Their indices are the positions that selectTag stores in
	 * feedbackList, so this order must match the grid.
	 */
	private String[] gridViewTags = { "界面简洁", "功能实用", "速度很快", "界面很丑", "功能很差",
			"相应太慢" };

	/**
	 * Grid positions chosen so far, in tap order and with no duplicates. It lives as long as the
	 * activity and is never cleared here.
	 */
	private ArrayList<Integer> feedbackList = new ArrayList<Integer>();

	@Inject
	IDialog dialoger;
	
	@Inject
	NutritionPerference perference;

	private String result = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right); // 新页面从右进入动画
		initViews();
		tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						R.anim.popup_grow_fade_in));
				// Each position from 0 to 5 maps to one tag and goes to selectTag. Any other
				// position only gets the grow animation.
				switch (position) {
				case 0:
					selectTag(position, result);
					break;
				case 1:
					selectTag(position, result);
					break;
				case 2:
					selectTag(position, result);
					break;
				case 3:
					selectTag(position, result);
					break;
				case 4:
					selectTag(position, result);
					break;
				case 5:
					selectTag(position, result);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initViews() {

		titlebarTitleTv.setText("意见反馈");

		// Each row is a one-entry map under the key "item", which the adapter binds to the label
		// view inside each grid cell.
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for (int i = 0; i < gridViewTags.length; i++) {
			Map<String, String> listItem = new HashMap<String, String>();
			listItem.put("item", gridViewTags[i]);
			listItems.add(listItem);
		}

		SimpleAdapter tagsAdapter = new SimpleAdapter(this, listItems,
				R.layout.feedback_gridview_item, new String[] { "item" },
				new int[] { R.id.feedback_gv_item_tv });
		tags.setAdapter(tagsAdapter);

	}

	public void toRate(View view) {
		finish();
	}

	
	/**
	 * Rebuilds the whole suggestion string from feedbackList on every call, so setText replaces
	 * anything typed into the field. Example: tapping positions 2, 0, then 2 again leaves the list
	 * as [2, 0]. The third tap shows the repeat toast, and the field still lists tag 2 then tag 0,
	 * each followed by a space.
	 */
	public void selectTag(int position, String result) {
		String suggestion = "";
		if (feedbackList.isEmpty()) {
			feedbackList.add(0, position);
			suggestion += gridViewTags[position] + " ";
		} else {
			if (feedbackList.contains(position)) {
				for (Integer pos : feedbackList) {
					suggestion += gridViewTags[pos] + " ";
				}
				Toast.makeText(this, "请不要重复按下.", Toast.LENGTH_SHORT).show();
			} else {
				feedbackList.add(position);
				for (Integer pos : feedbackList) {
					suggestion += gridViewTags[pos] + " ";
				}
			}
		}
		inputSuggestions.setText(suggestion);
	}

	public void clickToBack(View v) {
		finish();
	}

	public void toSave(View view) {
		// Submits when there is a rating above zero or non-empty text. With neither, only a prompt
		// toast is shown.
		if (star.getRating() != 0 || !StringUtils.isEmpty(inputSuggestions.getText().toString())) {
			try {
				DhNet net = new DhNet(API.URL_USERFEEDBACK);
				net.addParam("userid", perference.groupId);
				net.addParam("level", star.getRating());
				net.addParam("advice", inputSuggestions.getText());
				net.doGet(new NetTask(this) {
					@Override
					public void onErray(Response response) {
						super.onErray(response);
						dialoger.showToastShort(getActivity(), "网络访问错误！");
					}

					@Override
					public void doInBackground(Response response) {
						super.doInBackground(response);
						try {
							// Hands code 100 on to doInUI. An exception here is only printed, and
							// no success code is passed on.
							transfer(response, 100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void doInUI(Response response, Integer transfer) {
						// Only code 100 shows the thanks toast and closes the screen. Otherwise
						// the rating and text stay in place.
						if (transfer == 100) {
							dialoger.showToastShort(getActivity(), "谢谢反馈，提交成功！");
							finish();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dialoger.showToastShort(getActivity(), "亲！还没有评价哦");
		}
	}

	public BaseActivity getActivity() {
		return this;
	}

}
