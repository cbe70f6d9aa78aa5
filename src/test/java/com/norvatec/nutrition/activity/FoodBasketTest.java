/*
 * Tests the food basket, which for a chosen day and meal lists the dishes of saved evaluations on
 * tab 0 and their ingredients on tab 1. Each test saves evaluation results first, then opens the
 * basket and moves it to that day's lunch. J39 also points the ingredient request at an
 * unreachable port to see the network error toast.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;
import com.norvatec.nutrition.entity.UserDris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FoodBasketTest {

	/** The basket opened on today's breakfast, then moved to lunch of a day through the date picker. */
	static FoodBasketActivity basket(String day) {
		FoodBasketActivity a = Robolectric.buildActivity(FoodBasketActivity.class).setup().get();
		assertEquals("菜篮子\n", TestSupport.texts(a.findViewById(R.id.layoutWithBackBtnTitleTv)));
		assertEquals("篮子里空空的，快来选选吧！\n", TestSupport.texts(tab(a, 0).findViewById(R.id.foodBasketNothingTv)));
		a.findViewById(R.id.bsktCalUperIv).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SelectDateActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Result code 40 with select_date replays the date picker's answer.
		shadowOf(a).receiveResult(pick.intent, 40, new Intent().putExtra("select_date", day));
		// For 2024-05-06 the calendar shows 05 as the month and 06 as the day.
		assertEquals(day.substring(5, 7) + "\n", TestSupport.texts(a.findViewById(R.id.calendar_month)));
		assertEquals(day.substring(8) + "\n", TestSupport.texts(a.findViewById(R.id.calendar_day)));
		a.findViewById(R.id.foodbasket_lunch_tv).performClick();
		return a;
	}

	/**
	 * Returns the root view of the basket's i-th fragment: 0 lists dishes, 1 lists ingredients.
	 */
	static View tab(FoodBasketActivity a, int i) {
		return a.fragments.get(i).getView();
	}

	/**
	 * Reads the rows from the adapter rather than from laid-out children, so every row counts;
	 * each row becomes its texts with newlines turned to spaces, ended by a bar.
	 */
	static String rows(View tab) {
		ListView list = tab.findViewById(R.id.history_list);
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += TestSupport.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ') + "|";
		return s;
	}

	@Test
	public void J38basketSumsEachDishOverTheFamily() {
		UserDris first = Family.start();
		UserDris child = MembersTest.newChild();
		// Saves a group result for both members, with dish 9 at 300 g and dish 12 at 150 g, for
		// 2024-05-06 once the dialog below is accepted.
		EvaluateResultTest.save(EvaluateResultTest.open(EvaluateGroupResultActivity.class, first.userId + "," + child.userId + ",", "9,12,", "300.0,150.0,"),
				"2024-05-06");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "方案保存成功".equals(TestSupport.toast()));

		FoodBasketActivity a = basket("2024-05-06");
		String rows = rows(tab(a, 0));
		String names = first.userName + "," + "宝宝";
		// There is one row per dish, not per member, and each row names both members.
		assertEquals(rows, 2, rows.split("\\|").length);
		// The order of the two dishes is not fixed, hence matches and contains; the recipe id
		// checked below likewise accepts either dish.
		assertEquals(rows, true, rows.matches(".*土豆烧牛肉 " + names + " 300.0\\(克\\) \\|.*") && rows.contains("番茄炒蛋 " + names + " 150.0(克) |"));
		ListView list = tab(a, 0).findViewById(R.id.history_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.recipe_layout_rl).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(RecipeFragmentsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(true, "9".equals(detail.getStringExtra("recipeID")) || "12".equals(detail.getStringExtra("recipeID")));
		// another meal of that day is empty again
		a.findViewById(R.id.foodbasket_dinner_tv).performClick();
		// Dinner on the same day has no saved dishes, so its list is hidden.
		assertEquals(View.GONE, tab(a, 0).findViewById(R.id.history_list).getVisibility());
	}

	@Test
	public void J39shoppingListOfIngredients() {
		UserDris user = Family.start();
		EvaluateResultTest.save(EvaluateResultTest.open(EvaluateResultActivity.class, user.userId, "9,", "300.0,"), "2024-05-06");
		Solution raw = new Solution();
		// A raw-material solution with one 50 g egg is stored directly; it is listed after the
		// dishes' ingredients as 原料配餐.
		raw.solutionId = 99;
		raw.userid = user.userId;
		raw.createTime = "2024-05-06";
		raw.fastTime = "午餐";
		raw.solutionType = "原料";
		Family.db().save(raw);
		SolutionRecipe egg = new SolutionRecipe();
		egg.solutionId = 99;
		egg.recipeName = "鸡蛋";
		egg.weight = 50;
		Family.db().save(egg);

		FoodBasketActivity a = basket("2024-05-06");
		// Ingredients come from the server, so the tab is polled until its list shows.
		TestSupport.waitFor(() -> tab(a, 1).findViewById(R.id.history_list).getVisibility() == View.VISIBLE);
		// the 成品 dishes' ingredients for the summed grams from the server, then the 原料 rows saved
		assertEquals("牛肉(瘦) 土豆烧牛肉 荤菜 133.3(克) |马铃薯 土豆烧牛肉 荤菜 166.7(克) |胡萝卜 土豆烧牛肉 荤菜 33.3(克) |花生油 土豆烧牛肉 荤菜 6.7(克) |"
				+ "食盐 土豆烧牛肉 荤菜 2.0(克) |鸡蛋 原料配餐 原料 50.0(克) |", rows(tab(a, 1)));
		String url = API.URL_GETMATERIALS_WEIGHT;
		// Port 1 on the local host refuses the connection, and switching the meal away and back
		// makes the basket fetch again and fail.
		API.URL_GETMATERIALS_WEIGHT = "http://127.0.0.1:1/";
		try {
			a.findViewById(R.id.foodbasket_dinner_tv).performClick();
			a.findViewById(R.id.foodbasket_lunch_tv).performClick();
			TestSupport.waitFor(() -> "网络访问错误！".equals(TestSupport.toast()));
		} finally {
			// The static URL is restored even on failure so that later tests reach the server.
			API.URL_GETMATERIALS_WEIGHT = url;
		}
	}
}
