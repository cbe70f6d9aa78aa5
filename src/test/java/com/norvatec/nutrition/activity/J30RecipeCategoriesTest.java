/*
 * Tests the recipe category screen. The first category's sub-types load without a tap, and tapping
 * another category swaps in its sub-types. Tapping a sub-type starts SearchAmongActivity with the
 * sub-type's name as the tags extra.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J30RecipeCategoriesTest {

	@Test
	public void J30categoriesLoadFirstSubTypesAndTapOpensTheList() {
		TestSupport.server();
		RecipeTypeActivity a = Robolectric.buildActivity(RecipeTypeActivity.class).setup().get();
		final GridView types = (GridView) a.findViewById(R.id.category_grid);
		final GridView subs = (GridView) a.findViewById(R.id.category_sub_grid);
		// the first category's sub-types come without a tap
		TestSupport.waitFor(() -> subs.getChildCount() == 3);
		assertEquals("菜式\n人群\n功效\n", TestSupport.texts(types));
		assertEquals("家常菜\n快手菜\n下饭菜\n", TestSupport.texts(subs));

		types.getChildAt(1).findViewById(R.id.image_layout).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(subs).equals("儿童\n孕妇\n老人\n"));

		subs.getChildAt(2).findViewById(R.id.sub_catalog_item_ll).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchAmongActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("老人", it.getStringExtra("tags"));
		// A tag list has no type extra, unlike the keyword search, which passes "search".
		assertEquals(null, it.getStringExtra("type"));
	}
}
