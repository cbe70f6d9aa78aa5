/*
 * Edits one member's profile record for a chosen date. On create, the form is filled from the
 * stored history row that matches userId, the preference group and the selected date; if there is
 * none, the member's base record is used instead. Each dropdown field opens a picker screen, and
 * dorpDown_select remembers which field was clicked so that onActivityResult can write the
 * returned value back into it. toSave checks the fields in order and sends them in a request. In
 * the background it parses the returned history, then updates or inserts it locally under the same
 * userId, group and date, and closes the screen on success.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CircleImageView;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

public class UserHistoryInfoUpdateActivity extends BaseActivity {
	@InjectView(id = R.id.register_username_et)
	EditText usernameEt;
	@InjectView(click = "toDropDownSelect", id = R.id.register_birth_tv)
	TextView userBirthTv;
	@InjectView(id = R.id.person_height_et)
	EditText heightTv;
	@InjectView(id = R.id.weight_et)
	EditText weightTv;
	@InjectView(click = "toDropDownSelect", id = R.id.register_people_tv)
	TextView workPropertyTv;
	@InjectView(click = "toDropDownSelect", id = R.id.register_stress_tv)
	TextView workStressTv;
	@InjectView(click = "toSave", id = R.id.reForm_cmtIV)
	ImageView reForm_cmtIV;
	@InjectExtra(name = "userId")
	String userId;
	@InjectExtra(name = "selectDate")
	String updateDate;
	@InjectView(click = "toBack", id = R.id.reForm_backIV)
	TextView reForm_backIV;
	
	@InjectView(click = "changeSex", id = R.id.reForm_boyTV)
	TextView reForm_boyTV;
	
	@InjectView(click = "changeSex", id = R.id.reForm_girlTV)
	TextView reForm_girlTV;
	@InjectView(id = R.id.user_profile_image)
	CircleImageView headerIv;
	
	//用户分组的key
	String peoples_key = "";
	/**
	 * Pregnancy index; it is only read for the label when peoples_key is "1", but it is always
	 * sent on save.
	 */
	String pregnancy_key = "";
	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;

	/**
	 * View id of the last dropdown field clicked; onActivityResult uses it to decide which field
	 * the result belongs to.
	 */
	int dorpDown_select;
	private static final String HEIGHT = "身高 (厘米)";
	private static final String WEIGHT = "体重 (公斤)";
	SpannableString mSpannableH;
	SpannableString mSpannableW;

	

	/**
	 * 1 means male and 0 means female; -1 means nothing is chosen yet, so setSexShow leaves both
	 * toggles alone and toSave sends an empty sex.
	 */
	private int whichSexChecked = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_form);
		
		this.overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		reForm_backIV.setText("成员更新");
		initSpannable();

		// The date-specific history row takes priority over the base profile, so reopening the
		// same date shows what was saved for that date.
		UserDrisHistory historyUserDris = db.queryFrist(
				UserDrisHistory.class, ":userId = ? and :groupId = ? and :createtime = ?", userId,
				perference.groupId, updateDate);
		
		if (historyUserDris != null) {

			usernameEt.setText(historyUserDris.getUserName());
			userBirthTv.setText(historyUserDris.getBirthday());
			heightTv.setText(String.valueOf(historyUserDris.getHeight()));
			weightTv.setText(String.valueOf(historyUserDris.getWeight()));

			// Any sex value other than the literal "男" selects female (0).
			if (historyUserDris.getSex().equals("男")) {
				whichSexChecked = 1;
				
			} else {
				whichSexChecked = 0;
				
			}
			setSexShow(whichSexChecked);
			// Intensity is stored as an index string, e.g. "2" shows API.workings[2]; an empty
			// value leaves the field blank.
			if (!StringUtils.isEmpty(historyUserDris.getIntensity()))
				workStressTv.setText(API.workings[Integer.parseInt(historyUserDris.getIntensity())]);

			if (!StringUtils.isEmpty(historyUserDris.getCrow())) {
				peoples_key = historyUserDris.getCrow();
				pregnancy_key = historyUserDris.getPregnancy();
				// Crowd "1" takes its label from API.pregnancy at the pregnancy index; any other
				// crowd, e.g. "3", shows API.crow[3].
				if ("1".equals(historyUserDris.getCrow())) {
					workPropertyTv.setText(API.pregnancy[Integer.parseInt(historyUserDris
							.getPregnancy())]);

				} else
					workPropertyTv.setText(API.crow[Integer.parseInt(historyUserDris.getCrow())]);

			}
		} else {
			UserDris userDris = db.queryFrist(
					UserDris.class, ":userId = ? and :groupId = ? ", userId,
					perference.groupId);
			// With no such record either, the form stays blank.
			if (userDris == null) {
				return;
			}
			usernameEt.setText(userDris.getUserName());
			userBirthTv.setText(userDris.getBirthday());
			heightTv.setText(String.valueOf(userDris.getHeight()));
			weightTv.setText(String.valueOf(userDris.getWeight()));

			if (userDris.getSex().equals("男")) {
				whichSexChecked = 1;
				
			} else {
				whichSexChecked = 0;
				
			}
			setSexShow(whichSexChecked);
			if (!StringUtils.isEmpty(userDris.getIntensity()))
				workStressTv.setText(API.workings[Integer.parseInt(userDris.getIntensity())]);

			if (!StringUtils.isEmpty(userDris.getCrow())) {
				peoples_key = userDris.getCrow();
				pregnancy_key = userDris.getPregnancy();
				if ("1".equals(userDris.getCrow())) {
					workPropertyTv.setText(API.pregnancy[Integer.parseInt(userDris
							.getPregnancy())]);

				} else
					workPropertyTv.setText(API.crow[Integer.parseInt(userDris.getCrow())]);

			}
		}
	}

	private void initSpannable() {
		mSpannableH = new SpannableString(HEIGHT);
		// "身高 (厘米)" has 7 characters, so characters 3 to 7 are "(厘米)", the unit, which is drawn at
		// 80% size.
		mSpannableH.setSpan(new RelativeSizeSpan(0.8f), 3, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableH.setSpan(new StyleSpan(Typeface.NORMAL), 3, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mSpannableW = new SpannableString(WEIGHT);
		mSpannableW.setSpan(new RelativeSizeSpan(0.8f), 3, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableW.setSpan(new StyleSpan(Typeface.NORMAL), 3, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		heightTv.setHint(mSpannableH);
		weightTv.setHint(mSpannableW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 is acted on; any other code leaves every field as it was.
		if (10 == resultCode) {

			switch (dorpDown_select) {
			case R.id.register_birth_tv:
				String ymd = data.getExtras().getString("result");
				userBirthTv.setText(ymd);
				break;
			case R.id.register_people_tv:
				// The crowd picker returns int indexes (0 when absent) that are stored as strings,
				// plus the label text in "content", which is shown.
				String crow = String.valueOf(data.getIntExtra("crow", 0));
				String pregnancy = String.valueOf(data.getIntExtra("pregnancy", 0));
				String crow_sub = data.getStringExtra("content");
				
				peoples_key = crow;
				pregnancy_key = pregnancy;
				workPropertyTv.setText(crow_sub);
				break;
			case R.id.register_stress_tv:
				String working = data.getExtras().getString("result");
				workStressTv.setText(working);
				break;

			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void toDropDownSelect(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.register_birth_tv:
			intent.setClass(this, YMDSelectActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.register_people_tv:
			// A male has no crowd choice, so no picker opens; the crowd is forced to index "0" and
			// its label is shown at once.
			if (whichSexChecked == 1) {
				peoples_key = "0";
				pregnancy_key = "0";
				workPropertyTv.setText(API.crow[Integer.parseInt(peoples_key)]);
			} else {
				intent.setClass(this, CrowSelectActivity.class);
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.register_stress_tv:
			intent.setClass(this, WorkingSelectActivity.class);
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
		// This is set after the picker is started, which is fine because the result only arrives
		// after this method has returned.
		dorpDown_select = v.getId();
	}

	public void toSave(View v) {
		
		try {
			
			// The checks stop at the first empty or invalid field, show a toast and focus that
			// field; the request is sent only when every check passes.
			if (usernameEt.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请输入用户名");
				usernameEt.requestFocus();
			}

			else if (usernameEt.getText().toString().length() > 15) {
				dialoger.showToastShort(this, "用户名最大长度15个字符");
				usernameEt.requestFocus();
			}

			else if (userBirthTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择出生日期");
				userBirthTv.requestFocus();
			}

			else if (userBirthTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择出生日期");
				userBirthTv.requestFocus();
			}

			else if (heightTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请按厘米单位输入身高");
				heightTv.requestFocus();
			}

			else if (weightTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请按公斤单位输入体重");
				weightTv.requestFocus();
			}

			else if (workPropertyTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择人群");
				workPropertyTv.requestFocus();
			}

			else if (workStressTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择劳动强度");
				workStressTv.requestFocus();
			}

			else {
				DhNet net = new DhNet(API.URL_USER_HISTORY_UPDATE);
				net.addParam("userId", userId);
				net.addParam("groupId", perference.groupId);
				net.addParam("latitude", perference.latitude);
				net.addParam("longitude", perference.longitude);
				net.addParam("name", usernameEt.getText());
				// The sex is sent as the label text of the chosen toggle, so it follows the layout
				// text.
				String sex = "";
				if (whichSexChecked == 0) {
					sex = reForm_girlTV.getText().toString();
				} else if (whichSexChecked == 1) {
					sex = reForm_boyTV.getText().toString();
				}
				net.addParam("sex", sex);
				net.addParam("birthday", userBirthTv.getText());
				net.addParam("height", heightTv.getText());
				net.addParam("weight", weightTv.getText());
				net.addParam("crowd", peoples_key);
				net.addParam("pregnancy", pregnancy_key);
				// The work stress is sent as its displayed label, not as an index.
				net.addParam("laodongliang", workStressTv.getText());

				net.doGetInDialog(new NetTask(this) {

					@Override
					public void onErray(Response response) {
						super.onErray(response);
						dialoger.showToastShort(getActivity(), "网络访问错误！");
					}

					@Override
					public void doInBackground(Response response) {
						super.doInBackground(response);
						try {

							UserDrisHistory userHistory = response.modelFromData(UserDrisHistory.class);
							
							// The date is overwritten with the selected date so that the stored
							// row has the same key that onCreate looks up.
							userHistory.setCreatetime(updateDate);

							//更新数据库
							
							UserDrisHistory savedHistory = db.queryFrist(UserDrisHistory.class, ":userId = ? and :groupId = ? and :createtime = ?", userHistory.userId, perference.groupId, updateDate);
							
							// This is an upsert on (userId, group, date): an existing row for that
							// date is updated, otherwise a new one is saved, so one date keeps
							// only one row.
							if (savedHistory != null) {
								db.update(userHistory, ":userId = ? and :groupId = ? and :createtime = ?", userHistory.userId, perference.groupId, userHistory.createtime);
							} else {
								db.save(userHistory);
							}
														
							// The id returned by the server replaces the one received as an extra.
							userId = userHistory.getUserId();

							response.addBundle("user", userHistory);
							// Code 100 hands over to doInUI. If parsing or saving throws, nothing
							// is handed over, and the screen stays open and tells the user.
							transfer(response, 100);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}


					@Override
					public void doInUI(Response response, Integer transfer) {

						// Anything other than 100 is reported as a network error.
						if (transfer == 100) {
							Toast.makeText(getActivity(), "更新成功！",
									Toast.LENGTH_SHORT).show();
							
							finish();
						} else {
							dialoger.showToastShort(getActivity(), "网络访问错误！");
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the anonymous NetTask a reference to this activity, used as the context for its
	 * toasts.
	 */
	public BaseActivity getActivity() {
		return this;
	}

	public void toBack(View v) {
		finish();
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
	} 

	/**
	 * The chosen toggle gets a green background with white text and the other grey with black; any
	 * flag other than 0 or 1 changes nothing.
	 */
	private void setSexShow(int flag){
		if(flag ==0){
			reForm_boyTV.setBackgroundColor(getResources().getColor(R.color.grey));
			reForm_boyTV.setTextColor(Color.BLACK);
			reForm_girlTV.setBackgroundColor(getResources().getColor(R.color.android_green));
			reForm_girlTV.setTextColor(Color.WHITE);
		}
		else if(flag==1){
			reForm_boyTV.setBackgroundColor(getResources().getColor(R.color.android_green));
			reForm_boyTV.setTextColor(Color.WHITE);
			reForm_girlTV.setBackgroundColor(getResources().getColor(R.color.grey));
			reForm_girlTV.setTextColor(Color.BLACK);
		}
	}

	public void changeSex(View view) {
		switch (view.getId()) {
		case R.id.reForm_boyTV:
			whichSexChecked = 1;
			// A boy has only the general crowd, so a crowd picked before is replaced by it.
			if (!StringUtils.isEmpty(peoples_key)) {
				peoples_key = "0";
				pregnancy_key = "0";
				workPropertyTv.setText(API.crow[0]);
			}
			break;
		// Choosing female keeps any crowd already picked.
		case R.id.reForm_girlTV:
			whichSexChecked = 0 ;
			break;
		default:
			break;
		}
		setSexShow(whichSexChecked);
	}
	
	
}
