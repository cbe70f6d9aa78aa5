/*
 * Exercises the annotation injector with a test activity whose views are built in code, and with a
 * fragment that is never attached. The tests check that views, intent extras and container
 * singletons land in fields. They check that click names bind to methods with or without a View
 * parameter and that re-injection does not stack listeners. They also check that auto-save fields
 * come back after recreation, and that a fragment's views and extras come from its inView field
 * and its arguments.
 */
package net.norvatec.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.perference.NutritionPerference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.dialog.DhDialog;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.IocContainer;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectAutoSave;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The injection every screen rests on, through a small test-only screen built in code. */
@RunWith(RobolectricTestRunner.class)
public class InjectUtilTest {

	/**
	 * Declares one field per injection kind; its ids are framework ids, so no layout resource is
	 * needed.
	 */
	public static class FormActivity extends BaseActivity {
		@InjectView(id = android.R.id.text1)
		private TextView nameTv;
		@InjectView(id = android.R.id.button1, click = "toSave")
		Button saveBtn;
		@InjectView(id = android.R.id.button2, click = "toBack")
		Button backBtn;
		/**
		 * There is no changeSex method, which the test uses to check an unbound click.
		 */
		@InjectView(id = android.R.id.button3, click = "changeSex")
		Button sexBtn;
		/**
		 * No view carries this id, so the field must stay null instead of failing.
		 */
		@InjectView(id = android.R.id.empty)
		View absent;
		@InjectExtra(name = "recipeID")
		String recipeId;
		@Inject
		IDialog dialoger;
		@Inject
		NutritionPerference perference;
		/**
		 * Starts at 0 on a fresh launch; after recreation the saved value replaces it.
		 */
		@InjectAutoSave(key = "count")
		Integer count = 0;
		@InjectAutoSave(key = "meal")
		String meal;
		/**
		 * A list needs its element class and type given, so the saved value can be read back as
		 * List<String>.
		 */
		@InjectAutoSave(classType = String.class, key = "names", type = "List")
		List<String> names;
		int saved;
		boolean backed;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			for (int id : new int[] { android.R.id.text1, android.R.id.button1, android.R.id.button2, android.R.id.button3 }) {
				// text1 becomes a plain TextView and the three other ids become Buttons, matching
				// the field types.
				TextView v = id == android.R.id.text1 ? new TextView(this) : new Button(this);
				v.setId(id);
				root.addView(v);
			}
			// All four views exist only after this call, so any injection done here can find them.
			setContentView(root);
		}

		public void toSave(View v) {
			saved++;
			// Ties the click back to the extra: after one click the label shows the recipeID
			// value.
			nameTv.setText(recipeId);
		}

		public void toBack() {
			backed = true;
		}
	}

	public static class ListFragment extends Fragment {
		View fragView;
		/**
		 * inView names the field holding the root view to search, since this fragment has no view
		 * of its own here.
		 */
		@InjectView(id = android.R.id.text1, inView = "fragView", click = "toOpen")
		TextView titleTv;
		@InjectExtra(name = "fastTime")
		String fastTime;
		View opened;

		/**
		 * Takes the clicked view, so the test can check it is the bound title.
		 */
		public void toOpen(View v) {
			opened = v;
		}
	}

	@Test
	public void setContentViewInjectsViewsExtrasSingletonsAndClicks() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("recipeID", "42");
		// setup() runs create, start and resume, so onCreate's setContentView has run before any
		// check.
		FormActivity a = Robolectric.buildActivity(FormActivity.class, intent).setup().get();

		assertSame(a.findViewById(android.R.id.text1), a.nameTv);
		assertNull(a.absent);
		assertEquals("42", a.recipeId);
		// The interface-typed field receives a DhDialog instance.
		assertTrue(a.dialoger instanceof DhDialog);
		// Same object as the container's shared one, not a new copy.
		assertSame(IocContainer.getShare().get(NutritionPerference.class), a.perference);

		a.saveBtn.performClick();
		assertEquals(1, a.saved);
		assertEquals("42", a.nameTv.getText().toString());
		// a click method without a View parameter
		a.backBtn.performClick();
		assertTrue(a.backed);
		// a click name the screen has no method for leaves the view without a listener
		assertFalse(a.sexBtn.hasOnClickListeners());

		// injecting again, as several screens do, keeps one listener per view
		InjectUtil.inject(a);
		a.saveBtn.performClick();
		assertEquals(2, a.saved);
	}

	@Test
	public void autoSaveFieldsSurviveRecreation() {
		ActivityController<FormActivity> c = Robolectric.buildActivity(FormActivity.class).setup();
		FormActivity a = c.get();
		a.count = 3;
		a.meal = "午餐";
		a.names = new ArrayList<String>(Arrays.asList("米饭", "青菜"));
		// recreate saves instance state, destroys the activity and builds a new instance from that
		// state.
		c.recreate();
		FormActivity b = c.get();

		assertNotSame(a, b);
		assertEquals(Integer.valueOf(3), b.count);
		assertEquals("午餐", b.meal);
		assertEquals(Arrays.asList("米饭", "青菜"), b.names);
		// a field set to null is dropped from the saved state
		b.meal = null;
		c.recreate();
		// A null meal stays null after a second round, while count is still restored.
		assertNull(c.get().meal);
		assertEquals(Integer.valueOf(3), c.get().count);
	}

	@Test
	public void fragmentViewsComeFromTheInViewFieldAndExtrasFromTheArguments() {
		ListFragment f = new ListFragment();
		Bundle args = new Bundle();
		args.putString("fastTime", "早餐");
		f.setArguments(args);
		// Plain views made with the application context; the fragment is never added to a manager.
		LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
		TextView title = new TextView(RuntimeEnvironment.getApplication());
		title.setId(android.R.id.text1);
		root.addView(title);
		f.fragView = root;
		// Injection reads fragView and the arguments directly, so it is called by hand after both
		// are set.
		InjectUtil.inject(f);

		assertSame(title, f.titleTv);
		assertEquals("早餐", f.fastTime);
		title.performClick();
		assertSame(title, f.opened);
	}
}
