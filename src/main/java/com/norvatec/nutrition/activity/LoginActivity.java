/*
 * Binds an account to the group stored in the preference. The screen shows the group id and the
 * last bound account, then checks the account and password when the bind button is pressed and
 * posts them to the bind endpoint. validateAccount and validatePwd must both pass before userBind
 * runs, because they fill mAccount, mInputType and mPassword, which the request reads. On a
 * successful response the account is saved to the preference and the screen closes; a "closeLogin"
 * event also closes it.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.eventbus.ann.OnEvent;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

/**
 * 绑定账户
 */
public class LoginActivity extends BaseActivity {
	@InjectView( id = R.id.logRegist_groupId )
	private EditText logRegist_groupId ;
	
	@Inject
	NutritionPerference perference;
	
	@InjectView( id = R.id.logRegist_accountET )
	private EditText logRegist_accountET ;
	
	@InjectView( id = R.id.logRegist_pwdET )
	private EditText logRegist_pwdET ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_or_regist);
		logRegist_groupId.setText("挑食号："+perference.groupId);
		logRegist_accountET.setText(perference.bindAcount);
		// Registers closeLogin with the event bus; without this call the "closeLogin" event would
		// not close this screen.
		EventInjectUtil.inject(this);
	}

	/**
	 * A registration screen fires "closeLogin" once it has a new group.
	 */
	@OnEvent(name = "closeLogin", onBefore = true, ui = true)
	public void closeLogin() {
		finish();
	}
	
	@InjectView( click = "toBind", id = R.id.logRegist_logBtn )
	private View logRegist_logBtn ;
	
	public void toBind(View v) {
		// Because && short-circuits, the password is checked only after the account passes. Each
		// check shows its own toast and focuses its field.
		if (validateAccount() && validatePwd()) {
			userBind();
		}
	}
	/**
	 * 邮箱验证
	 */
	private boolean matchEmail(String account) {
		Pattern emailPattern = Pattern.compile("\\w[\\w.-]*@[\\w.]+\\.\\w+");
		Matcher emailMatcher = emailPattern.matcher(account);
		return emailMatcher.matches();
	}
	/**
	 * 手机验证
	 */
	private boolean matchPhone(String account) {
		// This accepts exactly 11 digits, or a plus followed by three or more digits, e.g.
		// "12345678901" or "+861".
		Pattern phonePattern = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		Matcher phoneMatcher = phonePattern.matcher(account);
		return phoneMatcher.matches();
	}
	
	/**
	 * 空类型验证
	 */
	private boolean isNull(EditText editText) {
		String text = editText.getText().toString().trim();
		// Because of the trim, input made only of spaces counts as empty.
		return text == null || text.length() <= 0;
	}

	private String mAccount,mPassword ,mInputType;
	
	private boolean validateAccount() {
		// The field is reset first so a failed check leaves no account from an earlier attempt.
		mAccount = null;
		if (isNull(logRegist_accountET)) {
			dialoger.showToastShort(this, "请输入手机号码或邮箱地址");
			logRegist_accountET.requestFocus();
			return false;
		} else {
			String account = logRegist_accountET.getText().toString().trim();
			if (matchPhone(account)) {
				if (account.length() < 3) {
					dialoger.showToastShort(this, "账号格式不正确");
					logRegist_accountET.requestFocus();
					return false;
				}
				// Any input that passed matchPhone also fits this wider pattern, so phone input
				// ends here with inputType "2"; for example "+861" gives type 2.
				Pattern phonePattern = Pattern.compile("(\\d{3,})|(\\+\\d{3,})");// 输入手机检测结果
				Matcher phoneMatcher = phonePattern.matcher(account);
				if (phoneMatcher.matches()) {
					mAccount = account;
					mInputType ="2";
					return true;
				}
			}
			// Input that is not a phone number falls through to the email check, and inputType "1"
			// marks an email.
			if (matchEmail(account)) {
				mAccount = account;
				mInputType ="1";
				return true;
			} else {
				dialoger.showToastShort(this, "账号格式不正确");
				logRegist_accountET.requestFocus();
				return false;
			}
		}
	}
	/**
	 * The trimmed password must be 4 to 16 characters inclusive: "abc" is rejected as too short
	 * and "abcd" is accepted. mPassword is set only when all checks pass.
	 */
	private boolean validatePwd() {
		mPassword = null;
		String password = logRegist_pwdET.getText().toString().trim();
		if (password.length() == 0) {
			dialoger.showToastShort(this, "请输入密码，4到16位");
			logRegist_pwdET.requestFocus();
			return false;
		}
		if (password.length() <4 ) {
			dialoger.showToastShort(this, "密码不能小于4位");
			logRegist_pwdET.requestFocus();
			return false;
		}
		if (password.length() >16 ) {
			dialoger.showToastShort(this, "密码不能大于16位");
			logRegist_pwdET.requestFocus();
			return false;
		}
		mPassword = password;
		return true;
	}
	
	/**
	 * Inside the anonymous NetTask, this refers to the task, so this method supplies the activity
	 * to the dialoger.
	 */
	public Activity getActivity() {
		return this;
	}
	
	@Inject
	IDialog dialoger;
	public void userBind() {
		try {
			// The request sends the group id together with the three values that the validators
			// left in the fields.
			DhNet net = new DhNet(API.URL_USERBIND);
			net.addParam("groupId", perference.groupId);
			net.addParam("account", mAccount);
			net.addParam("password", mPassword);
			net.addParam("inputType", mInputType);
			
			net.doPost(new NetTask(this) {
				public void onErray(Response rsp) {
					super.onErray(rsp);
					dialoger.showToastShort(getActivity(), "网络访问错误！");
				};

				// A successful response is passed on as code 100 and any other response as 200,
				// and doInUI switches on that code.
				public void doInBackground(Response rsp) {
					super.doInBackground(rsp);
					transfer(rsp, rsp.isSuccess() ? 100 : 200);
				}

				@Override
				public void doInUI(Response rsp, Integer transfer) {
					switch (transfer) {
					case 100:// ok
						// onCreate reads bindAcount to pre-fill the account field, so the newly
						// bound account shows there.
						perference.bindAcount = mAccount;
						perference.refresh();
						dialoger.showToastShort(getActivity(), rsp.msg);
						finish();
						break;
					case 200:// refused, such as a wrong password
						dialoger.showToastShort(getActivity(), rsp.msg);
						break;
		
					}
				}
			});
		} catch (Exception e) {
			// Exceptions from building or sending the request are only printed, and no toast is
			// shown.
			e.printStackTrace();
		}
	}	

	@InjectView( click = "toRegister", id = R.id.logRegist_registBtn )
	private View logRegist_registBtn ;

	/**
	 * Registration with a password; it fires "closeLogin" and goes home once it has a new group.
	 */
	public void toRegister(View v) {
		startActivity(new Intent(this, UserRegisterActivity.class));
	}

	public void toBack(View v){
		finish();
	}
}
