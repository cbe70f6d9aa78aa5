/*
 * Tests the recipe list screen. open() builds SearchAmongActivity from an intent whose tags extra,
 * with the optional type "search", picks a tag list or a keyword search. drag() plays a finger
 * gesture on the pull-to-refresh view. The tag test loads a first page, pulls up for the next
 * page, pulls down to reload page 1 and then opens a recipe.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J32RecipeListTest {

	static SearchAmongActivity open(Intent it) {
		TestSupport.server();
		return Robolectric.buildActivity(SearchAmongActivity.class, it).setup().get();
	}

	/** Drags a finger over v, then lets the screen's one-second wait pass. */
	static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		// The step is 20 pixels toward toY, so the first move already shows the direction before
		// the jump to the target.
		int step = fromY < toY ? 20 : -20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, fromY + step, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
		// 1100 ms covers the one-second wait with 100 ms to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void J32tagListPagesRefreshesAndOpensARecipe() {
		SearchAmongActivity a = open(new Intent().putExtra("tags", "家常菜"));
		final GridView gv = (GridView) a.findViewById(R.id.search_recipe_gv);
		View pull = a.findViewById(R.id.main_pull_refresh_view);
		TestSupport.waitFor(() -> gv.getCount() == 10);
		assertEquals("家常菜", ((TextView) a.findViewById(R.id.layoutWithBackBtnTitleTv)).getText().toString());
		assertTrue(TestSupport.texts(gv).startsWith("米饭\n蒸\n"));

		// pulled up at the end of the grid: the next page is added
		gv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 400, 100);
		// 17 is the 10 items of the first page plus the 7 of the next page.
		TestSupport.waitFor(() -> gv.getCount() == 17);

		// pulled down at the top: page 1 again, and the time of the update
		gv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 100, 400);
		// The count is back to 10, so the refresh replaced the list with page 1 rather than adding
		// to it.
		TestSupport.waitFor(() -> gv.getCount() == 10);
		assertTrue(TestSupport.texts(pull).contains("更新于:"));

		gv.getChildAt(1).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(RecipeFragmentsActivity.class.getName(), it.getComponent().getClassName());
		// With the grid back at the top, the second visible item is recipe "2".
		assertEquals("2", it.getStringExtra("recipeID"));
	}

	@Test
	public void J32keywordListFindsByNameOrIngredient() {
		SearchAmongActivity a = open(new Intent().putExtra("tags", "牛肉").putExtra("type", "search"));
		final GridView gv = (GridView) a.findViewById(R.id.search_recipe_gv);
		TestSupport.waitFor(() -> gv.getCount() > 0);
		String shown = TestSupport.texts(gv);
		assertTrue(shown, shown.contains("土豆烧牛肉\n") && shown.contains("洋葱炒牛肉\n"));
	}
}
