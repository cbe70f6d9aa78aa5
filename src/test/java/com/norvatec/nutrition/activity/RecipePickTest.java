/*
 * Runs the recipe pickers: AddRecipeActivity, opened for a result from the add icon of
 * EvaluateActivity, and the standalone three-tab RecipeSelectActivity. Favourites and pairing
 * history are seeded as rows in the local database. Ingredient searches and the side menu use the
 * test server. Each test adds and removes dishes and reads the counter and add/remove icons. It
 * then checks the list returned in the result intent.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.CollectionRecipe;
import com.norvatec.nutrition.entity.SolutionRecipe;
import com.norvatec.nutrition.vo.SelectRecipe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipePickTest {

	static View row(View grid, int position) {
		AdapterView<?> g = (AdapterView<?>) grid;
		// Inflates a fresh view for the position through the adapter, not the one on screen.
		return g.getAdapter().getView(position, null, g);
	}

	static int count(View grid) {
		return ((AdapterView<?>) grid).getAdapter().getCount();
	}

	/** The root view of a tab of the picker. */
	static View tab(Activity a, int pager, int index) {
		// The wait ends only if getItem returns the fragment already shown for that page, since it
		// polls that instance's view.
		final FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) a.findViewById(pager)).getAdapter();
		TestSupport.waitFor(() -> adapter.getItem(index).getView() != null);
		return adapter.getItem(index).getView();
	}

	static int icon(View item) {
		// Gives the icon's drawable resource. image_add_48 marks a dish not chosen, and
		// image_close_64_grey a chosen one.
		return shadowOf(((ImageView) item.findViewById(R.id.searchRes_addIV)).getDrawable()).getCreatedFromResId();
	}

	static void favourite(String id, String name) {
		CollectionRecipe c = new CollectionRecipe();
		// All favourites go into the "default" group.
		c.groupId = "default";
		c.recipeId = id;
		c.recipeName = name;
		c.recipeImage = "r" + id + ".jpg";
		Family.db().save(c);
	}

	/** Opened from the add icon of 智能配菜 (EvaluateActivity) holding the chosen dishes. */
	static AddRecipeActivity add(SelectRecipe... chosen) {
		// The server is started first, because the picker's tabs fetch when they open.
		TestSupport.server();
		ArrayList<SelectRecipe> list = new ArrayList<SelectRecipe>();
		for (SelectRecipe r : chosen)
			list.add(r);
		// The chosen dishes travel as "recipeList". The picker is then built from the intent
		// EvaluateActivity starts for a result, so it receives that list.
		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, new Intent().putExtra("recipeList", list)).setup().get();
		e.findViewById(R.id.bkward_addIV).performClick();
		return Robolectric.buildActivity(AddRecipeActivity.class, shadowOf(e).getNextStartedActivityForResult().intent).setup().get();
	}

	/** The picker's tab strip and first page are laid out and shown. */
	static void shown(Activity a, int strip, View page) {
		View tabs = a.findViewById(strip);
		// A width above zero shows the views were laid out, not just created.
		assertTrue(tabs.isShown() && tabs.getWidth() > 0 && page.isShown() && page.getWidth() > 0);
	}

	static SelectRecipe recipe(String id, String name) {
		SelectRecipe r = new SelectRecipe();
		r.setRecipeid(id);
		r.setRecipename(name);
		return r;
	}

	static String counter(AddRecipeActivity a) {
		return TestSupport.texts(a.findViewById(R.id.addByHand_counterTV));
	}

	@Test
	public void J20J22addDishesFromFavouritesReturnsTheChosenList() {
		favourite("9", "土豆烧牛肉");
		favourite("12", "番茄炒蛋");
		AddRecipeActivity a = add(recipe("12", "番茄炒蛋"));
		// The dish passed in already counts as chosen.
		assertEquals("1\n", counter(a));
		shown(a, R.id.addByHand_tabStrip, tab(a, R.id.addByHand_mPager, 0));
		View grid = tab(a, R.id.addByHand_mPager, 1).findViewById(R.id.collection_recipe_gv);
		// The favourites tab is position 1. The pre-chosen "12" shows the close icon, and "9"
		// shows the add icon.
		assertEquals(2, count(grid));
		View first = row(grid, 0), second = row(grid, 1);
		assertEquals("土豆烧牛肉\n", TestSupport.texts(first.findViewById(R.id.searchRes_nameTV)));
		assertEquals(R.drawable.image_add_48, icon(first));
		assertEquals(R.drawable.image_close_64_grey, icon(second));
		// the chosen dish is taken out, the screen refuses to close empty
		second.findViewById(R.id.searchRes_addIV).performClick();
		// Removing the only dish drops the counter to 0. Tapping the counter then refuses to
		// close.
		assertEquals("0\n", counter(a));
		a.findViewById(R.id.addByHand_counterTV).performClick();
		assertEquals("您还没有选择菜肴", TestSupport.toast());
		first.findViewById(R.id.searchRes_addIV).performClick();
		assertEquals(R.drawable.image_close_64_grey, icon(first));
		// Tapping the row body, not the icon, opens that recipe's detail.
		first.findViewById(R.id.searchRes_containerRL).performClick();
		assertEquals("9", shadowOf(a).getNextStartedActivity().getStringExtra("recipeID"));
		// a tap on the word 完成 beside the counter
		View done = ((ViewGroup) a.findViewById(R.id.addByHand_counterTV).getParent()).getChildAt(2);
		// The third child of the counter's parent holds the word 完成. It is touched at its centre
		// through TestSupport.swipe.
		assertEquals("完成\n", TestSupport.texts(done));
		TestSupport.swipe(a, done, 0.5f, 0.5f);
		// Result code 1, with the chosen list under "key". Only "9" remains after "12" was
		// removed.
		assertEquals(1, shadowOf(a).getResultCode());
		List<?> key = (List<?>) shadowOf(a).getResultIntent().getSerializableExtra("key");
		assertEquals(1, key.size());
		assertEquals("9", ((SelectRecipe) key.get(0)).getRecipeid());
		assertTrue(a.isFinishing());
	}

	@Test
	public void J21findRecipesByIngredientsFromPopularOnesAndTheSideMenu() {
		AddRecipeActivity a = add();
		// Position 0 is the ingredient search tab. Searching with no ingredients only toasts.
		View page = tab(a, R.id.addByHand_mPager, 0);
		page.findViewById(R.id.srchIng_srchBtn).performClick();
		assertEquals("请先添加食材!", TestSupport.toast());
		View popular = page.findViewById(R.id.srchIng_hotIngGV), chosen = page.findViewById(R.id.srchIng_contntGV);
		// The popular grid fills asynchronously. Its item 1 adds "马铃薯" and hides the empty-input
		// hint.
		TestSupport.waitFor(() -> count(popular) == 10);
		row(popular, 1).findViewById(R.id.root_imageView).performClick();
		assertEquals("马铃薯\n", TestSupport.texts(row(chosen, 0)));
		assertEquals(View.GONE, page.findViewById(R.id.srchIng_noInpHntTV).getVisibility());
		// the side menu: ingredient types, the ingredients of the first type
		page.findViewById(R.id.srchIng_addIBtn).performClick();
		// The sliding menu wraps the content, so it is the content view's first child.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(menu.isMenuShowing());
		View types = a.findViewById(R.id.materials_type_gv), items = a.findViewById(R.id.materials_detail_gv);
		// The menu loads six types and the six items of the first type. Item 4 is already in the
		// list, as the toast shows.
		TestSupport.waitFor(() -> count(types) == 6 && count(items) == 6);
		row(items, 4).findViewById(R.id.sub_catalog_item_tv).performClick();
		assertEquals("食材已经添加过了", TestSupport.toast());
		// Type 2 loads three items, and item 1 becomes the second chosen ingredient.
		row(types, 2).findViewById(R.id.image_layout).performClick();
		TestSupport.waitFor(() -> count(items) == 3);
		row(items, 1).findViewById(R.id.sub_catalog_item_tv).performClick();
		assertEquals(2, count(chosen));
		assertEquals("牛肉(瘦)\n", TestSupport.texts(row(chosen, 1)));
		// The same button closes the menu again.
		page.findViewById(R.id.srchIng_addIBtn).performClick();
		assertTrue(!menu.isMenuShowing());

		page.findViewById(R.id.srchIng_srchBtn).performClick();
		View result = page.findViewById(R.id.srchIng_resultGV);
		// The search finds one dish and hides the upper panel.
		TestSupport.waitFor(() -> count(result) == 1);
		assertEquals(View.GONE, page.findViewById(R.id.srchIng_upperRL).getVisibility());
		View dish = row(result, 0);
		assertEquals("土豆烧牛肉\n家常菜,下饭菜,补铁\n", TestSupport.texts(dish));
		dish.findViewById(R.id.searchRes_addIV).performClick();
		assertEquals("1\n", counter(a));
		dish.findViewById(R.id.searchRes_containerRL).performClick();
		assertEquals("9", shadowOf(a).getNextStartedActivity().getStringExtra("recipeID"));
		// Return brings the panel back. Clear empties the chosen list and shows the hint again.
		page.findViewById(R.id.srchIng_returnIV).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.srchIng_upperRL).getVisibility());
		page.findViewById(R.id.srchIng_clearIV).performClick();
		assertEquals(0, count(chosen));
		assertEquals(View.VISIBLE, page.findViewById(R.id.srchIng_noInpHntTV).getVisibility());
	}

	/**
	 * Stores one dish of a saved pairing under the given solution id.
	 */
	static void eaten(int solutionId, String recipeId, String name) {
		SolutionRecipe r = new SolutionRecipe();
		r.solutionId = solutionId;
		r.recipeId = recipeId;
		r.recipeName = name;
		r.recipeImage = "r" + recipeId + ".jpg";
		Family.db().save(r);
	}

	@Test
	public void J23pickFromPairingHistory() {
		// Position 2 is the history tab. With no rows it shows the empty image instead of the
		// grid.
		View empty = tab(add(), R.id.addByHand_mPager, 2);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.collectionRecipeEmptyIv).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.collection_recipe_gv).getVisibility());
		// Three rows but only two recipes, since "13" appears in two solutions, so the grid lists
		// each recipe once.
		eaten(1, "13", "煮鸡蛋");
		eaten(2, "13", "煮鸡蛋");
		eaten(2, "5", "小米粥");
		AddRecipeActivity a = add();
		View page = tab(a, R.id.addByHand_mPager, 2), grid = page.findViewById(R.id.collection_recipe_gv);
		assertEquals(View.GONE, page.findViewById(R.id.collectionRecipeEmptyIv).getVisibility());
		assertEquals(2, count(grid));
		String shown = TestSupport.texts(row(grid, 0)) + TestSupport.texts(row(grid, 1));
		assertTrue(shown, shown.contains("煮鸡蛋\n") && shown.contains("小米粥\n"));
		row(grid, 0).findViewById(R.id.searchRes_addIV).performClick();
		row(grid, 1).findViewById(R.id.searchRes_addIV).performClick();
		assertEquals("2\n", counter(a));
		// A second tap on the same icon takes the dish out again.
		row(grid, 1).findViewById(R.id.searchRes_addIV).performClick();
		assertEquals("1\n", counter(a));
	}

	@Test
	public void J74pickRecipesInTheThreeTabPicker() {
		TestSupport.server();
		favourite("12", "番茄炒蛋");
		RecipeSelectActivity a = Robolectric.buildActivity(RecipeSelectActivity.class).setup().get();
		a.findViewById(R.id.layoutOprightIv).performClick();
		// Finishing with nothing chosen only toasts.
		assertEquals("亲！还没有选择菜肴哦", TestSupport.toast());
		// ingredients go in before the "+" tag, which opens the side menu
		View page = tab(a, R.id.recipe_select_mPager, 0), tags = page.findViewById(R.id.select_material_gv);
		shown(a, R.id.recipe_select_tabStrip, page);
		// With no ingredients the first tag is "+". Tapping it opens the side menu.
		row(tags, 0).findViewById(R.id.materials_item_tv).performClick();
		assertTrue(((SlidingMenu) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).isMenuShowing());
		View items = a.findViewById(R.id.materials_detail_gv);
		TestSupport.waitFor(() -> count(items) == 6);
		row(items, 2).findViewById(R.id.sub_catalog_item_tv).performClick();
		// Adding the same item twice toasts, and the list keeps a single "小米" before the "+" tag.
		row(items, 2).findViewById(R.id.sub_catalog_item_tv).performClick();
		assertEquals("食材已经添加过了", TestSupport.toast());
		assertEquals("小米\n", TestSupport.texts(row(tags, 0)));
		assertEquals("+\n", TestSupport.texts(row(tags, 1)));
		page.findViewById(R.id.recipe_search_tv).performClick();
		View result = page.findViewById(R.id.search_result_gv);
		// The search returns two dishes. The first, "二米饭", has recipe id "2".
		TestSupport.waitFor(() -> count(result) == 2);
		assertEquals(View.GONE, page.findViewById(R.id.recipeEmptyIv).getVisibility());
		View dish = row(result, 0);
		assertEquals("二米饭\n", TestSupport.texts(dish.findViewById(R.id.searchRes_nameTV)));
		dish.findViewById(R.id.searchRes_addIV).performClick();
		assertEquals(R.drawable.image_close_64_grey, icon(dish));
		dish.findViewById(R.id.searchRes_containerRL).performClick();
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("recipeID"));
		// favourites tab
		row(tab(a, R.id.recipe_select_mPager, 1).findViewById(R.id.collection_recipe_gv), 0).findViewById(R.id.searchRes_addIV).performClick();

		a.findViewById(R.id.layoutOprightIv).performClick();
		// Result code 50. The list holds the searched dish and the favourite added from tab 1, in
		// either order.
		assertEquals(50, shadowOf(a).getResultCode());
		List<?> list = (List<?>) shadowOf(a).getResultIntent().getSerializableExtra("select_recipe_list");
		String ids = "";
		for (Object r : list)
			ids += ((SelectRecipe) r).getRecipeid() + ",";
		assertTrue(ids, ids.equals("2,12,") || ids.equals("12,2,"));
		assertTrue(a.isFinishing());
	}
}
