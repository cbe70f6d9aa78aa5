/*
 * Tests the food estimate guide. RecipeEstimateActivity lists four food types in a grid, and
 * tapping one starts RecipeEstimateDetailActivity with that type's id; the detail pager shows one
 * page per unit picture. The second test points the detail request at an address that cannot be
 * reached and expects the network error toast.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J27FoodEstimateGuideTest {

	@Test
	public void J27typeGridOpensTheUnitPicturesOfTheType() {
		TestSupport.server();
		// started by the estimate button of the pairing and evaluation results
		RecipeEstimateActivity a = Robolectric.buildActivity(RecipeEstimateActivity.class).setup().get();
		final MyGridView gv = (MyGridView) a.findViewById(R.id.estimate_unit_gv);
		// getNetAdapter stays null until the type list has loaded; 4 is the number of types the
		// assertions below expect.
		TestSupport.waitFor(() -> gv.getNetAdapter() != null && ((ListAdapter) gv.getNetAdapter()).getCount() == 4);
		String types = TestSupport.texts(a.getWindow().getDecorView());
		assertTrue(types, types.startsWith("返回\n食物计量方式\n") && types.contains("\n主食\n肉蛋\n蔬果\n油盐\n"));
		// the grid's own header row comes first: the second type is the second view that holds a picture
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < gv.getChildCount(); i++)
			if (gv.getChildAt(i).findViewById(R.id.estimate_unit_iv) != null)
				items.add(gv.getChildAt(i));
		// Index 1 among the views that hold a picture is the second type, which the intent carries
		// as foodTypeId "2".
		items.get(1).findViewById(R.id.estimate_unit_iv).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("2", it.getStringExtra("foodTypeId"));

		final RecipeEstimateDetailActivity d = Robolectric.buildActivity(RecipeEstimateDetailActivity.class, it).setup().get();
		// The pager gets its adapter only once the detail reply is handled, so the tab strip is
		// read after that.
		TestSupport.waitFor(() -> ((ViewPager) d.findViewById(R.id.recipe_estimate_paper)).getAdapter() != null);
		String shown = TestSupport.texts(d.findViewById(R.id.recipe_estimate_tabStrip));
		assertEquals("掌心大小的瘦肉约50克\n一个鸡蛋约60克\n", shown);
		// There are two titles and two pages, one for each unit picture of the type.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.recipe_estimate_paper)).getAdapter().getCount());
	}

	@Test
	public void J27detailSaysSoWhenTheServerCannotBeReached() {
		String url = API.URL_GET_FOODESTIMATE_DETAIL;
		// The URL is a static field, so the swap affects every detail request until the finally
		// block puts the old value back for later tests.
		API.URL_GET_FOODESTIMATE_DETAIL = "http://127.0.0.1:9/none/";
		try {
			Robolectric.buildActivity(RecipeEstimateDetailActivity.class, new Intent().putExtra("foodTypeId", "1")).setup();
			TestSupport.waitFor(() -> "网络访问错误！".equals(TestSupport.toast()));
		} finally {
			API.URL_GET_FOODESTIMATE_DETAIL = url;
		}
	}
}
