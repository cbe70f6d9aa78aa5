/*
 * Robolectric tests of the launch path and the home screen. start() runs the splash screen until
 * it finishes and returns the intent it launched. home() builds HomeActivity from that intent and
 * checks its four tab labels. open() follows a click to the activity it starts. The tests chain
 * these helpers, and each step asserts the class of the next screen. The preferences and the
 * Family database are shared by the steps of a test, so later checks on the first-use state and
 * the group id depend on what the earlier steps stored.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;

import java.net.ResponseCache;
import java.util.List;

import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, the home screen with its tabs, leaving it, and registering from the binding screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static NutritionPerference perference() {
		// Fetched from the shared container on every call rather than kept, so each check reads
		// the current instance.
		return IocContainer.getShare().get(NutritionPerference.class);
	}

	/** AppStart as the launcher opens it; its 2 s fade runs with the frames: the screen it opens. */
	static Intent start() {
		long t = SystemClock.uptimeMillis();
		AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
		TestSupport.waitFor(() -> splash.isFinishing());
		// Checks that the splash did not finish early: at least 2000 ms of uptime passed between
		// building it and its finishing.
		assertTrue(SystemClock.uptimeMillis() - t >= 2000);
		// Returns the next started intent not yet consumed, or null if the splash started none;
		// callers read its component, so a splash that opened nothing fails them with a
		// NullPointerException.
		return shadowOf(splash).getNextStartedActivity();
	}

	static HomeActivity home(Intent it) {
		// Checks that start() led home; building HomeActivity with that same intent keeps any
		// extras the splash passed.
		assertEquals(HomeActivity.class.getName(), it.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, it).setup().get();
		assertEquals("首页\n记录\n挑食圈\n我的\n", TestSupport.texts(home.findViewById(R.id.mainPage_tabStrip)));
		return home;
	}

	@Test
	public void J1firstStartShowsTheIntroductionThenTheHomeScreen() {
		// The member from Family.start() fixes the group id that the home screen must end up
		// storing.
		UserDris me = Family.start();
		// The first launch opens the introduction, and the second start() goes home, so that first
		// launch must have cleared the first-use state.
		assertEquals(FirstUseIntroduceActivity.class.getName(), start().getComponent().getClassName());
		HomeActivity home = home(start());
		assertEquals(me.groupId, perference().groupId);
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.mainPage_tabStrip)).getChildAt(0)).getChildAt(1).performClick();
		// Runs the queued main-thread work so the pager has switched and inflated the page before
		// its texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.texts(home.findViewById(R.id.mainPage_mPager)).contains("今日营养\n饮食分析\n"));
	}

	@Test
	public void J3withoutAGroupTheStartGetsATrialAccount() {
		// With the introduction turned off and no family created, the start has no group to use.
		perference().isFirstUse = false;
		perference().commit();
		HomeActivity home = home(start());
		String group = perference().groupId;
		// A fresh group replaces the placeholder "default", and a member row with that group id is
		// found in the database.
		assertNotEquals("default", group);
		assertEquals(group, Family.db().queryFrist(UserDris.class, ":groupId = ?", group).groupId);
		assertFalse(home.isFinishing());
	}

	@Test
	public void J7backTwiceLeavesTheApp() {
		Family.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A full back press, down and up, only arms the exit: a toast asks for a second press and
		// the activity stays open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", TestSupport.toast());
		assertFalse(home.isFinishing());
		// The second press finishes the activity on its down event alone, without an up event.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	/**
	 * Precondition: the click must start an activity, or getNextStartedActivity returns null and
	 * the assertion below throws. The new activity is built from the captured intent so its extras
	 * carry over.
	 */
	static <T extends Activity> T open(Activity from, int click, Class<T> c) {
		from.findViewById(click).performClick();
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().get();
	}

	@Test
	public void J6registerWithAPasswordFromTheBindingScreenGoesHome() {
		UserDris me = Family.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LoginActivity login = open(home, R.id.layComAppTitbar_opsLogIV, LoginActivity.class);
		UserRegisterActivity reg = open(login, R.id.logRegist_registBtn, UserRegisterActivity.class);
		EditText account = reg.findViewById(R.id.include_phone_or_email_et);
		EditText pwd = reg.findViewById(R.id.include_password_et);
		EditText again = reg.findViewById(R.id.include_password_again_et);
		// Each row holds the account, the password, the confirmation and the expected toast. The
		// rows become valid field by field, so each row fails on the next check in turn, from an
		// empty account, through the 6 to 16 character limits, to a mismatch. A password of one
		// space counts as empty.
		String[][] bad = { { "", "", "", "请输入手机号码或邮箱地址" }, { "12345", "", "", "账号格式不正确" },
				{ "a@b.cn", " ", "", "请输入密码" }, { "a@b.cn", "12345", "", "密码不能小于6位" },
				{ "a@b.cn", "12345678901234567", "", "密码不能大于16位" }, { "a@b.cn", "123456", "", "请输入确认密码" },
				{ "a@b.cn", "123456", "12345", "确认密码密码不能小于6位" }, { "a@b.cn", "123456", "12345678901234567", "确认密码密码不能大于16位" },
				{ "a@b.cn", "123456", "1234567", "两次输入的密码不一致" } };
		for (String[] b : bad) {
			account.setText(b[0]);
			pwd.setText(b[1]);
			again.setText(b[2]);
			reg.findViewById(R.id.user_register_commit_btn).performClick();
			assertEquals(b[3], TestSupport.toast());
		}
		// A unique number after 138 gives an account that no earlier run has registered. The
		// password field still holds "123456" from the last row of bad, so only the confirmation
		// needs setting.
		account.setText("138" + AccountTest.unique());
		again.setText("123456");
		// The list is obtained before the click so that it can hold the request the click sends.
		List<String> sent = AccountTest.sent();
		reg.findViewById(R.id.user_register_commit_btn).performClick();
		TestSupport.waitFor(() -> reg.isFinishing());
		// Removes the process-wide default ResponseCache, so none stays installed for the steps
		// and tests that follow.
		ResponseCache.setDefault(null);
		assertEquals("注册成功", TestSupport.toast());
		// the password goes in the body, not in the URL
		assertTrue(sent.contains("POST " + API.URL_LOGINUSERREGISTER));
		// Registration closes the login screen as well and sends the user home, under a group
		// other than the family's.
		assertTrue(login.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertNotEquals(me.groupId, perference().groupId);

		// The finished login screen still opens a second register screen. The same account is then
		// refused as already taken, and the back text closes that screen.
		UserRegisterActivity twice = open(login, R.id.logRegist_registBtn, UserRegisterActivity.class);
		((EditText) twice.findViewById(R.id.include_phone_or_email_et)).setText(account.getText());
		((EditText) twice.findViewById(R.id.include_password_et)).setText("123456");
		((EditText) twice.findViewById(R.id.include_password_again_et)).setText("123456");
		twice.findViewById(R.id.user_register_commit_btn).performClick();
		TestSupport.waitFor(() -> "这个用户被注册了，换一个吧".equals(TestSupport.toast()));
		twice.findViewById(R.id.user_register_back_tv).performClick();
		assertTrue(twice.isFinishing());
	}
}
