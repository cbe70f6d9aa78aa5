/*
 * Drives the evaluation screen end to end. It refuses to evaluate until dishes, a meal and diners
 * are chosen, and each of these comes from a child screen opened for result, whose answer the test
 * feeds back with receiveResult. J24 and J12 then check two of those child screens on their own,
 * the amount keyboard and the meal picker, including the result codes 70 and 10 that the
 * evaluation test replays.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.vo.UserDrisVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

	static UserDrisVo diner(String userId) {
		UserDrisVo v = new UserDrisVo();
		v.userId = userId;
		return v;
	}

	/**
	 * Pops the next activity started for result and fails unless it targets class c, so each step
	 * also proves which screen opened.
	 */
	static IntentForResult next(android.app.Activity a, Class<?> c) {
		IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(c.getName(), it.intent.getComponent().getClassName());
		return it;
	}

	@Test
	public void J19evaluateAsksForDishesMealAndDinersThenOpensTheResult() {
		UserDris user = Family.start();
		EvaluateActivity a = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
		// With no dish added the evaluate button only toasts; the checks run dishes first, then
		// meal, then diners.
		a.findViewById(R.id.evaluate_prepare_btn).performClick();
		a.findViewById(R.id.evaluate_btn).performClick();
		assertEquals("亲!请选择您的美食！", TestSupport.toast());

		a.findViewById(R.id.bkward_addIV).performClick();
		IntentForResult add = next(a, AddRecipeActivity.class);
		for (String[] d : new String[][] { { "9", "土豆烧牛肉" }, { "12", "番茄炒蛋" }, { "13", "煮鸡蛋" } })
			RecipePickTest.favourite(d[0], d[1]);
		// the dishes are chosen from the favourites of the screen that toAdd opens
		AddRecipeActivity pick = Robolectric.buildActivity(AddRecipeActivity.class, add.intent).setup().get();
		View grid = RecipePickTest.tab(pick, R.id.addByHand_mPager, 1).findViewById(R.id.collection_recipe_gv);
		for (int i = 0; i < 3; i++)
			RecipePickTest.row(grid, i).findViewById(R.id.searchRes_addIV).performClick();
		// The counter tap ends the pick screen, and its result code and intent are then replayed
		// into the evaluation screen.
		pick.findViewById(R.id.addByHand_counterTV).performClick();
		shadowOf(a).receiveResult(add.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		View list = a.findViewById(R.id.bkward_dishList);
		assertEquals(View.GONE, a.findViewById(R.id.bkward_noConHintTV).getVisibility());
		// A freshly added dish defaults to 100 克; the row's texts are name, amount, unit and the
		// delete label.
		assertEquals("土豆烧牛肉\n100\n克\n删除\n", TestSupport.texts(RecipePickTest.row(list, 0)));
		// the amount of a dish comes from the keyboard, a dish can be taken out
		RecipePickTest.row(list, 0).findViewById(R.id.recipe_content_rl).performClick();
		IntentForResult keyboard = next(a, KeyboardActivity.class);
		assertEquals("9", keyboard.intent.getStringExtra("recipeId"));
		// 70 is the keyboard's own result code (see J24); 2 plates of 150 g each make dish 9 weigh
		// 300 g.
		shadowOf(a).receiveResult(keyboard.intent, 70, new Intent().putExtra("weight", "2").putExtra("unitWeight", "150")
				.putExtra("unitName", "盘"));
		assertEquals("土豆烧牛肉\n2\n盘\n删除\n", TestSupport.texts(RecipePickTest.row(list, 0)));
		// Row 2 is 煮鸡蛋 (13), so only dishes 9 and 12 remain to be evaluated.
		RecipePickTest.row(list, 2).findViewById(R.id.deleteIV).performClick();
		assertEquals(2, RecipePickTest.count(list));

		a.findViewById(R.id.evaluate_btn).performClick();
		assertEquals("亲!请选择餐次", TestSupport.toast());
		a.findViewById(R.id.select_fast_time_tv).performClick();
		IntentForResult meal = next(a, SelectMealActivity.class);
		// The first meal pick is given no earlier meal; code 10 with meal "2" replays what
		// SelectMealActivity returns for lunch.
		assertNull(meal.intent.getStringExtra("meal"));
		shadowOf(a).receiveResult(meal.intent, 10, new Intent().putExtra("meal", "2"));
		assertEquals("午餐\n", TestSupport.texts(a.findViewById(R.id.select_fast_time_tv)));

		a.findViewById(R.id.evaluate_btn).performClick();
		assertEquals("亲!请选择用餐人", TestSupport.toast());
		a.findViewById(R.id.select_person_tv).performClick();
		IntentForResult members = next(a, SelectMemberActivity.class);
		ArrayList<UserDrisVo> diners = new ArrayList<UserDrisVo>();
		diners.add(diner(user.userId));
		// Result code 40 with a serializable userList replays the member picker's answer, and the
		// button then shows the head count.
		shadowOf(a).receiveResult(members.intent, 40, new Intent().putExtra("userList", diners));
		assertEquals("1人\n", TestSupport.texts(a.findViewById(R.id.select_person_tv)));

		a.findViewById(R.id.evaluate_btn).performClick();
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals(EvaluateResultActivity.class.getName(), result.getComponent().getClassName());
		// With one diner the single result screen gets the bare userId, without the trailing comma
		// of the group case.
		assertEquals(user.userId, result.getStringExtra("userID"));
		assertEquals("9,12,", result.getStringExtra("recipeIds"));
		// Ids and grams are each comma-terminated in row order: dish 9 at 2 × 150 = 300.0 and dish
		// 12 at its default 100.0.
		assertEquals("300.0,100.0,", result.getStringExtra("recipeWeights"));
		assertEquals("午餐", result.getStringExtra("fastTime"));

		// two diners: the family result
		a.findViewById(R.id.select_person_tv).performClick();
		members = next(a, SelectMemberActivity.class);
		assertEquals(1, ((ArrayList<?>) members.intent.getSerializableExtra("userList")).size());
		diners.add(diner("77"));
		shadowOf(a).receiveResult(members.intent, 40, new Intent().putExtra("userList", diners));
		a.findViewById(R.id.evaluate_btn).performClick();
		result = shadowOf(a).getNextStartedActivity();
		assertEquals(EvaluateGroupResultActivity.class.getName(), result.getComponent().getClassName());
		// Two diners switch the target to the group result, with every userId followed by a comma.
		assertEquals(user.userId + ",77,", result.getStringExtra("userID"));
	}

	static void keys(KeyboardActivity k, int... ids) {
		for (int id : ids)
			k.findViewById(id).performClick();
	}

	/**
	 * The keyboard's visible state as one string: typed amount, chosen unit, then that amount
	 * converted to grams.
	 */
	static String shown(KeyboardActivity k) {
		return TestSupport.texts(k.findViewById(R.id.input_body)) + TestSupport.texts(k.findViewById(R.id.weight_unit))
				+ TestSupport.texts(k.findViewById(R.id.weight_exchange_unit));
	}

	@Test
	public void J24setTheAmountOfADishInItsUnits() {
		TestSupport.server();
		KeyboardActivity k = Robolectric.buildActivity(KeyboardActivity.class, new Intent().putExtra("recipeId", "9")).setup().get();
		View units = k.findViewById(R.id.food_unit_lv);
		// The unit list fills asynchronously, so the test waits for both units before reading
		// them.
		TestSupport.waitFor(() -> RecipePickTest.count(units) == 2);
		assertEquals("100\n克\n100克\n", shown(k));
		keys(k, R.id.reset, R.id.complet);
		assertEquals("亲！没有输入计量数哦！", TestSupport.toast());
		keys(k, R.id.zero, R.id.complet);
		assertEquals("亲！计量数必须大于0哦！", TestSupport.toast());
		// reset empties the input, and a leading point becomes 0. while the second point is
		// ignored, so these keys give 0.5.
		keys(k, R.id.reset, R.id.point, R.id.point, R.id.five);
		assertEquals("0.5\n克\n0.5克\n", shown(k));
		assertTrue(!k.isFinishing());

		View plate = RecipePickTest.row(units, 1);
		assertEquals("盘\n", TestSupport.texts(plate));
		plate.findViewById(R.id.unit_name_tv).performClick();
		assertEquals("1\n盘\n200克\n", shown(k));
		// del drops the 1 that choosing 盘 put in, leaving 2.5 plates; 2.5 × 200 = 500.0 g.
		keys(k, R.id.del, R.id.two, R.id.point, R.id.five);
		assertEquals("2.5\n盘\n500.0克\n", shown(k));
		keys(k, R.id.complet);
		assertEquals(70, shadowOf(k).getResultCode());
		Intent back = shadowOf(k).getResultIntent();
		// weight stays in the chosen unit, and unitWeight carries the grams per unit that the
		// evaluation multiplies by.
		assertEquals("2.5", back.getStringExtra("weight"));
		assertEquals("200", back.getStringExtra("unitWeight"));
		assertEquals("盘", back.getCharSequenceExtra("unitName").toString());
		assertTrue(k.isFinishing());
	}

	@Test
	public void J12chooseTheMeal() {
		SelectMealActivity m = Robolectric.buildActivity(SelectMealActivity.class).setup().get();
		m.findViewById(R.id.selMeal_comBtn).performClick();
		assertEquals("请选择餐次", TestSupport.toast());
		m.findViewById(R.id.selMeal_dinCheckIV).performClick();
		// Meals are a single choice, so ticking lunch after dinner leaves dinner unticked.
		m.findViewById(R.id.selMeal_lunCheckIV).performClick();
		assertEquals(R.drawable.pson_checked, icon(m.findViewById(R.id.selMeal_lunCheckIV)));
		assertEquals(R.drawable.pson_unchecked, icon(m.findViewById(R.id.selMeal_dinCheckIV)));
		m.findViewById(R.id.selMeal_comBtn).performClick();
		assertEquals(10, shadowOf(m).getResultCode());
		assertEquals("2", shadowOf(m).getResultIntent().getStringExtra("meal"));

		// a meal chosen before is shown checked and returned as it is
		m = Robolectric.buildActivity(SelectMealActivity.class, new Intent().putExtra("meal", "3")).setup().get();
		assertEquals(R.drawable.pson_checked, icon(m.findViewById(R.id.selMeal_dinCheckIV)));
		m.findViewById(R.id.selMeal_comBtn).performClick();
		assertEquals("3", shadowOf(m).getResultIntent().getStringExtra("meal"));
	}

	/**
	 * Returns the drawable resource an ImageView's image was created from, to tell the checked
	 * icon from the unchecked one.
	 */
	static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}
}
