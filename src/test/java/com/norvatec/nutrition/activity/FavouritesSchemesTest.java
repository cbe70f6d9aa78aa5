/*
 * Tests the favourites screen and the custom-scheme screens against rows saved straight into the
 * local database. The tests check what each screen lists, which screen a tap opens with what
 * extras, that a delete asks first, and what a save writes. J37 filters favourites by the family's
 * groupId and J65 filters schemes by meal. J66 and J67 tick catalog sub-items and read back the
 * comma-terminated codes and names stored in Catalog.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.entity.CollectionPackage;
import com.norvatec.nutrition.entity.CollectionRecipe;
import com.norvatec.nutrition.util.DateUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My center's favourites (J37) and custom schemes (J65-J67). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSchemesTest {

	/**
	 * getChildAt counts laid-out children, so i is a position among the rows on screen, not an
	 * adapter position.
	 */
	static View item(AdapterView<?> list, int i) {
		return list.getChildAt(i);
	}

	/**
	 * Checks the latest dialog's message and accepts it, then idles the main looper so the delete
	 * and refresh it sets off have run before the asserts.
	 */
	static void confirm(String message) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void J37FavouritesOfTheGroupOpenAndDeleteAfterAsking() {
		String groupId = Family.start().groupId;
		CollectionRecipe recipe = new CollectionRecipe();
		recipe.groupId = groupId;
		recipe.recipeId = "1";
		recipe.recipeName = "米饭";
		recipe.recipeImage = "1.jpg";
		Family.db().save(recipe);
		// A favourite of another group must neither be listed nor be removed by the delete below.
		CollectionRecipe other = new CollectionRecipe();
		other.groupId = "another";
		other.recipeId = "2";
		other.recipeName = "别人的";
		Family.db().save(other);
		CollectionPackage pack = new CollectionPackage();
		pack.groupId = groupId;
		pack.packageId = "2";
		pack.recipeName = "米饭,青椒肉丝";
		// The empty middle piece yields no picture, so three pieces give two images.
		pack.recipeImage = "1.jpg,,9.jpg";
		Family.db().save(pack);

		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertEquals("收藏夹", TestSupport.texts(a.findViewById(R.id.titlebarTitleTv)).trim());
		GridView recipes = (GridView) a.findViewById(R.id.collection_recipe_gv);
		assertEquals(1, recipes.getCount());
		assertEquals("米饭\n删除\n", TestSupport.texts(item(recipes, 0)));
		item(recipes, 0).findViewById(R.id.searchRes_picIV).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(RecipeFragmentsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("recipeID"));

		// the packages' tab: names joined by "+", one picture per image
		GridView packages = (GridView) a.findViewById(R.id.collection_package_list);
		assertEquals("米饭+青椒肉丝\n删除\n", TestSupport.texts(item(packages, 0)));
		assertEquals(2, ((android.view.ViewGroup) item(packages, 0).findViewById(R.id.recipe_images_lv)).getChildCount());
		item(packages, 0).findViewById(R.id.package_item_ll).performClick();
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(PackageFragmentsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("packageId"));

		// a delete asks first; 取消 keeps it, 确定 removes it and shows the empty picture
		item(recipes, 0).findViewById(R.id.searchRes_delIV).performClick();
		// Cancelling the dialog leaves the favourite in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, recipes.getCount());
		item(recipes, 0).findViewById(R.id.searchRes_delIV).performClick();
		confirm("确认要删除这个收藏吗");
		assertEquals("已经删除！", TestSupport.toast());
		assertEquals(0, recipes.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.collectionRecipeEmptyIv).getVisibility());
		// Only the family's favourite was deleted; the other group's row is still stored.
		assertEquals(1, Family.db().queryList(CollectionRecipe.class, ":groupId = ? ", "another").size());
		item(packages, 0).findViewById(R.id.item_tag_img).performClick();
		confirm("确认要删除这个收藏吗");
		assertEquals(0, Family.db().queryList(CollectionPackage.class, ":groupId = ? ", groupId).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.collectionPackageEmptyIv).getVisibility());
	}

	/**
	 * Saves a scheme whose codes and names are comma-terminated lists, with code1 and name1
	 * holding the chosen catalogs and code2 and name2 the chosen sub-items; type and date are
	 * fixed.
	 */
	static Catalog scheme(int id, String fasttime, String code1, String code2) {
		Catalog c = new Catalog();
		c.customtmpid = id;
		c.type = "成品";
		c.fasttime = fasttime;
		c.createtime = "2024-05-01";
		c.code1 = code1;
		c.name1 = "主食,";
		c.code2 = code2;
		c.name2 = "米饭,粥,";
		Family.db().save(c);
		return c;
	}

	@Test
	public void J65SchemesByMealOpenEditAddAndDeleteAfterAsking() {
		TestSupport.server();
		scheme(1, "早餐", "1,", "101,103,");
		scheme(2, "晚餐", "2,", "201,");
		// The screen opens on breakfast, so at first only scheme 1 is listed.
		CustomizeTemplateActivity a = Robolectric.buildActivity(CustomizeTemplateActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.customize_template_list);
		assertEquals("早餐方案", TestSupport.texts(a.findViewById(R.id.titlebarTitleTv)).trim());
		assertEquals("成品\n2024-05-01\n米饭,粥,\n删除\n", TestSupport.texts(item(list, 0)));

		// the round button fans out the meals; 晚餐 lists the dinner schemes
		View dinner = a.findViewById(R.id.opsLayer3);
		// The meal buttons stay hidden until the round button opsLayer4 fans them out.
		assertFalse(dinner.isShown());
		a.findViewById(R.id.opsLayer4).performClick();
		assertTrue(dinner.isShown());
		dinner.performClick();
		assertEquals("晚餐方案", TestSupport.texts(a.findViewById(R.id.titlebarTitleTv)).trim());
		assertEquals(1, list.getCount());
		item(list, 0).findViewById(R.id.customizeTemplateSecondContainerLL).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(TemplateEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen is handed the whole Catalog, and code1 "2," shows that it is scheme 2.
		assertEquals("2,", ((Catalog) edit.getSerializableExtra("catalog")).code1);
		a.findViewById(R.id.titlebarContainsOptionsBtn).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(TemplateCatalogActivity.class.getName(), add.getComponent().getClassName());
		// A new scheme takes the meal now shown and the type 成品.
		assertEquals("晚餐", add.getStringExtra("fastTime"));
		assertEquals("成品", add.getStringExtra("type"));

		item(list, 0).findViewById(R.id.itemFourDelTvOfSecond).performClick();
		confirm("确定要删除这个方案吗");
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.custTempDisHideIv).getVisibility());
		// Deleting the dinner scheme leaves the breakfast one stored.
		assertEquals(1, Family.db().queryList(Catalog.class, ":fasttime = ? ", "早餐").size());
	}

	/** The catalog screen once its grid has the server's five catalogs. */
	static GridView catalogs(android.app.Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.catalog_select_gv);
		// The five catalogs arrive from the server, so the grid is polled until all of them are
		// laid out.
		TestSupport.waitFor(() -> grid.getChildCount() == 5);
		return grid;
	}

	/** Ticks the sub-items at the given places of a catalog's side menu (a tap on a catalog opens or closes it). */
	static void tick(android.app.Activity a, GridView grid, int catalog, int... subs) {
		GridView sub = (GridView) a.findViewById(R.id.catalog_sub_select_gv);
		// A tap toggles the side menu, so the catalog is tapped until its sub grid shows, whatever
		// state the menu was left in.
		do
			item(grid, catalog).findViewById(R.id.catalog_image_iv).performClick();
		while (!sub.isShown());
		// Idling lets the sub grid lay out its children before they are looked up by index.
		shadowOf(Looper.getMainLooper()).idle();
		for (int s : subs)
			item(sub, s).findViewById(R.id.catalog_image_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void J66NewSchemeNeedsAChoiceAndSavesTheTickedSubItems() {
		TestSupport.server();
		// With scheme 4 already stored, the new scheme gets id 5, as checked below.
		scheme(4, "午餐", "1,", "101,");
		TemplateCatalogActivity a = Robolectric.buildActivity(TemplateCatalogActivity.class,
				new Intent().putExtra("fastTime", "晚餐").putExtra("type", "成品")).setup().get();
		GridView grid = catalogs(a);
		assertEquals("主食\n荤菜\n素菜\n汤羹\n奶饮\n", TestSupport.texts(grid));
		a.findViewById(R.id.catalog_bottom).performClick();
		assertEquals("亲！还么有选择哦！", TestSupport.toast());
		assertFalse(a.isFinishing());

		// Sub-items 0 and 2 of 荤菜 (catalog 1) are ticked; below they are saved as 201,203, and
		// 畜肉,水产,.
		tick(a, grid, 1, 0, 2);
		assertEquals("荤菜", TestSupport.texts(a.findViewById(R.id.catalog_head_tv)).trim());
		// A catalog with a ticked sub-item shows its tick mark.
		assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.catalog_select_iv).getVisibility());
		a.findViewById(R.id.catalog_bottom).performClick();
		assertEquals("方案保存成功！", TestSupport.toast());
		assertTrue(a.isFinishing());
		List<Catalog> saved = Family.db().queryList(Catalog.class, ":fasttime = ? ", "晚餐");
		assertEquals(1, saved.size());
		Catalog c = saved.get(0);
		assertEquals(5, c.customtmpid);
		assertEquals("成品", c.type);
		assertEquals(DateUtils.getCurentDate(), c.createtime);
		// Only the catalog with ticks is saved, as code "2," with name "荤菜,".
		assertEquals("2,", c.code1);
		assertEquals("荤菜,", c.name1);
		assertEquals("201,203,", c.code2);
		assertEquals("畜肉,水产,", c.name2);
	}

	@Test
	public void J67EditRestoresTheTicksAndUpdatesTheScheme() {
		TestSupport.server();
		Catalog c = scheme(3, "早餐", "1,", "101,103,");
		TemplateEditActivity a = Robolectric.buildActivity(TemplateEditActivity.class,
				new Intent().putExtra("catalog", c)).setup().get();
		GridView grid = catalogs(a);
		assertEquals("修改自定义方案", TestSupport.texts(a.findViewById(R.id.layoutWithBackBtnTitleTv)).trim());
		// Codes "1," and "101,103," restore the tick on 主食 only.
		assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.catalog_select_iv).getVisibility());
		assertEquals(View.GONE, item(grid, 1).findViewById(R.id.catalog_select_iv).getVisibility());

		// unticking every sub-item of 主食 leaves nothing chosen
		tick(a, grid, 0, 0, 2);
		a.findViewById(R.id.catalog_bottom).performClick();
		assertEquals("亲！还么有选择哦！", TestSupport.toast());
		tick(a, grid, 0, 1);
		// Sub-item 0 of 汤羹 (catalog 3) adds 401; catalog codes count from 1, so code1 becomes
		// "1,4,".
		tick(a, grid, 3, 0);
		a.findViewById(R.id.catalog_bottom).performClick();
		assertEquals("方案保存成功！", TestSupport.toast());
		assertTrue(a.isFinishing());
		List<Catalog> saved = Family.db().queryList(Catalog.class, ":fasttime = ? ", "早餐");
		// The edit updates scheme 3 in place, so breakfast still has exactly one row.
		assertEquals(1, saved.size());
		assertEquals("1,4,", saved.get(0).code1);
		assertEquals("102,401,", saved.get(0).code2);
		assertEquals("主食,汤羹,", saved.get(0).name1);
	}
}
