/*
 * Checks the collect button on a recipe's details. The first tap stores the recipe as a favourite,
 * and a second tap only reports that it is already collected. A single row keeps the recipe's id,
 * name and image.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.CollectionRecipe;

import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J29SaveFavouriteTest {

	@Test
	public void J29collectSavesOnceAndSaysSo() {
		RecipeFragmentsActivity a = J28RecipeDetailsTest.open("9");
		a.findViewById(R.id.recFrags_collectTV).performClick();
		assertEquals("土豆烧牛肉收藏成功！", TestSupport.toast());
		a.findViewById(R.id.recFrags_collectTV).performClick();
		assertEquals("土豆烧牛肉已经收藏！", TestSupport.toast());

		// No family was set up in this test, so the row is filed under the group id "default".
		List<CollectionRecipe> rows = IocContainer.getShare().get(DhDB.class).queryList(CollectionRecipe.class, ":groupId = ?", "default");
		assertEquals(1, rows.size());
		assertEquals("9", rows.get(0).recipeId);
		assertEquals("土豆烧牛肉", rows.get(0).recipeName);
		assertEquals("r9.jpg", rows.get(0).recipeImage);
	}
}
