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
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;

import java.time.Duration;

import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-use introduction, binding an account and registering one. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static String unique() {
		return String.format("%08d", System.nanoTime() % 100000000L);
	}

	@Test
	public void J2introductionPagesThroughAndTheLastPageOpensTheBinding() {
		FirstUseIntroduceActivity intro = Robolectric.buildActivity(FirstUseIntroduceActivity.class).setup().get();
		ViewFlipper pages = intro.findViewById(R.id.aboutViewFlipper);
		TestSupport.swipe(intro, pages, 0.2f, 0.8f);
		assertEquals("已经是第一页！", TestSupport.toast());
		for (int i = 1; i <= 4; i++) {
			TestSupport.swipe(intro, pages, 0.8f, 0.2f);
			assertEquals(i, pages.getDisplayedChild());
		}
		assertEquals(R.drawable.selected_dot, shadowOf(((ImageView) intro.findViewById(R.id.dot5)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.empty_dot, shadowOf(((ImageView) intro.findViewById(R.id.dot4)).getDrawable()).getCreatedFromResId());
		TestSupport.swipe(intro, pages, 0.8f, 0.2f);
		assertEquals("已经是最后一页", TestSupport.toast());
		TestSupport.swipe(intro, pages, 0.2f, 0.8f);
		assertEquals(3, pages.getDisplayedChild());
		TestSupport.swipe(intro, pages, 0.8f, 0.2f);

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
		String[][] bad = { { " ", "", "请输入手机号码或邮箱地址" }, { "12345", "", "账号格式不正确" }, { "a@b", "", "账号格式不正确" },
				{ "13800000000", " ", "请输入密码，4到16位" }, { "13800000000", "123", "密码不能小于4位" },
				{ "13800000000", "12345678901234567", "密码不能大于16位" } };
		for (String[] b : bad) {
			account.setText(b[0]);
			pwd.setText(b[1]);
			login.findViewById(R.id.logRegist_logBtn).performClick();
			assertEquals(b[2], TestSupport.toast());
		}
		String phone = "139" + unique();
		account.setText(phone);
		pwd.setText(" 1234 ");
		login.findViewById(R.id.logRegist_logBtn).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals("绑定成功", TestSupport.toast());
		assertEquals(phone, IocContainer.getShare().get(NutritionPerference.class).bindAcount);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, ((TextView) again.findViewById(R.id.logRegist_accountET)).getText().toString());
	}

	@Test
	public void J5registeringAnAccountGivesANewGroupAndClosesTheBinding() {
		UserDris user = Family.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("返回到登录\n注册用户\n注册\n", TestSupport.texts(reg.getWindow().getDecorView()));
		EditText account = reg.findViewById(R.id.register_accountET);
		account.setText("abc");
		reg.findViewById(R.id.register_commitBtn).performClick();
		assertEquals("账号格式不正确", TestSupport.toast());

		account.setText("u" + unique() + "@example.com");
		reg.findViewById(R.id.register_commitBtn).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals("注册成功", TestSupport.toast());
		String group = IocContainer.getShare().get(NutritionPerference.class).groupId;
		assertFalse(group.isEmpty());
		assertNotEquals(user.groupId, group);

		reg.findViewById(R.id.register_commitBtn).performClick();
		TestSupport.waitFor(() -> "这个用户被注册了，换一个吧".equals(TestSupport.toast()));
		reg.findViewById(R.id.titlebarBackbtnIv).performClick();
		assertTrue(reg.isFinishing());
	}
}
