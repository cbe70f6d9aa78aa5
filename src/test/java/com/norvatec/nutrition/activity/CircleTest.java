/*
 * Checks the circle tab of HomeActivity and the class list opened from it, using a fresh group
 * from Family.start. The names and lists fill in only after replies arrive, so each check first
 * waits in TestSupport.waitFor for the expected text or child count. Activities that get started
 * are taken from the Robolectric shadows and are either inspected or built from their intent to
 * carry the flow on. icon reports which drawable the first special's follow button shows.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.UserDris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The circle tab, reached by HomeActivity's tab strip, and the class list. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {


	@Test
	public void J55circleShowsTheGroupAndItsCountsAndTheNameOpensTheRename() {
		UserDris user = Family.start();
		HomeActivity home = TestSupport.home(2);
		final TextView name = TestSupport.page(home).findViewById(R.id.user_group_name_tv);
		TestSupport.waitFor(() -> name.getText().length() > 0);
		// The group name defaults to a prefix plus the groupId. A new group has no topics, replies
		// or coins, so all three counts are 0.
		assertEquals("挑食号" + user.groupId, name.getText().toString());
		assertEquals("帖子(0)", ((TextView) home.findViewById(R.id.topic_count_tv)).getText().toString());
		assertEquals("回复(0)", ((TextView) home.findViewById(R.id.reply_count_tv)).getText().toString());
		assertEquals("金币(0)", ((TextView) home.findViewById(R.id.coin_count_tv)).getText().toString());

		name.performClick();
		// The rename screen is started for a result, which is how the new name gets back to the
		// tab.
		ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(GroupNameEditActivity.class.getName(), sent.intent.getComponent().getClassName());
		// It is built from the exact intent the tab sent, so its field starts with the current
		// name.
		GroupNameEditActivity edit = Robolectric.buildActivity(GroupNameEditActivity.class, sent.intent).setup().get();
		EditText field = edit.findViewById(R.id.group_name_et);
		assertEquals("挑食号" + user.groupId, field.getText().toString());
		field.setText("小明家");
		edit.findViewById(R.id.save_btn).performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		// Robolectric does not pass results between activities built separately, so the editor's
		// result code and intent are handed to home by hand. Only after that does the name show
		// the new text.
		shadowOf(home).receiveResult(sent.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("小明家", name.getText().toString());
	}

	@Test
	public void J56recommendedSpecialsAreListedAndOpenTheirSpecial() {
		Family.start();
		FragmentActivity home = TestSupport.home(2);
		final ListView advice = home.findViewById(R.id.system_advice_special);
		// Three recommended specials are listed. Their daily counts vary between runs, so every
		// count is replaced by 0 before the text is compared.
		TestSupport.waitFor(() -> advice.getChildCount() == 3);
		assertEquals("宝宝辅食\n辅食添加经验交流\n今日：0\n家常菜交流\n晒晒你家的饭桌\n今日：0\n减脂餐打卡\n每天一餐，坚持就是胜利\n今日：0\n",
				TestSupport.texts(advice).replaceAll("今日：\\d+", "今日：0"));
		TestSupport.answered();
		// A new group follows no specials yet.
		assertEquals(0, ((ListView) home.findViewById(R.id.my_focus_special)).getCount());

		advice.getChildAt(0).findViewById(R.id.special_item_ll).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("specialId"));
		assertEquals("2", it.getStringExtra("classId"));
		assertEquals("宝宝辅食", it.getStringExtra("specialName"));
		assertEquals("", it.getStringExtra("focusFlg"));
	}

	@Test
	public void J57followASpecialOfAClassThenUnfollowIt() {
		Family.start();
		HomeActivity home = TestSupport.home(2);
		// The add button on the circle page starts ClassTypeActivity, which is then built from
		// that started intent.
		TestSupport.page(home).findViewById(R.id.add_special_iv).performClick();
		ClassTypeActivity classes = Robolectric.buildActivity(ClassTypeActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		final ListView specials = classes.findViewById(R.id.category_sub_grid);
		// the first class's specials come without a tap
		TestSupport.waitFor(() -> specials.getChildCount() == 2);
		// Three classes are shown, and the two specials listed belong to the first of them.
		assertEquals("健康饮食\n母婴育儿\n减肥塑身\n", TestSupport.texts(classes.findViewById(R.id.category_grid)));
		assertEquals("家常菜交流\n晒晒你家的饭桌\n关注\n老人饮食\n软烂少盐也好吃\n关注\n", TestSupport.texts(specials));

		// Following shows the toast, and then the button switches to the out drawable. The test
		// waits for each in turn.
		specials.getChildAt(0).findViewById(R.id.item_specail_add).performClick();
		TestSupport.waitFor(() -> "关注成功".equals(TestSupport.toast()));
		TestSupport.waitFor(() -> icon(specials) == R.drawable.btn_detail_out_selector);
		// the circle tab, opened again, lists it among the followed specials
		final ListView followed = TestSupport.home(2).findViewById(R.id.my_focus_special);
		TestSupport.waitFor(() -> TestSupport.texts(followed).startsWith("家常菜交流\n"));

		// A second click on the same button unfollows, and the icon goes back to the add drawable.
		specials.getChildAt(0).findViewById(R.id.item_specail_add).performClick();
		TestSupport.waitFor(() -> "已取消关注".equals(TestSupport.toast()));
		TestSupport.waitFor(() -> icon(specials) == R.drawable.btn_detail_add_selector);

		// A tap on the row's container, not the follow button, opens the special. Its extras carry
		// the id, the name and an image URL ending in the id.
		specials.getChildAt(1).findViewById(R.id.item_container).performClick();
		Intent it = shadowOf(classes).getNextStartedActivity();
		assertEquals(SpecialActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("5", it.getStringExtra("specialId"));
		assertEquals("老人饮食", it.getStringExtra("specialName"));
		assertTrue(it.getStringExtra("imgUrl").endsWith("5.png"));
	}

	/**
	 * Reads, through the Robolectric shadow, the resource id that the first row's follow button
	 * drawable was created from, so the waits can compare it with drawable ids. It looks only at
	 * row 0.
	 */
	private static int icon(ListView specials) {
		ImageView add = specials.getChildAt(0).findViewById(R.id.item_specail_add);
		return shadowOf(add.getDrawable()).getCreatedFromResId();
	}
}
