/*
 * Tests the history of one meal. open() builds SolutionHistoryActivity for a member, a day and a
 * meal name. With a saved lunch, the screen shows the dishes, links each one to its details and
 * charts the nutrients against the lunch share of the day. With nothing saved, it hides the list
 * and offers pairing instead.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.UserDris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J42MealHistoryTest {

	static SolutionHistoryActivity open(UserDris user, String day, String meal) {
		Intent it = new Intent().putExtra("userID", user.userId).putExtra("date", day).putExtra("fastTime", meal);
		return Robolectric.buildActivity(SolutionHistoryActivity.class, it).setup().get();
	}

	@Test
	public void J42savedMealShowsItsDishesAndShareOfTheDay() throws Exception {
		UserDris user = Family.start();
		// Saves an evaluation of recipes 9 and 12, at 300 g and 150 g, on that day. This gives the
		// member the plan that is read next.
		EvaluateResultTest.save(EvaluateResultTest.open(EvaluateResultActivity.class, user.userId, "9,12,", "300.0,150.0,"), "2024-05-06");
		Solution plan = EvaluateResultTest.plans(user.userId).get(0);
		SolutionHistoryActivity a = open(user, "2024-05-06", "午餐");
		// The day is shown as month and day only.
		assertEquals("05 - 06\n", TestSupport.texts(a.findViewById(R.id.solHis_timeTV)));
		assertEquals(user.userName + "\n", TestSupport.texts(a.findViewById(R.id.solHis_psonTV)));
		ListView list = a.findViewById(R.id.history_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The check does not depend on row order: it picks the row that starts with the recipe
		// name.
		if (!TestSupport.texts(row).startsWith("土豆烧牛肉"))
			row = list.getAdapter().getView(1, null, list);
		assertTrue(TestSupport.texts(row), TestSupport.texts(row).matches("土豆烧牛肉\n碳水 \n[0-9]+\\.[0-9]\n  蛋白 \n[0-9.]+\n  脂肪 \n[0-9.]+\n300\\(克\\)\n"));
		row.findViewById(R.id.recipe_layout_rl).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(RecipeFragmentsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9", detail.getStringExtra("recipeID"));
		// the 营养 tab: what was eaten against the lunch share of the day
		double[] bars = (double[]) RecordChartsTest.field(RecordChartsTest.chart(a, R.id.nutrition_reach1_ll), "values");
		assertEquals(16, bars.length);
		// The first bar is the plan's energy as a percent of 40 % of the member's daily energy.
		// For example, a 600 kcal plan for a member needing 2000 kcal gives 100 * 600 / 800 = 75.
		assertEquals(100 * plan.energy / (user.energy * 0.4), bars[0], 0.1);
	}

	@Test
	public void J42emptyMealLeadsToPairing() {
		UserDris user = Family.start();
		SolutionHistoryActivity a = open(user, "2024-05-06", "早餐");
		assertEquals(View.GONE, a.findViewById(R.id.history_list).getVisibility());
		assertEquals("还没记录呢！现在去配餐吧！\n", TestSupport.texts(a.findViewById(R.id.foodBasketNothingTv)));
		// No chart views are added when nothing was eaten.
		assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.nutrition_reach1_ll)).getChildCount());
		a.findViewById(R.id.no_recipe).performClick();
		assertEquals(IntelligentPairActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
