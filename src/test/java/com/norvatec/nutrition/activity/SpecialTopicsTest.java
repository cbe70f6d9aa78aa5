/*
 * Exercises a special's screen and publishing into it against the test server. It covers the
 * header with its notices, the tabs that reload the topic list, paging by pulling up and
 * following, as well as posting topics with an emoticon or a camera photo. open starts the special
 * and returns only once the list holds more than its header row, so callers can read rows at once.
 * Started activities are read back from Robolectric's shadow and rebuilt from their intents, so
 * one test can follow a flow across screens. Tests that swap a static API URL restore it in
 * finally because later tests share it.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A special's topics (tabs, paging, follow) and publishing a topic in it. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicsTest {

	/** The special as the circle tab opens it. */
	static SpecialActivity open(String specialId, String classId, String name) {
		// The extras carry the special's id, class, name, intro, image path and an empty follow
		// flag, for which the follow icon is expected in its add state.
		Intent it = new Intent().putExtra("specialId", specialId).putExtra("classId", classId).putExtra("specialName", name)
				.putExtra("intro", "简介").putExtra("imgUrl", "/images/special/" + specialId + ".png").putExtra("focusFlg", "");
		SpecialActivity a = Robolectric.buildActivity(SpecialActivity.class, it).setup().get();
		final ListView topics = a.findViewById(R.id.topic_detail_lv);
		// More than one child means the header and at least one topic row are laid out.
		TestSupport.waitFor(() -> topics.getChildCount() > 1);
		return a;
	}

	@Test
	public void J58specialShowsHeaderNoticesAndTopicsByTabWithPagingAndFollow() {
		Family.start();
		SpecialActivity a = open("3", "1", "家常菜交流");
		final ListView topics = a.findViewById(R.id.topic_detail_lv);
		View header = topics.getChildAt(0);
		assertEquals("家常菜交流\n简介\n关注\n发帖请配上菜的做法\n本周话题：最拿手的一道菜\n", TestSupport.texts(header));
		// The first page gives eleven rows with the header counted.
		assertEquals(11, topics.getCount());

		// pulled up at the end of the list, the next page comes
		topics.setSelection(10);
		// Idling lets the selection take effect, so the list is at its end before the drag.
		ShadowLooper.idleMainLooper();
		// Dragging the pull-to-refresh view from y 400 up to 100 pulls up at the end, which loads
		// the next page.
		J32RecipeListTest.drag(a.findViewById(R.id.main_pull_refresh_view), 400, 100);
		TestSupport.waitFor(() -> topics.getCount() > 11);

		// Switching tab reloads the list with that tab's topics, three rows here.
		a.findViewById(R.id.rbJinghua).performClick();
		TestSupport.waitFor(() -> topics.getCount() == 3);
		View first = topics.getChildAt(2);
		assertEquals("一周家常菜搭配建议\n精\n荐\n营养师小王\n2024-05-03 12:02\n0\n", TestSupport.texts(first));

		// Tapping a topic opens its detail screen with the topic id and the special's name.
		first.findViewById(R.id.topic_item_rl).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicDetaillActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("3", it.getStringExtra("topicId"));
		assertEquals("家常菜交流", it.getStringExtra("specialName"));

		final ImageView focus = header.findViewById(R.id.special_focus_iv);
		// The follow icon switches from its add drawable to the other one only after the server's
		// success toast.
		assertEquals(R.drawable.tata_add_up, shadowOf(focus.getDrawable()).getCreatedFromResId());
		focus.performClick();
		TestSupport.waitFor(() -> "关注成功".equals(TestSupport.toast()));
		assertEquals(R.drawable.tata_out, shadowOf(focus.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void J58topicsAreShownWhenTheNoticesCannotBeLoaded() {
		Family.start();
		String url = API.URL_GET_NOTICE_BY_SPECIAL;
		// With the notice request failing, the header keeps only the special's name, intro and
		// follow label, and the topic list still loads in full.
		API.URL_GET_NOTICE_BY_SPECIAL = "http://127.0.0.1:1/getNotice/";
		try {
			ListView topics = open("3", "1", "家常菜交流").findViewById(R.id.topic_detail_lv);
			assertEquals("家常菜交流\n简介\n关注\n", TestSupport.texts(topics.getChildAt(0)));
			assertEquals(11, topics.getCount());
		} finally {
			API.URL_GET_NOTICE_BY_SPECIAL = url;
		}
	}

	@Test
	public void J59aTopicTheServerRefusesKeepsItsDraft() {
		Family.start();
		// Special 99 is one the server rejects; the screen must stay open and keep the draft so
		// nothing typed is lost.
		TopicPublishedActivity a = Robolectric.buildActivity(TopicPublishedActivity.class,
				new Intent().putExtra("classId", "3").putExtra("specialId", "99")).setup().get();
		((EditText) a.findViewById(R.id.topic_title_et)).setText("今天的减脂午餐");
		((EditText) a.findViewById(R.id.content_et)).setText("鸡胸肉沙拉");
		a.findViewById(R.id.publish_ib).performClick();
		TestSupport.waitFor(() -> "没有这个专题".equals(TestSupport.toast()));
		assertFalse(a.isFinishing());
		assertEquals("鸡胸肉沙拉", ((EditText) a.findViewById(R.id.content_et)).getText().toString());
	}

	@Test
	public void J59publishATopicWithAndWithoutAPicture() throws Exception {
		Family.start();
		SpecialActivity special = open("4", "3", "减脂餐打卡");
		special.findViewById(R.id.topic_publish_iv).performClick();
		// The publish icon passes the special and class on, and this intent is reused for both
		// posts below.
		Intent publish = shadowOf(special).getNextStartedActivity();
		assertEquals("4", publish.getStringExtra("specialId"));
		assertEquals("3", publish.getStringExtra("classId"));

		ActivityController<TopicPublishedActivity> c = Robolectric.buildActivity(TopicPublishedActivity.class, publish).setup();
		TopicPublishedActivity a = c.get();
		// Title is checked before content, and each empty field stops the post with its own toast.
		a.findViewById(R.id.publish_ib).performClick();
		assertEquals("请输入标题", TestSupport.toast());
		((EditText) a.findViewById(R.id.topic_title_et)).setText("今天的减脂午餐");
		a.findViewById(R.id.publish_ib).performClick();
		assertEquals("请输入发布内容", TestSupport.toast());
		EditText content = a.findViewById(R.id.content_et);
		content.setText("鸡胸肉沙拉");
		// an emoticon from the first page goes in as its token, shown as a picture
		a.findViewById(R.id.face_input_ib).performClick();
		final ViewGroup pager = a.findViewById(R.id.viewpager);
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
		((GridView) pager.getChildAt(0)).performItemClick(null, 1, 1);
		// Item 1 of the first emoticon page appends its text token, and one ImageSpan draws it as
		// a picture while the text keeps the token.
		assertEquals("鸡胸肉沙拉[比心]", content.getText().toString());
		assertEquals(1, content.getText().getSpans(0, content.length(), ImageSpan.class).length);
		a.findViewById(R.id.publish_ib).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("发布成功", TestSupport.toast());

		// a second topic with a photo from the camera
		TopicPublishedActivity b = Robolectric.buildActivity(TopicPublishedActivity.class, publish).setup().get();
		((EditText) b.findViewById(R.id.topic_title_et)).setText("晒晒晚餐");
		((EditText) b.findViewById(R.id.content_et)).setText("清蒸鱼");
		b.findViewById(R.id.image_input_ib).performClick();
		b.findViewById(R.id.image_select_ok).performClick();
		// The popup is found through the application's shadow, since the test holds no reference
		// to it.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the output file; the test writes a real 400 × 300 JPEG there and
		// returns RESULT_OK with no data, so the screen must read the picture from the path it
		// chose.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
		// The delete icon appears only once a picture is attached.
		assertEquals(View.VISIBLE, b.findViewById(R.id.image_del_iv).getVisibility());
		b.findViewById(R.id.publish_ib).performClick();
		TestSupport.waitFor(() -> b.isFinishing());
		assertEquals("发布成功", TestSupport.toast());

		// the newest tab shows both, the photo one first with its picture mark
		SpecialActivity again = open("4", "3", "减脂餐打卡");
		again.findViewById(R.id.rbNew).performClick();
		final ListView topics = again.findViewById(R.id.topic_detail_lv);
		// Waiting on both the row count and the laid-out children ensures every row's text can be
		// read.
		TestSupport.waitFor(() -> topics.getCount() == 4 && topics.getChildCount() == 4);
		String texts = TestSupport.texts(topics);
		assertTrue(texts, texts.contains("晒晒晚餐\n图\n新\n挑食号"));
		assertTrue(texts, texts.contains("今天的减脂午餐\n新\n挑食号"));
	}
}
