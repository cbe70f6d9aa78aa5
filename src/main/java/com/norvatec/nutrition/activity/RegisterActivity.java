/*
 * Checks a single account field as a phone number or email address and, when it passes, asks the
 * server to register it. toRegister runs validateAccount, which sets mAccount and mInputType, and
 * only then calls userRegister, which sends both as GET parameters. A non-empty "data" string in
 * the server's JSON is stored as the preference groupId. The background step then hands the UI
 * step code 100, and a "closeLogin" event goes out on the event bus; any other reply gets code 200
 * and the already-registered toast.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	@InjectView(click = "toBackLast", id = R.id.titlebarBackbtnIv)
	private TextView backTV;
	@InjectView(click = "toRegister", id = R.id.register_commitBtn)
	private Button commitBtn;

	@InjectView(id = R.id.titlebarTitleTv)
	private TextView titleTV;

	@InjectView(id = R.id.register_accountET)
	private EditText register_accountET;

	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;
	@Inject
	EventBus bus;

	/**
	 * Set only by validateAccount, reset to null at the start of each check, and sent as the
	 * "account" parameter.
	 */
	private String mAccount;

	/**
	 * Sent as "inputType": "2" after a phone match, "1" after an email match.
	 */
	private String mInputType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		initViews();
	}

	private void initViews() {
		backTV.setText("返回到登录");
		titleTV.setText("注册用户");
	}

	public void toBackLast(View view) {
		finish();
	}

	public Activity getActivity() {
		return this;
	}

	public void toRegister(View view) {
		if (validateAccount()) {
			userRegister();
		}
	}

	public void userRegister() {
		try {
			DhNet net = new DhNet(API.URL_LOGINUSERREGISTER);
			net.addParam("account", mAccount);
			net.addParam("inputType", mInputType);
			net.doGet(new NetTask(RegisterActivity.this) {
				@Override
				public void onErray(Response response) {
					super.onErray(response);
					dialoger.showToastShort(RegisterActivity.this.getActivity(), "网络访问错误！");
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					// Runs off the UI thread; a missing JSON body and an empty "data" string both
					// lead to code 200.
					JSONObject group = response.jSON();
					if (group != null) {
						String group_id = JSONUtil.getString(group, "data");
						if (!StringUtils.isEmpty(group_id)) {
							// ReplyPublishedActivity later sends this value as "groupId".
							perference.groupId = group_id;
							perference.commit();
							transfer(response, 100);
						} else {
							transfer(response, 200);
						}
					} else {
						transfer(response, 200);
					}
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100) {
						dialoger.showToastShort(RegisterActivity.this.getActivity(), "注册成功");
						bus.fireEvent("closeLogin");
					} else if (transfer == 200) {
						dialoger.showToastShort(RegisterActivity.this.getActivity(), "这个用户被注册了，换一个吧");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean matchEmail(String email) {
		Pattern pattern = Pattern.compile("\\w[\\w.-]*@[\\w.]+\\.\\w+");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private boolean matchPhone(String phone) {
		// Accepts exactly 11 digits, or "+" followed by at least three digits: "13800000000" and
		// "+861" pass, "12345" does not.
		Pattern pattern = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	private boolean isNull(EditText editText) {
		// Trimmed first, so an entry of only spaces counts as empty.
		String text = editText.getText().toString().trim();
		if (text == null || text.length() <= 0) {
			return true;
		}
		return false;
	}

	private boolean validateAccount() {
		mAccount = null;
		if (isNull(register_accountET)) {
			dialoger.showToastShort(this, "请输入手机号码或邮箱地址");
			register_accountET.requestFocus();
			return false;
		} else {
			String userInfo = register_accountET.getText().toString().trim();
			// A phone match is tried before email, so "+8613800000000" is stored with type "2".
			if (matchPhone(userInfo)) {// 帐号是手机号
				if (userInfo.length() < 3) {
					dialoger.showToastShort(this, "账号格式不正确");
					register_accountET.requestFocus();
					return false;
				}
				Pattern pattern = Pattern.compile("(\\d{3,})|(\\+\\d{3,})");
				Matcher matcher = pattern.matcher(userInfo);
				if (matcher.matches()) {
					mAccount = userInfo;
					mInputType = "2";
					return true;
				}
			}

			// "12345" fails both checks and ends here with the format toast, and focus returns to
			// the field.
			if (matchEmail(userInfo)) {

				mAccount = userInfo;
				mInputType = "1";
				return true;
			} else {
				dialoger.showToastShort(this, "账号格式不正确");
				register_accountET.requestFocus();
				return false;
			}
		}
	}
}
