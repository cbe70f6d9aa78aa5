/*
 * Drives the first-use introduction, the binding screen and the registration screen through
 * Robolectric, and checks their toasts, the activities they start and what ends up in
 * NutritionPerference. The binding and registering tests first call Family.start so that a group
 * exists. They then build the screens and click their buttons. Replies from the server come back
 * asynchronously, so after any click that needs one the test waits in TestSupport.waitFor until
 * the screen finishes or a toast appears. unique supplies fresh account names, and sent records
 * the requests the app makes.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-use introduction, binding an account and registering one. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Keeps the last eight decimal digits of System.nanoTime, zero-padded, so each run uses
	 * account names not registered before. For example, 1234567890123 % 100000000 gives 67890123.
	 */
	static String unique() {
		return String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** From now on the requests the app sends, each as "METHOD url", seen through the JVM's response cache. */
	static List<String> sent() {
		// A CopyOnWriteArrayList, because the cache may be consulted on the thread doing the
		// request while the test reads the list on its own thread.
		List<String> sent = new CopyOnWriteArrayList<String>();
		// Installs a cache for the whole JVM that records each caching URLConnection request until
		// ResponseCache.setDefault(null) removes it.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				sent.add(method + " " + uri);
				// Null means no cached answer, so every request still goes to the network and the
				// cache only records it.
				return null;
			}

			// Returning null stores nothing from the response.
			public CacheRequest put(URI uri, URLConnection c) {
				return null;
			}
		});
		return sent;
	}

	@Test
	public void J2introductionPagesThroughAndTheLastPageOpensTheBinding() {
		FirstUseIntroduceActivity intro = Robolectric.buildActivity(FirstUseIntroduceActivity.class).setup().get();
		ViewFlipper pages = intro.findViewById(R.id.aboutViewFlipper);
		// The first-page toast shows that a swipe from 0.2f to 0.8f moves backwards.
		TestSupport.swipe(intro, pages, 0.2f, 0.8f);
		assertEquals("已经是第一页！", TestSupport.toast());
		// Four forward swipes step the ViewFlipper to children 1 through 4. Counting from 0, child
		// 4 is the fifth and last page.
		for (int i = 1; i <= 4; i++) {
			TestSupport.swipe(intro, pages, 0.8f, 0.2f);
			assertEquals(i, pages.getDisplayedChild());
		}
		// On the last page the indicator shows dot5 with the selected drawable and dot4 with the
		// empty one.
		assertEquals(R.drawable.selected_dot, shadowOf(((ImageView) intro.findViewById(R.id.dot5)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.empty_dot, shadowOf(((ImageView) intro.findViewById(R.id.dot4)).getDrawable()).getCreatedFromResId());
		TestSupport.swipe(intro, pages, 0.8f, 0.2f);
		assertEquals("已经是最后一页", TestSupport.toast());
		// Going back to child 3 and then forward again shows that swiping still works after the
		// boundary toast.
		TestSupport.swipe(intro, pages, 0.2f, 0.8f);
		assertEquals(3, pages.getDisplayedChild());
		TestSupport.swipe(intro, pages, 0.8f, 0.2f);

		// A swipe with no distance acts as a tap on the last page. The main looper is advanced by
		// 1100 ms before the started intent is read.
		TestSupport.swipe(intro, pages, 0.5f, 0.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void J4bindingChecksTheAccountAndPasswordThenBindsTheGroup() {
		UserDris user = Family.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("挑食号：" + user.groupId, ((TextView) login.findViewById(R.id.logRegist_groupId)).getText().toString());
		EditText account = login.findViewById(R.id.logRegist_accountET);
		EditText pwd = login.findViewById(R.id.logRegist_pwdET);
		// Each row holds an account, a password and the expected toast. The toast is read straight
		// after the click with no wait, so these checks happen before any request. The rows cover
		// a blank account, malformed phone and mail values, a blank password, and the lengths 3
		// and 17 on either side of the 4 to 16 range.
		String[][] bad = { { " ", "", "请输入手机号码或邮箱地址" }, { "12345", "", "账号格式不正确" }, { "a@b", "", "账号格式不正确" },
				{ "13800000000", " ", "请输入密码，4到16位" }, { "13800000000", "123", "密码不能小于4位" },
				{ "13800000000", "12345678901234567", "密码不能大于16位" } };
		for (String[] b : bad) {
			account.setText(b[0]);
			pwd.setText(b[1]);
			login.findViewById(R.id.logRegist_logBtn).performClick();
			assertEquals(b[2], TestSupport.toast());
		}
		// "139" plus eight digits makes an 11-digit number that is new on each run.
		String phone = "139" + unique();
		account.setText(phone);
		// The surrounding spaces still lead to a successful binding, so only the four characters
		// between them count.
		pwd.setText(" 1234 ");
		// Recording starts here, so the rejected attempts above do not appear in the list.
		List<String> sent = sent();
		login.findViewById(R.id.logRegist_logBtn).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		// Removes the JVM-wide recorder so that later tests' requests are not collected.
		ResponseCache.setDefault(null);
		assertEquals("绑定成功", TestSupport.toast());
		// the password goes in the body, not in the URL
		assertTrue(sent.contains("POST " + API.URL_USERBIND));
		// The bound account is stored in the preferences, and a newly built binding screen fills
		// its account field from there.
		assertEquals(phone, IocContainer.getShare().get(NutritionPerference.class).bindAcount);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, ((TextView) again.findViewById(R.id.logRegist_accountET)).getText().toString());
		// the server refuses another password for that account: the screen says so and stays
		((EditText) again.findViewById(R.id.logRegist_pwdET)).setText("9999");
		again.findViewById(R.id.logRegist_logBtn).performClick();
		// This refusal comes from the server, so the test waits for the toast instead of reading
		// it at once.
		TestSupport.waitFor(() -> "密码错误".equals(TestSupport.toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void J5registeringAnAccountGivesANewGroupAndClosesTheBinding() {
		UserDris user = Family.start();
		// The binding screen is built first so the test can see that a successful registration
		// finishes it too.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("返回到登录\n注册用户\n注册\n", TestSupport.texts(reg.getWindow().getDecorView()));
		EditText account = reg.findViewById(R.id.register_accountET);
		// "abc" is neither a phone number nor a mail address and is rejected without a wait.
		account.setText("abc");
		reg.findViewById(R.id.register_commitBtn).performClick();
		assertEquals("账号格式不正确", TestSupport.toast());

		account.setText("u" + unique() + "@example.com");
		reg.findViewById(R.id.register_commitBtn).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals("注册成功", TestSupport.toast());
		// After registering, the preferences hold the new group, which differs from the group
		// Family.start made.
		String group = IocContainer.getShare().get(NutritionPerference.class).groupId;
		assertFalse(group.isEmpty());
		assertNotEquals(user.groupId, group);

		// Submitting the same address again, which is still in the field, makes the server refuse
		// it. The test waits for that toast.
		reg.findViewById(R.id.register_commitBtn).performClick();
		TestSupport.waitFor(() -> "这个用户被注册了，换一个吧".equals(TestSupport.toast()));
		reg.findViewById(R.id.titlebarBackbtnIv).performClick();
		assertTrue(reg.isFinishing());
	}
}
