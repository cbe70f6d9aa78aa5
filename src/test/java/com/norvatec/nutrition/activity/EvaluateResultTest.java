/*
 * Tests the meal evaluation result screens for one member (EvaluateResultActivity) and for a
 * family (EvaluateGroupResultActivity). It covers the charts built from the server's reply and the
 * saving of the shown dishes as a plan for a meal on a day. open starts a screen with the extras
 * the app passes and waits until the comparison chart exists. rates and pick reach private chart
 * and popup fields by reflection through RecordChartsTest.field, and save clicks save and answers
 * the date picker. plans and dishes read Solution and SolutionRecipe rows back from the local
 * DhDB, so each test compares what was stored with what the screen showed.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;
import com.norvatec.nutrition.entity.UserDris;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EvaluateResultTest {

	/** A result screen for 300 g of 土豆烧牛肉 and 150 g of 番茄炒蛋 at lunch, once its reply is shown. */
	static <T extends Activity> T open(Class<T> c, String userIds, String recipeIds, String weights) {
		// The ids and weights are comma lists with a trailing comma, matched by position. For
		// example, "9,12," with "300.0,150.0," pairs recipe 9 with 300 g. userID may list several
		// members the same way.
		Intent it = new Intent().putExtra("userID", userIds).putExtra("recipeIds", recipeIds).putExtra("recipeWeights", weights)
				.putExtra("fastTime", "午餐");
		final T a = Robolectric.buildActivity(c, it).setup().get();
		// chart returns null until the comparison chart has been added, which happens only once
		// the reply has been handled.
		TestSupport.waitFor(() -> RecordChartsTest.chart(a, R.id.comRate_chartLL) != null);
		return a;
	}

	static double[] rates(Activity a) throws Exception {
		// The private values field holds one rate per shown item, and index 0 is the meal's
		// energy.
		return (double[]) RecordChartsTest.field(RecordChartsTest.chart(a, R.id.comRate_chartLL), "values");
	}

	/** Saves the shown plan for a day, as the date picker returns it. */
	static void save(Activity a, String day) {
		a.findViewById(R.id.pairRes_saveBtn).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SelectDateActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The result code 40 and the select_date extra must match what the result screen reads
		// back from the picker.
		shadowOf(a).receiveResult(pick.intent, 40, new Intent().putExtra("select_date", day));
	}

	static List<Solution> plans(String userId) {
		return Family.db().queryList(Solution.class, ":userid = ?", userId);
	}

	static List<SolutionRecipe> dishes(Solution s) {
		return Family.db().queryList(SolutionRecipe.class, ":solutionId = ?", s.solutionId);
	}

	/** Picks a row of the popup menu that holder keeps in its field popupMenu. */
	static void pick(Object holder, int position) throws Exception {
		// performItemClick runs the list's item listener with a row view that the adapter makes
		// for that position, so no row needs to be on screen.
		ListView menu = ((PopupWindow) RecordChartsTest.field(holder, "popupMenu")).getContentView().findViewById(R.id.popMenu_naLV);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	@Test
	public void J25J18resultForOnePersonIsSavedForTheDay() throws Exception {
		UserDris user = Family.start();
		EvaluateResultActivity a = open(EvaluateResultActivity.class, user.userId, "9,12,", "300.0,150.0,");
		String shown = TestSupport.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("土豆烧牛肉\n300.0(克)\n番茄炒蛋\n150.0(克)\n估量食物\n保存\n"));
		// energy in % of the member's lunch share (0.4) of the day
		a.findViewById(R.id.pairRes_evalueRB).performClick();
		String evaluation = TestSupport.texts(a.findViewById(R.id.evaluation_content_tv));
		// The regex keeps only the whole kilocalories that follow the leading prefix. For example,
		// a text starting with 本餐能量512千卡 yields 512.
		double energy = Double.parseDouble(evaluation.replaceAll("^本餐能量([0-9]+)千卡.*\\s*", "$1"));
		a.findViewById(R.id.pairRes_comRateRB).performClick();
		// Expected rate is 100 * energy / (user.energy * 0.4). For example, 512 kcal against a
		// daily 1600 gives 100 * 512 / 640 = 80. The 0.2 tolerance covers the whole-number energy
		// taken from the text.
		assertEquals(100 * energy / (user.energy * 0.4), rates(a)[0], 0.2);
		assertTrue(evaluation, evaluation.contains("%"));
		a.findViewById(R.id.comRate_selItemTV).performClick();
		// The comparison's item picker keeps its popup in its OnClickListener, so that listener is
		// the holder. Row 1 switches the chart to eight values.
		pick(shadowOf((View) a.findViewById(R.id.comRate_selItemTV)).getOnClickListener(), 1);
		assertEquals(8, rates(a).length);
		// each dish's share of each nutrient, the minerals picked from the popup
		a.findViewById(R.id.pairRes_pieRB).performClick();
		// recipeMap maps each dish name to a String array of its percent shares, one per nutrient.
		// Element 0 across all dishes should add up to about 100.
		Map<?, ?> shares = (Map<?, ?>) RecordChartsTest.field(RecordChartsTest.chart(a, R.id.nutAna_pieChartLL), "recipeMap");
		double sum = 0;
		for (Object v : shares.values())
			sum += Double.parseDouble(((String[]) v)[0]);
		assertEquals(100, sum, 1);
		a.findViewById(R.id.nutAna_nutSelTV).performClick();
		// On the pie screen the activity itself holds the popupMenu field.
		pick(a, 1);
		assertEquals("矿物质\n", TestSupport.texts(a.findViewById(R.id.nutAna_nutSelTV)));
		shares = (Map<?, ?>) RecordChartsTest.field(RecordChartsTest.chart(a, R.id.nutAna_pieChartLL), "recipeMap");
		assertEquals(8, ((String[]) shares.get("番茄炒蛋")).length);

		// Saving finishes the screen and stores one Solution with the picked date, its energy
		// within 0.5 of the evaluation, and two SolutionRecipe rows.
		save(a, "2024-05-06");
		assertEquals("保存成功!", TestSupport.toast());
		assertTrue(a.isFinishing());
		List<Solution> saved = plans(user.userId);
		assertEquals(1, saved.size());
		assertEquals("午餐", saved.get(0).fastTime);
		assertEquals("2024-05-06", saved.get(0).createTime);
		assertEquals(energy, saved.get(0).energy, 0.5);
		assertEquals(2, dishes(saved.get(0)).size());
	}

	@Test
	public void J18savedPlanReplacesTheEarlierPlanOfTheSameMealAndDay() {
		UserDris user = Family.start();
		// Two earlier one-dish lunch plans exist, on 05-06 and on 05-07.
		save(open(EvaluateResultActivity.class, user.userId, "13,", "60.0,"), "2024-05-06");
		save(open(EvaluateResultActivity.class, user.userId, "13,", "120.0,"), "2024-05-07");
		int before = Family.db().queryList(SolutionRecipe.class, null).size();
		// The two-dish plan replaces the one-dish lunch of 05-06. Plans stay at 2, and dish rows
		// grow by 1: one removed and two added.
		save(open(EvaluateResultActivity.class, user.userId, "9,12,", "300.0,150.0,"), "2024-05-06");
		List<Solution> saved = plans(user.userId);
		assertEquals(2, saved.size());
		assertEquals(before + 1, Family.db().queryList(SolutionRecipe.class, null).size());
		for (Solution s : saved) {
			String names = "";
			for (SolutionRecipe d : dishes(s))
				names += d.recipeName + ",";
			// "土豆烧牛肉,番茄炒蛋," is 11 characters, so a length of 11 means exactly those two dishes.
			// The 05-07 plan keeps its single dish.
			assertTrue(names, "2024-05-06".equals(s.createTime) ? names.contains("土豆烧牛肉,") && names.contains("番茄炒蛋,") && names.length() == 11 : names.equals("煮鸡蛋,"));
		}
	}

	@Test
	public void J26J18resultForTheFamilyIsSharedOutByEnergy() throws Exception {
		UserDris first = Family.start();
		// MembersTest.newChild adds a second member to the group, and userID then lists both.
		UserDris child = MembersTest.newChild();
		EvaluateGroupResultActivity a = open(EvaluateGroupResultActivity.class, first.userId + "," + child.userId + ",", "9,12,",
				"300.0,150.0,");
		assertTrue(TestSupport.texts(a.getWindow().getDecorView()).startsWith("土豆烧牛肉\n300.0(克)\n番茄炒蛋\n150.0(克)\n"));
		a.findViewById(R.id.pairRes_evalueRB).performClick();
		String evaluation = TestSupport.texts(a.findViewById(R.id.evaluation_content_tv));
		double energy = Double.parseDouble(evaluation.replaceAll("^本餐能量([0-9]+)千卡.*\\s*", "$1"));
		a.findViewById(R.id.pairRes_comRateRB).performClick();
		// The family's lunch share is 0.4 of the members' summed daily energy. For example, 2000
		// and 1200 give 3200 * 0.4 = 1280.
		double family = first.energy + child.energy;
		assertEquals(100 * energy / (family * 0.4), rates(a)[0], 0.2);

		// a declined replace keeps no date, so save asks for one again
		save(a, "2024-05-05");
		// Declining the dialog leaves the screen open and stores nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		save(a, "2024-05-06");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("家庭组今日已有午餐方案将被替换？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("方案保存成功", TestSupport.toast());
		Solution mine = plans(first.userId).get(0), childs = plans(child.userId).get(0);
		// Each member's plan gets the meal energy in proportion to that member's daily energy. For
		// example, 800 kcal split 2000/3200 gives 500, within 1.
		assertEquals(energy * first.energy / family, mine.energy, 1);
		assertEquals(energy * child.energy / family, childs.energy, 1);
		List<SolutionRecipe> d = dishes(childs);
		// The child's two weights add up to 450 g (300 + 150) times the child's share. For
		// example, 450 * 1200 / 3200 = 168.75 g.
		assertEquals(450 * child.energy / family, d.get(0).weight + d.get(1).weight, 0.02);
		// Each member gets a Solution of their own rather than a shared one.
		assertTrue(mine.solutionId != childs.solutionId);
		assertEquals("2024-05-06", mine.createTime);
	}

	@Test
	public void J25J26J18withoutTheServerTabsShowNothingAndSaveKeepsTheDaysPlan() {
		UserDris user = Family.start();
		// A lunch plan for 05-06 exists before the failing screens are tried.
		save(open(EvaluateResultActivity.class, user.userId, "13,", "60.0,"), "2024-05-06");
		String one = API.URL_RECIPE_EVALUATE, group = API.URL_RECIPE_EVALUATE_FOR_GROUP;
		// Port 1 on the loopback address is expected to refuse the connection, so both evaluate
		// requests fail. The finally block restores the static URLs for later tests.
		API.URL_RECIPE_EVALUATE = API.URL_RECIPE_EVALUATE_FOR_GROUP = "http://127.0.0.1:1/nutritionserver/evaluate/";
		try {
			Intent it = new Intent().putExtra("userID", user.userId).putExtra("recipeIds", "9,").putExtra("recipeWeights", "300.0,")
					.putExtra("fastTime", "午餐");
			Activity a = Robolectric.buildActivity(EvaluateResultActivity.class, it).setup().get();
			TestSupport.waitFor(() -> "服务请求失败！".equals(TestSupport.toast()));
			a.findViewById(R.id.pairRes_evalueRB).performClick();
			a.findViewById(R.id.pairRes_comRateRB).performClick();
			// With no reply there is no plan to save, and the earlier plan is left as it was.
			save(a, "2024-05-06");
			assertEquals("没有选择方案", TestSupport.toast());
			assertEquals(1, plans(user.userId).size());

			Activity g = Robolectric.buildActivity(EvaluateGroupResultActivity.class, it).setup().get();
			TestSupport.waitFor(() -> "服务请求失败！".equals(TestSupport.toast()));
			g.findViewById(R.id.pairRes_evalueRB).performClick();
			save(g, "2024-05-06");
			// Accepting the replace with nothing shown finishes the screen with the no-plan toast,
			// and the stored plan still remains.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> g.isFinishing());
			assertEquals("亲，还没有方案哦！", TestSupport.toast());
			assertEquals(1, plans(user.userId).size());
		} finally {
			API.URL_RECIPE_EVALUATE = one;
			API.URL_RECIPE_EVALUATE_FOR_GROUP = group;
		}
	}
}
