/*
 * Tests the member form RecordsActivity in add and edit mode. pick() plays a picker round trip: it
 * taps a form field, builds the picker that the form started for a result, moves its wheels, taps
 * OK and hands the picker's result back to the form. The tests fill the form, choose a picture
 * from a stubbed gallery and from a camera file, and save. They then read the member and today's
 * history row from the database. The last test walks through the form's checks in order, each of
 * which stops the save.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class J49MemberFormTest {

	/**
	 * Opens the picker that a tap on the field starts, drags the given wheels by one item and hands
	 * back what its OK button returns.
	 */
	static void pick(Activity form, int fieldId, Class<? extends Activity> picker, int... drag) {
		// The tap must start the picker for a result; otherwise getNextStartedActivityForResult
		// returns null and the next line throws.
		form.findViewById(fieldId).performClick();
		ShadowActivity shadow = shadowOf(form);
		Intent started = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), started.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, started).setup().get();
		for (int wheel : drag)
			PickersTest.drag(p, wheel);
		// Any picker other than the date and crowd pickers is given the working picker's OK
		// button.
		int ok = picker == YMDSelectActivity.class ? R.id.ymd_select_ok
				: picker == CrowSelectActivity.class ? R.id.crow_select_ok : R.id.working_select_ok;
		p.findViewById(ok).performClick();
		ShadowActivity sp = shadowOf(p);
		// Handing the picker's code and intent to the form runs the form's result handling, which
		// fills in the field.
		shadow.receiveResult(started, sp.getResultCode(), sp.getResultIntent());
	}

	@Test
	public void J49AddAMemberSavesTheServersNeedsAndTodaysHistory() {
		UserDris first = Family.start();
		RecordsActivity form = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		((TextView) form.findViewById(R.id.register_username_et)).setText("小红");
		form.findViewById(R.id.reForm_girlTV).performClick();
		// Only the month wheel moves, by one item, and the result is February 1 of the year thirty
		// years before the current one.
		pick(form, R.id.register_birth_tv, YMDSelectActivity.class, R.id.month_select);
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-02-01",
				((TextView) form.findViewById(R.id.register_birth_tv)).getText().toString());
		((TextView) form.findViewById(R.id.person_height_et)).setText("160");
		((TextView) form.findViewById(R.id.weight_et)).setText("50");
		// These pickers get no drags, and the values they return are the ones asserted below.
		pick(form, R.id.register_people_tv, CrowSelectActivity.class);
		pick(form, R.id.register_stress_tv, WorkingSelectActivity.class);
		assertEquals("一般人群", ((TextView) form.findViewById(R.id.register_people_tv)).getText().toString());
		assertEquals("轻度", ((TextView) form.findViewById(R.id.register_stress_tv)).getText().toString());

		form.findViewById(R.id.reForm_cmtIV).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertEquals("注册成功！", TestSupport.toast());
		UserDris saved = Family.db().queryFrist(UserDris.class, ":userName = ? ", "小红");
		assertEquals("女", saved.sex);
		// The new member joins the group of the existing member.
		assertEquals(first.groupId, saved.groupId);
		// Energy above zero shows that the member's needs were filled in before saving.
		assertTrue(saved.energy > 0);
		UserDrisHistory today = Family.db().queryFrist(UserDrisHistory.class, ":userId = ? and :createtime = ? ",
				saved.userId, DateUtils.getCurentDate());
		// A history row dated today holds the entered height.
		assertEquals(160, today.height, 0);
	}

	/**
	 * Native graphics give the bitmaps real pixels, so the JPEG written below decodes and scales
	 * to its actual sizes.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void J49EditAMemberWithAGalleryPictureUpdatesTheRowAndTodaysHistory() throws Exception {
		UserDris first = Family.start();
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A 400 x 300 JPEG in the app's files directory is the picture the gallery returns.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The phone's gallery holds that picture.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				// The cursor takes the caller's column names but holds one value per row. A query
				// must therefore ask for exactly one column, or addRow throws
				// IllegalArgumentException. Every query gets the same single row.
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(new Object[] { picture.getPath() });
				return c;
			}

			// The other methods of this provider return fixed values and change nothing.
			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		Intent edit = new Intent().putExtra("userId", first.userId);
		// The userId extra opens the form in edit mode, filled from that member.
		RecordsActivity form = Robolectric.buildActivity(RecordsActivity.class, edit).setup().get();
		TextView height = form.findViewById(R.id.person_height_et);
		assertEquals(first.userName, ((TextView) form.findViewById(R.id.register_username_et)).getText().toString());
		assertEquals(String.valueOf(first.height), height.getText().toString());

		form.findViewById(R.id.user_profile_image).performClick();
		// The picture icon opens a popup whose fromPhoto item starts the gallery screen for a
		// result.
		form.popupMenu.getContentView().findViewById(R.id.fromPhoto).performClick();
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		GetPicActivity gallery = Robolectric.buildActivity(GetPicActivity.class, started).setup().get();
		GridView grid = gallery.findViewById(R.id.image_grid_gv);
		// Tapping the first picture finishes the gallery screen.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_grid_item_iv).performClick();
		assertTrue(gallery.isFinishing());
		// The result carries no data intent, yet the form still takes the picture: no toast
		// appears, and the header's tag names a file that exists.
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, null);
		assertNull(TestSupport.toast());
		assertTrue(new File(form.headerIv.getTag().toString()).exists());

		// A camera photo is scaled to fit 150x200 and replaces the gallery one.
		form.findViewById(R.id.user_profile_image).performClick();
		form.popupMenu.getContentView().findViewById(R.id.fromCamera).performClick();
		started = shadowOf(form).getNextStartedActivityForResult().intent;
		// The camera intent names the file to write in EXTRA_OUTPUT, and copying the JPEG there
		// puts a photo at that path. Files.copy throws if that file already exists.
		Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture.toPath(), new File(output.getPath()).toPath());
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, null);
		// Fitting 400 x 300 into 150 x 200 uses the smaller factor, min(150/400, 200/300) = 0.375,
		// which gives a width of 150.
		assertEquals(150, ((BitmapDrawable) form.headerIv.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(form.headerIv.getTag().toString()).exists());

		height.setText("175");
		form.findViewById(R.id.reForm_cmtIV).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		UserDris saved = Family.db().queryFrist(UserDris.class, ":userId = ? ", first.userId);
		// The edit updates the member row in place with the new height and a picture path. It
		// leaves one history row for today, holding 175.
		assertEquals(175, saved.height, 0);
		assertTrue(saved.imagepath.length() > 0);
		List<UserDrisHistory> rows = Family.db().queryList(UserDrisHistory.class, ":userId = ? ", first.userId);
		assertEquals(1, rows.size());
		assertEquals(175, rows.get(0).height, 0);
	}

	/** A crowd picked for a girl gives way to the general one when the boy is chosen after it. */
	@Test
	public void J49ABoyIsSavedInTheGeneralCrowd() {
		UserDris first = Family.start();
		// The member from Family.start() is edited, so the save writes to an existing row.
		RecordsActivity form = Robolectric.buildActivity(RecordsActivity.class, new Intent().putExtra("userId", first.userId)).setup().get();
		form.findViewById(R.id.reForm_girlTV).performClick();
		// Moving the crowd type wheel picks a crowd other than the first while the form is set to
		// a girl.
		pick(form, R.id.register_people_tv, CrowSelectActivity.class, R.id.crow_select_type);
		// Choosing boy afterwards resets the crowd field to the general crowd, which is saved as
		// "0".
		form.findViewById(R.id.reForm_boyTV).performClick();
		assertEquals("一般人群", ((TextView) form.findViewById(R.id.register_people_tv)).getText().toString());
		form.findViewById(R.id.reForm_cmtIV).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertEquals("0", Family.db().queryFrist(UserDris.class, ":userId = ? ", first.userId).crow);
	}

	/** The form's checks, in order: each stops the save with its toast. */
	@Test
	public void J49FormChecksNameLengthBirthdayAndCrowd() {
		Family.start();
		RecordsActivity form = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		TextView name = form.findViewById(R.id.register_username_et);
		View save = form.findViewById(R.id.reForm_cmtIV);
		// With an empty form, the name check fires first.
		save.performClick();
		assertEquals("请输入用户名", TestSupport.toast());
		// Sixteen characters exceed the 15-character limit; the fifteen characters set next pass.
		name.setText("一二三四五六七八九十一二三四五六");
		save.performClick();
		assertEquals("用户名最大长度15个字符", TestSupport.toast());
		name.setText("一二三四五六七八九十一二三四五");
		save.performClick();
		assertEquals("请选择出生日期", TestSupport.toast());
		((TextView) form.findViewById(R.id.register_birth_tv)).setText("2000-01-01");
		((TextView) form.findViewById(R.id.person_height_et)).setText("170");
		((TextView) form.findViewById(R.id.weight_et)).setText("60");
		// Birthday, height and weight are set directly on the views without the date picker, so
		// the crowd check comes next.
		save.performClick();
		assertEquals("请选择人群", TestSupport.toast());
		// For a boy the crowd is set without a picker.
		form.findViewById(R.id.register_people_tv).performClick();
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		assertEquals("一般人群", ((TextView) form.findViewById(R.id.register_people_tv)).getText().toString());
		save.performClick();
		assertEquals("请选择劳动强度", TestSupport.toast());
		// The form is still open after the queued work runs, because the work-intensity check
		// stopped the save.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!form.isFinishing());
	}
}
