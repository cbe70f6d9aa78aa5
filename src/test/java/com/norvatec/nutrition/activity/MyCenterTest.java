/*
 * Robolectric tests of the My center tab: its header and rows, version update, sharing, cache
 * clearing, avatar change and daily check-in. open() builds HomeActivity through
 * TestSupport.home(3) and waits until the group name is filled, because the header arrives
 * asynchronously. Each test calls Family.start() before opening the tab. Tests that change
 * NutritionPerference, taken from IocContainer.getShare(), do so before reopening the tab or
 * clicking again. Results from the gallery, camera and crop screens are fed back with
 * receiveResult on the captured request intents.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The My center tab, reached by HomeActivity's tab strip (J64, J69-J71, J53, J54). */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {


	/**
	 * Callers can read header fields right away because this waits for a non-empty group name.
	 */
	static HomeActivity open() {
		HomeActivity home = TestSupport.home(3);
		TextView name = TestSupport.page(home).findViewById(R.id.user_group_name_tv);
		TestSupport.waitFor(() -> name.getText().length() > 0);
		return home;
	}

	static String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/**
	 * The row is clicked and the started activity's short class name is returned, for example
	 * ".activity.MembershipActivity". Each call consumes one started intent.
	 */
	static String opens(FragmentActivity home, int row) {
		home.findViewById(row).performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void J64HeaderFromTheServerAndEachRowOpensItsScreen() {
		String groupId = Family.start().groupId;
		HomeActivity home = open();
		View tab = TestSupport.page(home);
		// The group line is "挑食号" followed by the groupId of the seeded family.
		assertEquals("挑食号" + groupId, text(tab, R.id.user_group_name_tv));
		assertEquals("当前版本V1", text(tab, R.id.version_desc_tv));
		assertEquals("签到", text(tab, R.id.add_special_iv));
		assertEquals(".activity.MembershipActivity", opens(home, R.id.member_ship_rl));
		assertEquals(".activity.CustomizeTemplateActivity", opens(home, R.id.custom_template_rl));
		assertEquals(".activity.CollectionActivity", opens(home, R.id.collection_rl));
		assertEquals(".activity.FoodBasketActivity", opens(home, R.id.foodbasket_rl));
		assertEquals(".activity.AboutActivity", opens(home, R.id.system_settings_aboutus_rl));
		assertEquals(".activity.FeedbackActivity", opens(home, R.id.feedback_rl));
		assertEquals(".activity.DownloadAppActivity", opens(home, R.id.download_rl));
	}

	@Test
	public void J69NewerVersionOffersTheUpdateElseUpToDate() {
		Family.start();
		FragmentActivity home = open();
		// the other tabs' lists load behind a progress dialog of their own
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		home.findViewById(R.id.versionupdate_rl).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 新增膳食评价；2. 修正已知问题", shadowOf(notice).getMessage().toString());
		// Accepting the notice starts the download.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the apk is fetched with a progress bar, then the installer is started
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path names the downloaded file, which must hold 36 bytes.
		assertEquals(36, new File(install.getData().getPath()).length());

		// the installed app is already version 2
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		// Both the versionCode change and this load() come before the second click, so that check
		// runs with version 2 installed.
		IocContainer.getShare().get(NutritionPerference.class).load();
		home.findViewById(R.id.versionupdate_rl).performClick();
		TestSupport.waitFor(() -> "亲！已经是最新版本了".equals(TestSupport.toast()));
	}

	@Test
	public void J70ShareSendsTheAppPageToWeChatMoments() {
		Family.start();
		// The log is cleared first, so entry 0 under "WXAPI" is this share's message.
		ShadowLog.clear();
		open().findViewById(R.id.share_rl).performClick();
		String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
		// The logged message must be "webpage" plus digits, then "scene 1", then the share text.
		assertTrue(sent, sent.matches("webpage\\d+ scene 1: 分享给大家一个智能营养配餐的APP，快来试试吧"));
	}

	@Test
	public void J71ClearCacheEmptiesTheImagesAndTheNetworkCache() throws Exception {
		Family.start();
		// the image loader is one per JVM: start the app again for this test's storage
		ImageLoader.getInstance().destroy();
		RuntimeEnvironment.getApplication().onCreate();
		// A single 2048-byte file under /nutrition/cache should read as 2048 / 1024 = "2.0KB".
		File dir = new File(Environment.getExternalStorageDirectory() + "/nutrition/cache");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "image1"));
		out.write(new byte[2048]);
		out.close();
		HomeActivity home = open();
		View tab = TestSupport.page(home);
		assertEquals("2.0KB", text(tab, R.id.cache_size_tv));
		// The cache table already has rows from the tab's own network loads.
		assertTrue(Family.db().getDb().rawQuery("select * from cache", null).getCount() > 0);

		// Clearing gives a toast, resets the size label to "0B" and empties the cache table.
		home.findViewById(R.id.clear_cache_rl).performClick();
		assertEquals("缓存清除完成", TestSupport.toast());
		assertEquals("0B", text(tab, R.id.cache_size_tv));
		assertEquals(0, Family.db().getDb().rawQuery("select * from cache", null).getCount());
	}

	@Test
	public void J53AvatarFromTheGalleryIsCroppedShownAndUploaded() {
		Family.start();
		HomeActivity home = open();
		ImageView avatar = TestSupport.page(home).findViewById(R.id.user_group_avator_iv);
		avatar.performClick();
		// Tapping the avatar opens a popup window, found as the application's latest one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.fromPhoto).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A gallery result with a content URI leads to a crop request with outputX set to 100.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(100, crop.intent.getIntExtra("outputX", 0));

		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap under "data". assertSame checks that the avatar shows
		// this exact object once the upload toast has appeared.
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestSupport.waitFor(() -> ShadowToast.showedToast("头像上传成功"));
		assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	@Test
	public void J53CameraCancelledCropsNothingAndAPhotoTakenIsCropped() {
		Family.start();
		HomeActivity home = open();
		TestSupport.page(home).findViewById(R.id.user_group_avator_iv).performClick();
		View camera = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fromCamera);
		camera.performClick();
		ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// A cancelled camera result starts no crop request.
		shadowOf(home).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivityForResult());

		camera.performClick();
		shot = shadowOf(home).getNextStartedActivityForResult();
		// An OK camera result with no data intent still leads to a crop request, here with outputX
		// set to 150 rather than the gallery's 100.
		shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
	}

	@Test
	public void J54CheckInOncePerDay() {
		Family.start();
		TextView checkIn = TestSupport.page(open()).findViewById(R.id.add_special_iv);
		// After the toast, the label reads "今日已经签到", the button is disabled, and checkInDate in
		// the preferences equals today's date.
		checkIn.performClick();
		TestSupport.waitFor(() -> "谢谢！您的金币增加1个".equals(TestSupport.toast()));
		assertEquals("今日已经签到", checkIn.getText().toString());
		assertFalse(checkIn.isEnabled());
		assertEquals(DateUtils.getCurentDate(), IocContainer.getShare().get(NutritionPerference.class).checkInDate);

		// opened again the same day
		TextView again = TestSupport.page(open()).findViewById(R.id.add_special_iv);
		// A reopened tab uses a different label, "今日签到完成", and keeps the button disabled.
		assertEquals("今日签到完成", again.getText().toString());
		assertFalse(again.isEnabled());

		// the same group on a phone that has not checked in: the server refuses a second check-in today
		NutritionPerference phone = IocContainer.getShare().get(NutritionPerference.class);
		phone.checkInDate = "";
		// The date is blanked and committed so the next open no longer sees today's check-in.
		phone.commit();
		TextView other = TestSupport.page(open()).findViewById(R.id.add_special_iv);
		other.performClick();
		// The refusal toast appears and the label stays "签到".
		TestSupport.waitFor(() -> "今天已经签到过了".equals(TestSupport.toast()));
		assertEquals("签到", other.getText().toString());
	}
}
