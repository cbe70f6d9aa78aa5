/*
 * Covers a topic's detail screen with its header and numbered replies, replying and reporting, and
 * the list of the group's own topics and replies, all against the test server. Data is seeded on
 * the server first through post, which sends params and an optional picture through the app's
 * network classes and blocks until an answer arrives. The tests then open a screen and check what
 * it shows. open starts a topic the way a special's list would and waits for its first page. Reply
 * tests build the publish screen from the intent the topic screen started, fill it and tap
 * publish. Tests that break a static API URL restore it in finally.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic with its replies, replying, reporting, and the group's own posts. */
@RunWith(RobolectricTestRunner.class)
public class TopicRepliesTest {

	/** The topic as a special's list opens it, once its header and first replies are shown. */
	static TopicDetaillActivity open(String topicId) {
		Intent it = new Intent().putExtra("topicId", topicId).putExtra("classId", "1").putExtra("specialId", "3")
				.putExtra("specialName", "家常菜交流");
		final TopicDetaillActivity a = Robolectric.buildActivity(TopicDetaillActivity.class, it).setup().get();
		final ListView replies = a.findViewById(R.id.reply_detail_lv);
		// The wait needs page 1 and the header plus up to two replies laid out: a topic without
		// replies needs one child, one with ten replies needs three, so short topics end the wait
		// too.
		TestSupport.waitFor(() -> a.reply_detail_adapter.getPageNo() == 1
				&& replies.getChildCount() > Math.min(a.reply_detail_adapter.getCount(), 2));
		return a;
	}

	/** Sends what the app's publish screen would: params in pairs. */
	static void post(String url, String... params) {
		// The cast picks the overload taking a file, where null means a plain get with no upload.
		post(url, (File) null, params);
	}

	/** The same, with a picture as the upload's fileName when file is not null. */
	static void post(String url, File file, String... params) {
		DhNet net = new DhNet(url);
		// Params must come as name and value pairs, so their count has to be even.
		for (int i = 0; i < params.length; i += 2)
			net.addParam(params[i], params[i + 1]);
		final List<Response> got = new ArrayList<Response>();
		// doInUI records the answer, and the wait below returns as soon as one has arrived.
		NetTask task = new NetTask(RuntimeEnvironment.getApplication()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				got.add(response);
			}
		};
		// Without a file the params go by get; with one, upload sends the file under the name
		// fileName along with them.
		if (file == null)
			net.doGet(task);
		else
			net.upload("fileName", file, task);
		TestSupport.waitFor(() -> !got.isEmpty());
	}

	/** Puts the first page's emoticon at index in the reply being written. */
	static void emoticon(ReplyPublishedActivity a, int index) {
		// The face panel fills its pager asynchronously, so the grid is clicked only after its
		// first page exists.
		a.findViewById(R.id.face_input_ib).performClick();
		final ViewGroup pager = a.findViewById(R.id.viewpager);
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
		((GridView) pager.getChildAt(0)).performItemClick(null, index, index);
	}

	@Test
	public void J60topicShowsItsPostAndNumberedReplies() {
		Family.start();
		TopicDetaillActivity a = open("1");
		ListView replies = a.findViewById(R.id.reply_detail_lv);
		assertEquals("帖子详情", ((TextView) a.findViewById(R.id.titlebarTitleTv)).getText().toString());
		// The header shows the special's name, title, mark, author, time, reply count, report
		// label and body; with no picture its image view stays hidden.
		assertEquals("家常菜交流\n红烧肉怎么做才不腻\n精华\n厨房新手\n2024-05-01 12:00\n12\n举报\n先焯水再煸出油，加点山楂片。\n",
				TestSupport.texts(replies.getChildAt(0)));
		assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.topicImage).getVisibility());
		// Eleven rows: the header and ten replies, numbered from the first floor.
		assertEquals(11, replies.getCount());
		assertEquals("豆豆妈\n1楼\n先焯水去血沫。\n2024-05-20 08:00\n", TestSupport.texts(replies.getChildAt(1)));
		assertEquals("营养师小王\n2楼\n加冰糖炒糖色更好看。\n2024-05-20 08:01\n", TestSupport.texts(replies.getChildAt(2)));

		// Tapping the reply count opens the reply screen for this topic within this special.
		replies.getChildAt(0).findViewById(R.id.tvReplyCount).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ReplyPublishedActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("topicId"));
		assertEquals("3", it.getStringExtra("specialId"));
		// the special's name leads back to it
		replies.getChildAt(0).findViewById(R.id.tvBlockName).performClick();
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void J60aRowReusedForAReplyWithAPictureShowsIt() throws Exception {
		UserDris user = Family.start();
		// Two replies are seeded on topic 6 before opening it, first a plain one and then one with
		// a small JPEG, so they appear in that order.
		post(API.URL_REPLY_PUBLISH, "groupId", user.groupId, "content", "没有图", "topicId", "6", "specialId", "3");
		File photo = File.createTempFile("reply", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		post(API.URL_REPLY_PUBLISH, photo, "groupId", user.groupId, "content", "有图", "topicId", "6", "specialId", "3");
		TopicDetaillActivity a = open("6");
		ListView replies = a.findViewById(R.id.reply_detail_lv);
		View plain = replies.getChildAt(1);
		assertEquals(View.GONE, plain.findViewById(R.id.reply_image_iv).getVisibility());
		assertEquals(View.VISIBLE, replies.getChildAt(2).findViewById(R.id.reply_image_iv).getVisibility());
		// scrolled, the list hands the first reply's row to the second one
		View reused = a.reply_detail_adapter.getView(1, plain, replies);
		assertEquals("有图", ((TextView) reused.findViewById(R.id.tvTopicContent)).getText().toString());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.reply_image_iv).getVisibility());
	}

	@Test
	public void J61replyWithAnEmoticonShowsAsTheNextFloor() {
		Family.start();
		TopicDetaillActivity topic = open("4");
		// Topic 4 starts with only its header, so the new reply becomes the first floor.
		assertEquals(1, ((ListView) topic.findViewById(R.id.reply_detail_lv)).getCount());
		topic.findViewById(R.id.titlebarContainsOptionsBtn).performClick();
		ReplyPublishedActivity a = Robolectric.buildActivity(ReplyPublishedActivity.class, shadowOf(topic).getNextStartedActivity())
				.setup().get();
		assertEquals("帖子回复", ((TextView) a.findViewById(R.id.titlebarTitleTv)).getText().toString());
		// As a reply screen it hides the title field and checks only the content.
		assertEquals(View.GONE, a.findViewById(R.id.topic_title_et).getVisibility());
		a.findViewById(R.id.publish_ib).performClick();
		assertEquals("请输入回复内容", TestSupport.toast());
		((EditText) a.findViewById(R.id.content_et)).setText("先切片");
		// Emoticon 0 appends its token after the typed text.
		emoticon(a, 0);
		a.findViewById(R.id.publish_ib).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("回复成功", TestSupport.toast());

		ListView replies = open("4").findViewById(R.id.reply_detail_lv);
		assertEquals(2, replies.getCount());
		TextView body = replies.getChildAt(1).findViewById(R.id.tvTopicContent);
		assertEquals("先切片[爱你]", body.getText().toString());
		// The stored token comes back as text with exactly one ImageSpan drawing it.
		assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);
		assertEquals("1楼", ((TextView) replies.getChildAt(1).findViewById(R.id.tvCommentLay)).getText().toString());
	}

	@Test
	public void J62reportATopicIsSentWithoutASpecial() {
		Family.start();
		TopicDetaillActivity topic = open("5");
		((ListView) topic.findViewById(R.id.reply_detail_lv)).getChildAt(0).findViewById(R.id.tvJubao).performClick();
		// A report starts the same publish screen without specialId, and sending it gives a report
		// toast rather than a reply one.
		Intent it = shadowOf(topic).getNextStartedActivity();
		assertEquals("5", it.getStringExtra("topicId"));
		assertFalse(it.hasExtra("specialId"));
		ReplyPublishedActivity a = Robolectric.buildActivity(ReplyPublishedActivity.class, it).setup().get();
		((EditText) a.findViewById(R.id.content_et)).setText("广告");
		a.findViewById(R.id.publish_ib).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("举报已提交，谢谢", TestSupport.toast());
	}

	@Test
	public void J63myTopicsAndRepliesOpenTheirTopic() {
		UserDris user = Family.start();
		// Seeds one topic and one reply from the test user's group so the screen has both kinds to
		// list.
		post(API.URL_TOPIC_PUBLISH, "groupId", user.groupId, "title", "我家的早餐", "content", "豆浆油条", "classId", "1",
				"specialId", "5");
		post(API.URL_REPLY_PUBLISH, "groupId", user.groupId, "content", "学到了", "topicId", "2", "specialId", "3");
		MyPublishedActivity a = Robolectric.buildActivity(MyPublishedActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.topic_detail_lv);
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		// The regex cuts out the time line and the 0 after it, so the check does not depend on
		// when the test runs.
		assertEquals("我家的早餐\n新\n老人饮食\n", TestSupport.texts(list).replaceAll("\n\\d{4}-.*\n0\n", "\n"));

		// The other tab lists topics the group replied to, so the reply seeded on topic 2 brings
		// that topic here.
		a.findViewById(R.id.rbNew).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(list).startsWith("今天的晚饭晒一晒\n"));
		assertEquals(1, list.getCount());
		list.getChildAt(0).findViewById(R.id.topic_item_rl).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicDetaillActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("topicId"));
		assertEquals("1", it.getStringExtra("classId"));
		assertEquals("家常菜交流", it.getStringExtra("specialName"));
	}

	@Test
	public void aReplyThatCannotBeSentSaysSoAndStaysOpen() {
		Family.start();
		String url = API.URL_REPLY_PUBLISH;
		// An unreachable local port makes sending fail with a network toast while the screen stays
		// open; finally restores the shared URL before the second case runs.
		API.URL_REPLY_PUBLISH = "http://127.0.0.1:1/replyUpload/";
		try {
			ReplyPublishedActivity a = sendReply("4");
			TestSupport.waitFor(() -> "网络访问错误！".equals(TestSupport.toast()));
			assertFalse(a.isFinishing());
		} finally {
			API.URL_REPLY_PUBLISH = url;
		}
		// one the server refuses says why and keeps its text
		ReplyPublishedActivity b = sendReply("99");
		TestSupport.waitFor(() -> "回复失败".equals(TestSupport.toast()));
		assertFalse(b.isFinishing());
		assertEquals("好", ((EditText) b.findViewById(R.id.content_et)).getText().toString());
	}

	/** Sends the reply 好 to the topic from its publish screen. */
	private static ReplyPublishedActivity sendReply(String topicId) {
		// Sets the content and taps publish without waiting, leaving each caller to wait for its
		// own toast.
		ReplyPublishedActivity a = Robolectric.buildActivity(ReplyPublishedActivity.class,
				new Intent().putExtra("topicId", topicId).putExtra("specialId", "3")).setup().get();
		((EditText) a.findViewById(R.id.content_et)).setText("好");
		a.findViewById(R.id.publish_ib).performClick();
		return a;
	}
}
