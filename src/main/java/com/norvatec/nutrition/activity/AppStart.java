/*
 * Splash screen: fades its view in and, when the fade ends, routes to one of three places based on
 * stored preferences. On first use it clears isFirstUse and opens the intro screen. If a group id
 * other than "default" is stored, it opens HomeActivity. Otherwise it registers a trial user over
 * the network and opens HomeActivity once that succeeds.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

/**
 * app启动类,启动动画结束后跳转到相应的界面
 */
public class AppStart extends BaseActivity {

	@Inject
	NutritionPerference perference; // 配置文件

	@Inject
	IDialog dialoger;

	@Inject
	DhDB db;// 数据库

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.activity_start, null);
		setContentView(view);
		// Injection must run before perference is used, and the preferences are loaded before the
		// fade so that onAnimationEnd reads the stored values.
		InjectUtil.inject(this);
		perference.load(); // 加载配置文件
		// 渐变展示启动屏
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(2000);
		view.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// 判断是不是第一次使用，
				Intent it = new Intent();
				if (perference.isFirstUse) {
					perference.isFirstUse = false;
					perference.refresh();
					it.setClass(AppStart.this, FirstUseIntroduceActivity.class);
					AppStart.this.startActivity(it);
					finish();
				} else if (!StringUtils
						.isEmpty(perference.groupId)&&!"default".equals(perference.groupId)) {// 当前用户已注册
					perference.load();
					redirectTo();
				} else {
					toTryUserRegister(); // 用户试用账号
				}
			}
		});
	}

	private void redirectTo() {
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 注册试用用户
	 */
	public void toTryUserRegister() {

		try {
			DhNet dhNet = new DhNet(API.URL_TRYUSERREGISTER);
			// The latitude and longitude held in the preferences are sent as parameters of a GET
			// request.
			dhNet.addParam("latitude", perference.latitude);
			dhNet.addParam("longitude", perference.longitude);
			dhNet.doGet(new NetTask(this) {
				@Override
				public void onErray(Response response) {
					// On a network error only a toast is shown; the splash stays open and no
					// redirect happens.
					super.onErray(response);
					dialoger.showToastShort(AppStart.this.getActivity(), "网络访问错误！");
				}
				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					try {

						List<UserDris> userList = response
								.listFromData(UserDris.class);
						// Every returned user is saved, and groupId ends up as the last user's; an
						// empty list leaves groupId unchanged but still leads to the redirect.
						for (UserDris user : userList) {
							db.save(user);
							perference.groupId = user.getGroupId();
						}
						perference.refresh();
						// 100 is the code doInUI checks before redirecting. A parsing exception
						// skips this call, so the screen stays on the splash.
						transfer(response, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100) {
						redirectTo();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BaseActivity getActivity() {
		// 返回上下文 this
		return this;
	}

}
