package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.fragment.RecipeIngredientFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J28RecipeDetailsTest {

	/** Opens the details of a recipe as the result and list screens do, once its reply is shown. */
	static RecipeFragmentsActivity open(String recipeId) {
		TestSupport.server();
		final RecipeFragmentsActivity a = Robolectric.buildActivity(RecipeFragmentsActivity.class,
				new Intent().putExtra("recipeID", recipeId)).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.reciep_nutrition_lv) != null);
		return a;
	}

	@Test
	public void J28detailsShowIntroIngredientsStepsAndNutrients() {
		RecipeFragmentsActivity a = open("12");
		String shown = TestSupport.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("番茄炒蛋\n收藏\n菜肴简介\n原料\n制作过程\n营养成分\n番茄炒蛋\n工艺：  炒\n口味：  酸甜\n家常菜\n快手菜\n儿童\n"));
		// per ingredient: carbohydrates, protein, fat with one decimal
		assertTrue(shown, shown.contains("鸡蛋\n2.8\n13.3\n8.8\n"));
		// the cooking text split on "；"
		assertTrue(shown, shown.contains("第1步\n鸡蛋打散，番茄切块\n第2步\n热油炒蛋至凝固盛出\n"));
		assertTrue(shown, shown.contains("能量\n85.8 (千卡)\n蛋白质\n5.4 (克)\n"));
		ListView nut = (ListView) a.findViewById(R.id.reciep_nutrition_lv);
		assertEquals(16, nut.getAdapter().getCount());
		assertTrue(TestSupport.texts(nut.getAdapter().getView(15, null, nut)).matches("维生素C\n[0-9]+\\.[0-9] \\(毫克\\)\n"));
	}

	/** A reply with the ingredients' names but an empty fat list leaves that column blank. */
	@Test
	public void J28ingredientsWithoutTheirFatListShowTheOtherValues() throws Exception {
		RecipeFragmentsActivity a = open("12");
		a.jo.put("materialsFat", "");
		RecipeIngredientFragment ingredients = new RecipeIngredientFragment();
		a.getSupportFragmentManager().beginTransaction().add(ingredients, "ingredients").commit();
		a.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) ingredients.getView().findViewById(R.id.reciep_materials_lv);
		assertEquals("鸡蛋\n2.8\n13.3\n", TestSupport.texts(list.getAdapter().getView(1, null, list)));
	}
}
