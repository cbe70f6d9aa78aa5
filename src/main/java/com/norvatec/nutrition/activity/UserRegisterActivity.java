/*
 * Registers an account with a phone number or an email and a password. toRegister runs the three
 * validators in order; they store the trimmed account, its type and the password in fields, which
 * userRegister then posts. In the background, a non-empty "data" value in the JSON reply is saved
 * as the preference group id, and code 100 is passed to the UI. The UI then fires "closeLogin" and
 * opens the home screen; any other reply passes 200, which reports the account as taken.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class UserRegisterActivity extends BaseActivity {

	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.include_phone_or_email_et)
	EditText mEtAccount;
	@InjectView(id = R.id.include_password_et)
	EditText mEtPwd;
	@InjectView(id = R.id.include_password_again_et)
	EditText mEtPwdAgain;
	@InjectView(click = "toRegister", id = R.id.user_register_commit_btn)
	Button registerBtn;
	@Inject
	NutritionPerference perference;
	@Inject
	EventBus bus;
	// 账号
	private String mAccount;
	// 密码
	private String mPassword;
	// 账号类型
	private String mInputType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
	}

	public void toBack(View view) {
		finish();
	}

	public void toRegister(View e) {

		// The && short-circuits, so only the first failing validator shows its toast; all three
		// must pass so that mAccount, mInputType and mPassword are set before userRegister reads
		// them.
		if (validateAccount() && validatePwd() && validateAgainPwd()) {

			if (!mEtPwd.getText().toString()
					.equals(mEtPwdAgain.getText().toString())) {
				dialoger.showToastShort(this, "两次输入的密码不一致");
				mEtPwdAgain.requestFocus();
			} else {
				userRegister();
			}
		}
	}

	public void userRegister() {
		try {

			DhNet net = new DhNet(API.URL_LOGINUSERREGISTER);
			net.addParam("account", mAccount);
			net.addParam("password", mPassword);
			net.addParam("inputType", mInputType);
			net.doPost(new NetTask(this) {

				@Override
				public void onErray(Response response) {
					super.onErray(response);
					dialoger.showToastShort(getActivity(), "网络访问错误！");
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);

					JSONObject json = response.jSON();
					if (json != null) {
						// The group id is the "data" string of the reply, e.g. {"data":"12"}
						// stores "12"; a missing or empty value is treated as a failed
						// registration.
						String group_id = JSONUtil.getString(json, "data");
						if (!StringUtils.isEmpty(group_id)) {
							perference.groupId = group_id;
							perference.refresh();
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

						dialoger.showToastShort(getActivity(), "注册成功");
						// 关闭登录页面
						bus.fireEvent("closeLogin");

						// 转到主页
						redirectTo();
					} else if (transfer == 200) {

						dialoger.showToastShort(getActivity(), "这个用户被注册了，换一个吧");
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 邮箱验证规则
	private boolean matchEmail(String email) {
		String chk = "\\w[\\w.-]*@[\\w.]+\\.\\w+";
		Pattern p = Pattern.compile(chk);
		Matcher m = p.matcher(email);
		return m.matches();

	}

	// 电话号码验证规则
	private boolean matchPhone(String phone) {
		// The whole string must be exactly 11 digits, or "+" followed by at least 3 digits; e.g.
		// "13800000000" and "+861" match, while "1380000000" (10 digits) does not.
		String chk = "(\\d{11})|(\\+\\d{3,})";
		Pattern p = Pattern.compile(chk);
		Matcher m = p.matcher(phone);

		return m.matches();

	}

	private boolean isNull(EditText et) {
		// Trimmed first, so input made only of whitespace counts as empty.
		String convertString = et.getText().toString().trim();

		if (convertString == null || convertString.length() <= 0) {
			return true;
		}
		return false;
	}

	private boolean validateAccount() {
		// Cleared first, so a failed check never leaves an earlier account in place.
		mAccount = null;
		if (isNull(mEtAccount)) {
			dialoger.showToastShort(this, "请输入手机号码或邮箱地址");
			mEtAccount.requestFocus();
		} else {
			String account = mEtAccount.getText().toString().trim();
			// The phone check runs first; an account containing "@" matches neither phone pattern,
			// so it falls through to the email check.
			if (matchPhone(account) && Pattern.compile("(\\d{3,})|(\\+\\d{3,})").matcher(account).matches()) {
				mAccount = account;
				// 手机号
				mInputType = "2";
				return true;
			} else if (matchEmail(account)) {
				mAccount = account;
				// 邮箱
				mInputType = "1";
				return true;
			} else {
				dialoger.showToastShort(this, "账号格式不正确");
				mEtAccount.requestFocus();
			}

			return false;
		}
		return false;
	}

	private boolean validatePwd() {
		mPassword = null;
		String pwd = mEtPwd.getText().toString().trim();
		// The trimmed length must be 6 to 16, e.g. 5 characters are rejected and 16 are accepted;
		// the trimmed value is what gets sent.
		if (pwd.length() == 0) {
			dialoger.showToastShort(this, "请输入密码");
			mEtPwd.requestFocus();
		} else if (pwd.length() < 6) {
			dialoger.showToastShort(this, "密码不能小于6位");
			mEtPwd.requestFocus();
		} else if (pwd.length() > 16) {
			dialoger.showToastShort(this, "密码不能大于16位");
			mEtPwd.requestFocus();
		} else {
			mPassword = pwd;
			return true;
		}
		return false;
	}

	private boolean validateAgainPwd() {

		// Same length rules as the password, but this value is not stored; it only takes part in
		// the equality check in toRegister.
		String pwd = mEtPwdAgain.getText().toString().trim();
		if (pwd.length() == 0) {
			dialoger.showToastShort(this, "请输入确认密码");
			mEtPwdAgain.requestFocus();
		} else if (pwd.length() < 6) {
			dialoger.showToastShort(this, "确认密码密码不能小于6位");
			mEtPwdAgain.requestFocus();
		} else if (pwd.length() > 16) {
			dialoger.showToastShort(this, "确认密码密码不能大于16位");
			mEtPwdAgain.requestFocus();
		} else {

			return true;
		}
		return false;
	}

	/**
	 * 转到主页
	 */
	private void redirectTo() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Closing this screen keeps Back on the home screen from returning to registration.
		finish();
	}

	public BaseActivity getActivity() {

		return this;
	}
}
