/*
 * Robolectric tests of meal packages: the type grid with paging and a type menu, a package screen
 * with its dish list and self-turning picture carousel, saving a package, and sending one to
 * evaluation. Screens are built after TestSupport.server(). open() waits for three dish rows and
 * then calls TestSupport.answered() before returning. The main looper is idled after setSelection,
 * and advanced by time to drive the carousel timer. Pull-to-refresh uses J32RecipeListTest.drag,
 * and the evaluation steps reuse helpers from RecipePickTest, EvaluateTest and EvaluateResultTest.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.CollectionPackage;
import com.norvatec.nutrition.entity.UserDris;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

	/** A package's screen, as the package list opens it, once its dishes and its own package have come. */
	static PackageFragmentsActivity open(String packageId) {
		TestSupport.server();
		final PackageFragmentsActivity a = Robolectric.buildActivity(PackageFragmentsActivity.class,
				new Intent().putExtra("packageId", packageId)).setup().get();
		// Three laid-out rows means the dishes have arrived and been drawn.
		TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.package_recipe_lv)).getChildCount() == 3);
		TestSupport.answered();
		return a;
	}

	@Test
	public void J33packagesOfTheFirstTypePageAndTheMenuChangesTheType() {
		TestSupport.server();
		PackageTypeActivity a = Robolectric.buildActivity(PackageTypeActivity.class).setup().get();
		final GridView packages = (GridView) a.findViewById(R.id.category_sub_list);
		// The first page holds 10 packages.
		TestSupport.waitFor(() -> packages.getCount() == 10);
		assertEquals("套餐", TestSupport.texts(a.findViewById(R.id.layoutBackBtnOprightTitleTv)).trim());
		View first = packages.getChildAt(0);
		assertEquals("米饭+青椒肉丝+醋溜白菜\n", TestSupport.texts(first));
		// The first package row shows three recipe images, one for each dish in its name.
		assertEquals(3, ((ViewGroup) first.findViewById(R.id.recipe_images_lv)).getChildCount());

		// pulled up at the end: the last two packages of the type
		packages.setSelection(9);
		// Idling applies the selection before the drag starts.
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging upward from y 400 to 100 at the list's end loads the next page, so 10 + 2 = 12
		// packages.
		J32RecipeListTest.drag(a.findViewById(R.id.main_pull_refresh_view), 400, 100);
		TestSupport.waitFor(() -> packages.getCount() == 12);
		// pulled down at the top: page 1 again, with the time of the update
		packages.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging downward from 100 to 400 at the top reloads page 1, so the grid drops back to
		// 10.
		J32RecipeListTest.drag(a.findViewById(R.id.main_pull_refresh_view), 100, 400);
		TestSupport.waitFor(() -> packages.getCount() == 10);
		assertTrue(TestSupport.texts(a.findViewById(R.id.main_pull_refresh_view)).contains("更新于:"));

		// the title-bar icon opens the types on the right; a type reloads the grid and closes the menu
		a.findViewById(R.id.layoutOprightIv).performClick();
		final GridView types = (GridView) a.findViewById(R.id.catalog_sub_select_gv);
		assertTrue(types.isShown());
		assertEquals("家常套餐\n营养早餐\n瘦身套餐\n", TestSupport.texts(types));
		// Choosing the third type hides the menu and reloads the grid with that type's two
		// packages.
		types.getChildAt(2).findViewById(R.id.image_layout).performClick();
		assertFalse(types.isShown());
		TestSupport.waitFor(() -> packages.getCount() == 2);
		// The second package of that type has packageId 17.
		packages.getChildAt(1).findViewById(R.id.package_item_ll).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PackageFragmentsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("17", it.getStringExtra("packageId"));
		a.findViewById(R.id.layoutBackBtnBackgroundIv).performClick();
		assertTrue(a.isFinishing());
	}
	@Test
	public void J34aPackageShowsItsDishesWithPicturesThatTurnByThemselves() {
		PackageFragmentsActivity a = open("1");
		ListView dishes = (ListView) a.findViewById(R.id.package_recipe_lv);
		assertEquals("返回\n套餐\n菜品\n收藏\n营养评估\n米饭\n青椒肉丝\n醋溜白菜\n", TestSupport.texts(a.getWindow().getDecorView()));
		// three pictures between two wrap-around copies, one dot each, the first real one shown
		ViewPager pictures = (ViewPager) a.findViewById(R.id.package_recipeImage_paper);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.fragMP_idctorLL);
		assertEquals(5, pictures.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Item 1 is the first real picture. The dot at index i belongs to page i + 1.
		assertEquals(1, pictures.getCurrentItem());
		// after three seconds the pictures have moved on, and the dot of the shown one is lit
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		int shown = pictures.getCurrentItem();
		// A settled page is 2 or 3. Page 2, for example, lights dot 1.
		assertTrue(shown > 1 && shown < 4);
		for (int i = 0; i < 3; i++)
			assertEquals(i == shown - 1 ? R.drawable.page_focused : R.drawable.page_unfocused,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());

		// The second dish row opens recipe 8.
		dishes.getChildAt(1).findViewById(R.id.recipe_layout_rl).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(RecipeFragmentsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("8", it.getStringExtra("recipeID"));

		// opened again over a stored reply of one dish, the server's three dishes replace it
		Family.db().getDb().execSQL("update cache set value = ? where key = ?", new Object[] {
				"{\"success\":true,\"data\":[{\"recipeId\":\"1\",\"imagepath\":\"r1.jpg\"}]}",
				API.URL_GET_PACKAGE_RECIPE_LIST_BY_ID + "?packageId=1" });
		a = open("1");
		ViewGroup again = (ViewGroup) a.findViewById(R.id.fragMP_idctorLL);
		// The wait accepts three or more dots, because the stored reply may be drawn first with a
		// single dot.
		TestSupport.waitFor(() -> again.getChildCount() >= 3);
		assertEquals(3, again.getChildCount());
		assertEquals(5, ((ViewPager) a.findViewById(R.id.package_recipeImage_paper)).getAdapter().getCount());
	}

	@Test
	public void J35savingAPackageTwiceSaysItIsSaved() {
		UserDris user = Family.start();
		PackageFragmentsActivity a = open("2");
		a.findViewById(R.id.package_collection).performClick();
		// The first click saves, and the second gets the already-saved toast instead of a second
		// row.
		assertEquals("收藏成功！", TestSupport.toast());
		a.findViewById(R.id.package_collection).performClick();
		assertEquals("该套餐已经收藏！", TestSupport.toast());
		List<CollectionPackage> rows = Family.db().queryList(CollectionPackage.class, ":groupId = ?", user.groupId);
		assertEquals(1, rows.size());
		assertEquals("2", rows.get(0).packageId);
		// The stored row joins its dish ids, and the image names, with commas.
		assertEquals("1,9,17", rows.get(0).recipeId);
		assertEquals("r1.jpg,r9.jpg,r17.jpg", rows.get(0).recipeImage);

		// a package that did not load is neither saved nor evaluated, and nothing is said
		a = Robolectric.buildActivity(PackageFragmentsActivity.class, new Intent().putExtra("packageId", "99")).setup().get();
		TestSupport.answered();
		// Package 99 loads nothing. Toasts are reset after answered() so that earlier ones don't
		// count.
		ShadowToast.reset();
		a.findViewById(R.id.package_collection).performClick();
		a.findViewById(R.id.package_nutrition_ll).performClick();
		assertNull(TestSupport.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The group still holds just the one saved row.
		assertEquals(1, Family.db().queryList(CollectionPackage.class, ":groupId = ?", user.groupId).size());
	}

	@Test
	public void J36aPackageGoesToTheEvaluationWithItsDishesAndIsEvaluated() {
		UserDris user = Family.start();
		PackageFragmentsActivity a = open("1");
		a.findViewById(R.id.package_nutrition_ll).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(EvaluateActivity.class.getName(), it.getComponent().getClassName());

		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, it).setup().get();
		View list = e.findViewById(R.id.bkward_dishList);
		// The evaluation list receives the package's three dishes at 100 grams each.
		assertEquals(3, RecipePickTest.count(list));
		assertEquals("青椒肉丝\n100\n克\n删除\n", TestSupport.texts(RecipePickTest.row(list, 1)));
		e.findViewById(R.id.evaluate_prepare_btn).performClick();
		e.findViewById(R.id.select_fast_time_tv).performClick();
		// The meal picker's result, code 10 with meal "3", later appears as fastTime "晚餐".
		shadowOf(e).receiveResult(EvaluateTest.next(e, SelectMealActivity.class).intent, 10, new Intent().putExtra("meal", "3"));
		e.findViewById(R.id.select_person_tv).performClick();
		ArrayList<Object> diners = new ArrayList<Object>();
		diners.add(EvaluateTest.diner(user.userId));
		// The member picker's result uses code 40 and a "userList" extra, matching what
		// SelectMemberActivity returns.
		shadowOf(e).receiveResult(EvaluateTest.next(e, SelectMemberActivity.class).intent, 40, new Intent().putExtra("userList", diners));
		e.findViewById(R.id.evaluate_btn).performClick();
		Intent result = shadowOf(e).getNextStartedActivity();
		assertEquals(EvaluateResultActivity.class.getName(), result.getComponent().getClassName());
		// Ids and weights are comma-joined with a trailing comma, one entry per dish.
		assertEquals("1,8,18,", result.getStringExtra("recipeIds"));
		assertEquals("100.0,100.0,100.0,", result.getStringExtra("recipeWeights"));
		assertEquals("晚餐", result.getStringExtra("fastTime"));

		EvaluateResultActivity r = EvaluateResultTest.open(EvaluateResultActivity.class, user.userId, "1,8,18,", "100.0,100.0,100.0,");
		// The result screen, opened with the same strings, lists each dish followed by "100.0(克)".
		assertTrue(TestSupport.texts(r.getWindow().getDecorView()).startsWith("米饭\n100.0(克)\n青椒肉丝\n100.0(克)\n醋溜白菜\n100.0(克)\n"));
	}
}
