/*
 * Drives three screens opened from the settings rows: paging the about screen by flings, sending
 * feedback built from stars, tags and text, and downloading recommended apps. The download tests
 * cover progress, pausing, resuming and the install request. Screens are built with Robolectric
 * and driven through their views. dot reports which page indicator is lit, and fling passes a
 * horizontal swipe straight to the activity's gesture handler. The download tests need
 * TestSupport.server for the app list and the package files, and they poll with
 * TestSupport.waitFor because the list and each download complete asynchronously.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ViewFlipper;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.download.Conf;
import com.norvatec.nutrition.download.DownloadBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings rows' screens: about (J68), feedback (J72), recommended apps (J73). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Returns the index of the one dot showing the selected drawable, -1 when none does and -2
	 * when two or more do, so a test expecting one lit dot catches both a missing and an extra
	 * one.
	 */
	static int dot(AboutActivity a) {
		int[] dots = { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5 };
		int on = -1;
		for (int i = 0; i < dots.length; i++)
			if (shadowOf(((ImageView) a.findViewById(dots[i])).getDrawable()).getCreatedFromResId() == R.drawable.selected_dot)
				on = on == -1 ? i : -2;
		return on;
	}

	/**
	 * Both events sit near y 300, so only the x distance counts: from 400 to 250 is a 150-pixel
	 * move to the left, and 1000 is passed as the x velocity.
	 */
	static void fling(AboutActivity a, float fromX, float toX) {
		a.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 310, 0), 1000, 0);
	}

	@Test
	public void J68AboutPagesFollowTheFlingsAndWrapAround() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于挑食", TestSupport.texts(a.findViewById(R.id.layoutWithBackBtnTitleTv)).trim());
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.aboutViewFlipper);
		assertEquals(5, pages.getChildCount());
		assertEquals(0, dot(a));
		// A leftward fling advances from page 0 to page 1.
		fling(a, 400, 250);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(1, dot(a));
		// a short move changes nothing
		assertFalse(a.onFling(MotionEvent.obtain(0, 0, 0, 400, 300, 0), MotionEvent.obtain(0, 50, 1, 350, 300, 0), 1000, 0));
		// Two rightward flings from page 1 go back to page 0 and then wrap round to the last page,
		// 4.
		fling(a, 100, 300);
		fling(a, 100, 300);
		assertEquals(4, pages.getDisplayedChild());
		assertEquals(4, dot(a));
		// A leftward fling from the last page wraps round to page 0.
		fling(a, 400, 250);
		assertEquals(0, pages.getDisplayedChild());
		assertEquals(0, dot(a));
		a.findViewById(R.id.layoutWithBackBtnBackIv).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void J72FeedbackNeedsStarsOrTextThenIsSent() {
		Family.start();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals("意见反馈", TestSupport.texts(a.findViewById(R.id.layoutWithBackBtnTitleTv)).trim());
		// With neither a rating nor any text, commit is refused with a toast.
		a.findViewById(R.id.userFeedbackCommitBtn).performClick();
		assertEquals("亲！还没有评价哦", TestSupport.toast());

		// each tag tapped once is written into the text, in tap order
		GridView tags = (GridView) a.findViewById(R.id.userFeedbackGridView);
		assertEquals("界面简洁\n功能实用\n速度很快\n界面很丑\n功能很差\n相应太慢\n", TestSupport.texts(tags));
		// Tag 1 is tapped a second time below; that tap only toasts, so the text holds tags 1 and
		// 4 once each, every one followed by a space.
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		tags.performItemClick(tags.getChildAt(4), 4, 4);
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		assertEquals("请不要重复按下.", TestSupport.toast());
		EditText text = (EditText) a.findViewById(R.id.userFeedbackSuggestionEt);
		assertEquals("功能实用 功能很差 ", text.getText().toString());

		((RatingBar) a.findViewById(R.id.userFeedbackRatingbar)).setRating(4);
		// A rating alone is enough to send; the screen closes only after the server answers, hence
		// the wait.
		a.findViewById(R.id.userFeedbackCommitBtn).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("谢谢反馈，提交成功！", TestSupport.toast());

		// 取消 leaves without sending
		FeedbackActivity b = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		b.findViewById(R.id.userFeedbackCancelBtn).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void J73RecommendedAppDownloadsWithProgressThenInstalls() {
		TestSupport.server();
		DownloadAppActivity a = Robolectric.buildActivity(DownloadAppActivity.class).setup().get();
		assertEquals("推荐下载", TestSupport.texts(a.findViewById(R.id.includeLayoutNothingTitleTv)).trim());
		ListView apps = (ListView) a.findViewById(R.id.download_apps_lv);
		// The list is filled only after the server answers, so the test waits for both rows.
		TestSupport.waitFor(() -> apps.getChildCount() == 2);
		View first = apps.getChildAt(0);
		assertEquals("健康计步\n记录每天的步数和消耗\n下载\n", TestSupport.texts(first));

		// The start toast shows at once, while completion comes later and is found in
		// Robolectric's toast history.
		first.findViewById(R.id.download_btn_resume).performClick();
		assertEquals("下载开始...", TestSupport.toast());
		TestSupport.waitFor(() -> ShadowToast.showedToast("下载完成"));
		// Read again after completion, the row must show full progress and the done mark, with the
		// download button hidden.
		View row = apps.getChildAt(0);
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.download_progress)).getProgress());
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_info_ok).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.download_btn_resume).getVisibility());
		// Completion starts a view intent with the Android package MIME type on the saved file,
		// the request that hands it to the system installer.
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/healthstep.apk"));
		// The second row was never started and keeps zero progress.
		assertEquals(0, ((ProgressBar) apps.getChildAt(1).findViewById(R.id.download_progress)).getProgress());

		// a file the server lacks pauses its row, which offers 下载 again; the finished row, bound
		// again meanwhile, neither toasts nor installs again
		DownloadBean drink = a.appList.get(1);
		// Pointing this bean at a file name the server lacks stops its download; the test waits
		// until the downloader for guid app2 reports paused and the row offers its button again.
		drink.apklocation = "lost.apk";
		View second = apps.getChildAt(1);
		second.findViewById(R.id.download_btn_resume).performClick();
		TestSupport.waitFor(() -> a.downHelper.getDownloaderByGuid("app2").isPaused()
				&& second.findViewById(R.id.download_btn_resume).getVisibility() == View.VISIBLE);
		// With the real file name restored, a second click finishes the download.
		drink.apklocation = "drinkwater.apk";
		second.findViewById(R.id.download_btn_resume).performClick();
		TestSupport.waitFor(() -> apps.getChildAt(1).findViewById(R.id.download_info_ok).getVisibility() == View.VISIBLE);
		// getNextStartedActivity removes each intent it returns, so exactly one new install
		// follows, for the second file, and the null after it shows the first app was not
		// installed again.
		assertTrue(shadowOf(a).getNextStartedActivity().getData().getPath().endsWith("/drinkwater.apk"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void J73SavedProgressResumesAndALostFileStartsAgain() throws Exception {
		TestSupport.server();
		// leaving before the list arrives
		Robolectric.buildActivity(DownloadAppActivity.class).create().destroy();

		// The earlier screen was created and destroyed before its list came back; that must not
		// stop this one from loading both rows.
		DownloadAppActivity a = Robolectric.buildActivity(DownloadAppActivity.class).setup().get();
		ListView apps = (ListView) a.findViewById(R.id.download_apps_lv);
		TestSupport.waitFor(() -> apps.getChildCount() == 2);
		// a bean added later takes a free downloader slot
		a.downHelper.insert(new DownloadBean("app3", "drinkwater.apk", "喝水提醒", Conf.State_WAITTASK, 0));
		// The downloader for the inserted bean exists right after insert, before any click.
		assertNotNull(a.downHelper.getDownloaderByGuid("app3"));

		// both rows have 13 bytes saved, but only the first has its file
		File dir = new File(Conf.getSaveDir(a));
		// The save directory is created first so the partial file sits where the resumed download
		// reads it.
		dir.mkdirs();
		// The 13 bytes written here match the completeSize set below, so the first row continues
		// from byte 13.
		Files.write(new File(dir, "healthstep.apk").toPath(), "healthstep pa".getBytes("UTF-8"));
		for (int i = 0; i < 2; i++) {
			// Both beans claim 13 bytes and 37 percent done, but only healthstep.apk exists on
			// disk, so the second row must fetch its file from the start.
			a.appList.get(i).setCompleteSize(13);
			a.appList.get(i).setPercent(37);
			apps.getChildAt(i).findViewById(R.id.download_btn_resume).performClick();
		}
		TestSupport.waitFor(() -> apps.getChildAt(0).findViewById(R.id.download_info_ok).getVisibility() == View.VISIBLE
				&& apps.getChildAt(1).findViewById(R.id.download_info_ok).getVisibility() == View.VISIBLE);
		// Each file must end up holding exactly the server's full content: the first through the
		// continued prefix, the second fetched whole.
		assertEquals("healthstep package (stand-in file)\n", new String(Files.readAllBytes(new File(dir, "healthstep.apk").toPath()), "UTF-8"));
		assertEquals("drinkwater package (stand-in file)\n", new String(Files.readAllBytes(new File(dir, "drinkwater.apk").toPath()), "UTF-8"));
	}
}
