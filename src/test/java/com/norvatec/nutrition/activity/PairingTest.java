/*
 * Drives the four-step pairing wizard under Robolectric: meal, then scheme, then diners, then the
 * result screen that step four opens. The wizard, pairing and back helpers skip the meal, scheme
 * and member screens. They hand each screen's result straight back through the shadow's
 * receiveResult. Only the scheme screen is ever built and run, by schemes(). Each step must be fed
 * in order, because a step clicked too early only shows a toast. Tests whose screens fetch data
 * call TestSupport.server() first. The offline test swaps the static API URLs and puts them back
 * in finally, so later tests see the originals.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;
import com.norvatec.nutrition.entity.Template;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.fragment.RecommendSchemeFragment;
import com.norvatec.nutrition.vo.UserDrisVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

	/**
	 * Casts the found view to TextView, so it throws if the id names another kind of view.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The names shown in a scheme grid, comma-terminated. */
	static String dishes(View tab) {
		// Each position is inflated fresh with a null convertView, so the result follows the
		// adapter's data rather than what the grid has laid out. Every name, the last included, is
		// followed by a comma: three dishes give "粥,蛋类,奶和豆浆,".
		GridView g = tab.findViewById(R.id.templateGridView);
		String names = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			names += TestSupport.texts(g.getAdapter().getView(i, null, g)).trim() + ",";
		return names;
	}

	/** The wizard with its meal chosen. */
	static IntelligentPairActivity wizard(String meal) {
		// setup() runs create, start and resume, so the step views exist and can be clicked at
		// once.
		IntelligentPairActivity a = Robolectric.buildActivity(IntelligentPairActivity.class).setup().get();
		a.findViewById(R.id.intro1_stepOneTV).performClick();
		// Step one starts the meal screen for a result. Its request is then answered with result
		// code 10 and the meal code as the "meal" extra, so the meal screen never runs.
		IntentForResult pick = EvaluateTest.next(a, SelectMealActivity.class);
		shadowOf(a).receiveResult(pick.intent, 10, new Intent().putExtra("meal", meal));
		return a;
	}

	/** The scheme screen that the wizard's second step opens, once its recommended schemes are shown. */
	static SelectSchemeActivity schemes(IntelligentPairActivity a) {
		// Unlike pairing(), this builds the real scheme screen from the intent the wizard started,
		// so it receives the wizard's extras.
		a.findViewById(R.id.intro1_stepTwoTV).performClick();
		IntentForResult it = EvaluateTest.next(a, SelectSchemeActivity.class);
		SelectSchemeActivity s = Robolectric.buildActivity(SelectSchemeActivity.class, it.intent).setup().get();
		// The counter only reads like "选择(1/3)" once the recommended list has loaded, so the slash
		// marks the end of the fetch.
		TestSupport.waitFor(() -> text(s, R.id.templateSelectSchemeNumTv).contains("/"));
		return s;
	}

	/** Hands the scheme screen's result back to the wizard. */
	static void back(IntelligentPairActivity a, SelectSchemeActivity s) {
		// The scheme screen must already have called finish with its result, or there is nothing
		// to hand back.
		assertTrue(s.isFinishing());
		// Robolectric matches this request against the one the wizard started for that screen
		// class, and that match decides which request the result answers.
		Intent sent = new Intent(a, SelectSchemeActivity.class);
		shadowOf(a).receiveResult(sent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/** The wizard run through for a meal, scheme codes and diners: the result screen it starts. */
	static Intent pairing(IntelligentPairActivity a, String codes, String... userIds) {
		// Needs a wizard whose meal is already chosen, since step two only toasts without one. The
		// scheme result uses code 30 with "templateCodes" and "scheme" 1, and the wizard then
		// labels step two "搭配2".
		a.findViewById(R.id.intro1_stepTwoTV).performClick();
		IntentForResult scheme = EvaluateTest.next(a, SelectSchemeActivity.class);
		shadowOf(a).receiveResult(scheme.intent, 30, new Intent().putExtra("templateCodes", codes).putExtra("scheme", 1));
		a.findViewById(R.id.intro1_stepThrTV).performClick();
		IntentForResult members = EvaluateTest.next(a, SelectMemberActivity.class);
		ArrayList<UserDrisVo> diners = new ArrayList<UserDrisVo>();
		// Each id becomes one diner built by EvaluateTest.diner. Their list goes back with code 40
		// under "userList".
		for (String id : userIds) {
			diners.add(EvaluateTest.diner(id));
			// All diners get the same name, so one diner shows this name on step three, while two
			// show the group label instead.
			diners.get(diners.size() - 1).userName = "妈妈";
		}
		shadowOf(a).receiveResult(members.intent, 40, new Intent().putExtra("userList", diners));
		a.findViewById(R.id.intro1_stepForTV).performClick();
		// Returns null when step four starts nothing, as in the first part of J11.
		return shadowOf(a).getNextStartedActivity();
	}

	static int background(IntelligentPairActivity a, int id) {
		// Gives the drawable resource the view's background was inflated from, which tells which
		// step circle is highlighted.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void J11wizardTakesMealSchemeAndDinersInTurn() {
		// A fresh wizard with no meal chosen: steps two and three only toast, and step four starts
		// no activity.
		IntelligentPairActivity a = Robolectric.buildActivity(IntelligentPairActivity.class).setup().get();
		a.findViewById(R.id.intro1_stepTwoTV).performClick();
		assertEquals("请先选择餐次!", TestSupport.toast());
		a.findViewById(R.id.intro1_stepThrTV).performClick();
		assertEquals("请先选择方案!", TestSupport.toast());
		a.findViewById(R.id.intro1_stepForTV).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// Meal code "3" is shown on step one as "晚餐", and step two gets the blue circle as the
		// next step to take.
		a = wizard("3");
		assertEquals("晚餐", text(a, R.id.intro1_stepOneTV));
		assertEquals(R.drawable.image_common_seled_blue_circle_180, background(a, R.id.intro1_stepTwoTV));
		a.findViewById(R.id.intro1_stepThrTV).performClick();
		assertEquals("请先选择方案!", TestSupport.toast());
		// With a single diner the result screen is PairResultActivity. It is sent the meal label,
		// not the code, as "fastTime", and the chosen codes as "dinnercodes".
		Intent result = pairing(a, "101,203,301,", "41");
		assertEquals("搭配2", text(a, R.id.intro1_stepTwoTV));
		assertEquals("妈妈", text(a, R.id.intro1_stepThrTV));
		assertEquals(R.drawable.image_common_seled_green_circle_180, background(a, R.id.intro1_stepForTV));
		assertEquals(PairResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("41", result.getStringExtra("userID"));
		assertEquals("晚餐", result.getStringExtra("fastTime"));
		assertEquals("成品", result.getStringExtra("type"));
		assertEquals("101,203,301,", result.getStringExtra("dinnercodes"));

		// the scheme step gets the meal code; two diners make the family group
		a.findViewById(R.id.intro1_stepTwoTV).performClick();
		// The scheme screen, unlike the result screen, gets the meal code "3".
		Intent scheme = EvaluateTest.next(a, SelectSchemeActivity.class).intent;
		assertEquals("3", scheme.getStringExtra("fastTime"));
		assertEquals("成品", scheme.getStringExtra("type"));
		// Two diners switch to GroupPairResultActivity, with the ids joined and comma-terminated:
		// "41,42,".
		result = pairing(a, "101,", "41", "42");
		assertEquals("家庭组", text(a, R.id.intro1_stepThrTV));
		assertEquals(GroupPairResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("41,42,", result.getStringExtra("userID"));
		assertEquals("101,", result.getStringExtra("dinnercodes"));
	}

	@Test
	public void J13recommendedSchemesOfTheMealArePagedAndOneIsChosen() {
		// The server must be up before the wizard opens, or schemes() would wait for a counter
		// that never loads.
		TestSupport.server();
		IntelligentPairActivity a = wizard("1");
		SelectSchemeActivity s = schemes(a);
		assertTrue(TestSupport.texts(s.findViewById(R.id.selSch_tabStrip)).startsWith("推荐方案\n自定义方案\n"));
		View tab = s.getWindow().getDecorView();
		// The recommended tab starts on the first of three schemes.
		assertEquals("选择(1/3)", text(s, R.id.templateSelectSchemeNumTv));
		assertEquals("粥,蛋类,奶和豆浆,", dishes(tab));
		// Paging wraps both ways. Previous from 1/3 goes to 3/3, and two nexts from 3/3 go 3→1→2,
		// giving 2/3.
		s.findViewById(R.id.templateSelectPreviousBtn).performClick();
		assertEquals("选择(3/3)", text(s, R.id.templateSelectSchemeNumTv));
		assertEquals("面食,豆制品,奶和豆浆,", dishes(tab));
		s.findViewById(R.id.templateSelectNextBtn).performClick();
		s.findViewById(R.id.templateSelectNextBtn).performClick();
		assertEquals("选择(2/3)", text(s, R.id.templateSelectSchemeNumTv));
		// Tapping the counter chooses the scheme shown and sets result code 30 with that scheme's
		// codes.
		s.findViewById(R.id.templateSelectSchemeNumTv).performClick();
		assertEquals(30, shadowOf(s).getResultCode());
		assertEquals("102,204,501,", shadowOf(s).getResultIntent().getStringExtra("templateCodes"));
		back(a, s);
		assertEquals("搭配2", text(a, R.id.intro1_stepTwoTV));
		assertEquals(R.drawable.image_common_seled_blue_circle_180, background(a, R.id.intro1_stepThrTV));
	}

	/**
	 * Stores one custom scheme in the local database under the meal label given. imagepath2 swaps
	 * each comma-separated name for the same image path, so "面食,奶和豆浆," yields two paths, one per
	 * dish.
	 */
	static void custom(String fastTime, int id, String code2, String name2) {
		Catalog c = new Catalog();
		c.customtmpid = id;
		c.type = "成品";
		c.fasttime = fastTime;
		c.code2 = code2;
		c.name2 = name2;
		c.imagepath2 = name2.replaceAll("[^,]+", "/images/catalog/1s.png");
		Family.db().save(c);
	}

	@Test
	public void J14customSchemesOfTheMealComeFromTheDevice() {
		TestSupport.server();
		// Two breakfast schemes and one lunch scheme, so the breakfast list must leave the lunch
		// one out.
		custom("早餐", 1, "102,501,", "面食,奶和豆浆,");
		custom("早餐", 2, "103,204,", "粥,蛋类,");
		custom("午餐", 3, "101,", "米饭,");
		// The wizard passes meal code "1", while the custom rows hold the label "早餐". The expected
		// 1/2 shows that the code is matched against the label.
		IntelligentPairActivity a = wizard("1");
		SelectSchemeActivity s = schemes(a);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 1 is the custom tab.
		View tab = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.selSch_mPager + ":1").getView();
		assertEquals("选择(1/2)", ((TextView) tab.findViewById(R.id.templateSelectSchemeNumTv)).getText().toString());
		assertEquals("面食,奶和豆浆,", dishes(tab));
		tab.findViewById(R.id.templateSelectNextBtn).performClick();
		assertEquals("粥,蛋类,", dishes(tab));
		tab.findViewById(R.id.templateSelectSchemeNumTv).performClick();
		assertEquals("103,204,", shadowOf(s).getResultIntent().getStringExtra("templateCodes"));
		back(a, s);
		assertEquals("搭配2", text(a, R.id.intro1_stepTwoTV));

		// No custom scheme is stored for dinner. The counter then shows a total of 0, and tapping
		// it does not finish the screen.
		s = schemes(wizard("3"));
		tab = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.selSch_mPager + ":1").getView();
		assertEquals("方案共计0套", ((TextView) tab.findViewById(R.id.templateSelectSchemeNumTv)).getText().toString());
		tab.findViewById(R.id.templateSelectSchemeNumTv).performClick();
		assertFalse(s.isFinishing());
	}

	/** Schemes from a reply whose last dish has no picture: the recommended tab and RecommendSchemeFragment, which nothing hosts. */
	@Test
	@SuppressWarnings("unchecked")
	public void J13aDishWithoutPictureStillShows() throws Exception {
		TestSupport.server();
		SelectSchemeActivity s = schemes(wizard("1"));
		// Position 0 is the recommended tab. Its second loaded template is cut to two picture
		// paths, while its names still list three dishes.
		Fragment tab = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.selSch_mPager + ":0");
		((List<Template>) RecordChartsTest.field(tab, "templateList")).get(1).imagepaths = "/images/catalog/102.png,/images/catalog/204.png";
		// Paging to the second scheme makes the grid rebind with the edited template.
		s.findViewById(R.id.templateSelectNextBtn).performClick();
		assertEquals("面食,蛋类,奶和豆浆,", dishes(tab.getView()));

		// Added with a tag and no container, so its view is created but never placed in the
		// layout.
		RecommendSchemeFragment recommend = new RecommendSchemeFragment();
		Bundle args = new Bundle();
		args.putString("fastTime", "1");
		args.putString("type", "成品");
		recommend.setArguments(args);
		s.getSupportFragmentManager().beginTransaction().add(recommend, "recommend").commit();
		// Waits for both the view and the list adapter, since the list fills only after the
		// fragment's own fetch.
		TestSupport.waitFor(() -> recommend.getView() != null && ((ListView) recommend.getView().findViewById(R.id.recmndSchLV)).getAdapter() != null);
		// The first template is then cut to one picture for its three dishes.
		ListView list = recommend.getView().findViewById(R.id.recmndSchLV);
		((Template) list.getAdapter().getItem(0)).imagepaths = "/images/catalog/103.png";
		// All three names still appear under the scheme heading.
		assertEquals("方案1\n粥\n蛋类\n奶和豆浆\n", TestSupport.texts(list.getAdapter().getView(0, null, list)));
	}

	@Test
	public void J16J18pairingForOnePersonShowsMealsInTurnAndSavesOne() throws Exception {
		UserDris user = Family.start();
		// One diner and breakfast, so the single-person result screen opens.
		Intent it = pairing(wizard("1"), "103,204,501,", user.userId);
		PairResultActivity a = Robolectric.buildActivity(PairResultActivity.class, it).setup().get();
		// The chart appears only once the result has been computed, so later reads wait on it.
		TestSupport.waitFor(() -> RecordChartsTest.chart(a, R.id.comRate_chartLL) != null);
		String shown = TestSupport.texts(a.getWindow().getDecorView());
		// Each of the three dishes is followed by a weight in grams, then the change-scheme button
		// text. (?s) lets the final .* run across newlines. The rate check that follows allows 3
		// points either side of 100.
		assertTrue(shown, shown.matches("(?s)小米粥\n[0-9.]+\\(克\\)\n番茄炒蛋\n[0-9.]+\\(克\\)\n热牛奶\n[0-9.]+\\(克\\)\n换一套\n.*"));
		// the portions meet the member's breakfast share (0.3) of the day's energy
		assertEquals(100, EvaluateResultTest.rates(a)[0], 3);
		a.findViewById(R.id.pairRes_evalueRB).performClick();
		assertTrue(TestSupport.texts(a.findViewById(R.id.evaluation_content_tv)).startsWith("本餐能量"));
		// Idling the main looper runs the posted work, so the grid shows the replacement set.
		a.findViewById(R.id.pairRes_changeBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown = TestSupport.texts(a.findViewById(R.id.pairRes_recmndGV));
		assertTrue(shown, shown.matches("燕麦牛奶粥\n.*\n煮鸡蛋\n.*\n豆浆\n.*\n"));
		a.findViewById(R.id.pairRes_estimateBtn).performClick();
		assertEquals(RecipeEstimateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		GridView grid = a.findViewById(R.id.pairRes_recmndGV);
		// Tapping the second dish's picture opens its detail with recipe id "13".
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.layoutPairRes_resProIV).performClick();
		assertEquals("13", shadowOf(a).getNextStartedActivity().getStringExtra("recipeID"));

		// Saving with a date finishes the screen and stores one solution under the meal label.
		EvaluateResultTest.save(a, "2024-05-06");
		assertEquals("保存成功!", TestSupport.toast());
		assertTrue(a.isFinishing());
		List<Solution> saved = EvaluateResultTest.plans(user.userId);
		assertEquals(1, saved.size());
		assertEquals("早餐", saved.get(0).fastTime);
		assertEquals("2024-05-06", saved.get(0).createTime);
		String names = "";
		for (SolutionRecipe d : EvaluateResultTest.dishes(saved.get(0)))
			names += d.recipeName + ",";
		// The order of the names is not fixed. "燕麦牛奶粥," "煮鸡蛋," and "豆浆," are 6+4+3 = 13
		// characters, so a length of 13 means no extra dish was saved.
		assertTrue(names, names.length() == 13 && names.contains("燕麦牛奶粥,") && names.contains("煮鸡蛋,") && names.contains("豆浆,"));
	}

	@Test
	public void J17J18pairingForTheFamilyIsSharedOutByEnergy() throws Exception {
		UserDris first = Family.start();
		UserDris child = MembersTest.newChild();
		// Lunch for two members, four dishes, which opens the group result screen.
		Intent it = pairing(wizard("2"), "101,201,301,401,", first.userId, child.userId);
		GroupPairResultActivity a = Robolectric.buildActivity(GroupPairResultActivity.class, it).setup().get();
		TestSupport.waitFor(() -> RecordChartsTest.chart(a, R.id.comRate_chartLL) != null);
		String shown = TestSupport.texts(a.findViewById(R.id.pairRes_recmndGV));
		assertTrue(shown, shown.matches("米饭\n.*\n青椒肉丝\n.*\n蒜蓉菠菜\n.*\n番茄蛋花汤\n.*\n"));
		// the portions meet the lunch share (0.4) of both members' energy
		assertEquals(100, EvaluateResultTest.rates(a)[0], 3);

		// a declined replace keeps no date, so save asks for one again
		EvaluateResultTest.save(a, "2024-05-05");
		// Declining the replace dialog clears the date, so the next save asks again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		EvaluateResultTest.save(a, "2024-05-06");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("家庭组今日已有午餐方案将被替换？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The group save finishes the screen asynchronously, so the toast is read only after that.
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("方案保存成功", TestSupport.toast());
		Solution mine = EvaluateResultTest.plans(first.userId).get(0), childs = EvaluateResultTest.plans(child.userId).get(0);
		// The energy is shared in proportion to each member's own energy, and the total meets 0.4
		// of the family's. For example, members at 2000 and 1000 make a family of 3000. The plans
		// must then sum to 1200 ± 36 and stand in a 2:1 ratio.
		double family = first.energy + child.energy;
		assertEquals(first.energy / child.energy, mine.energy / childs.energy, 0.01);
		assertEquals(family * 0.4, mine.energy + childs.energy, family * 0.4 * 0.03);
		assertEquals("午餐", childs.fastTime);
		assertEquals("2024-05-06", childs.createTime);
	}

	@Test
	public void J13J16withoutTheServerEachScreenSaysSo() {
		// The URLs are static, so both are saved here and restored in finally for the tests that
		// run later.
		String template = API.URL_GETTEMPLATE, pair = API.URL_NUTRITION;
		// Both endpoints point where the requests fail, so each screen reaches its error path.
		API.URL_GETTEMPLATE = "http://127.0.0.1:1/nutritionserver/template/template/getTemplate/";
		API.URL_NUTRITION = "http://127.0.0.1:1/nutritionserver/nutrition/nutrition/nutrition/";
		try {
			IntelligentPairActivity w = wizard("1");
			w.findViewById(R.id.intro1_stepTwoTV).performClick();
			SelectSchemeActivity s = Robolectric.buildActivity(SelectSchemeActivity.class, EvaluateTest.next(w, SelectSchemeActivity.class).intent).setup().get();
			// With no schemes loaded, tapping the counter chooses nothing and the screen stays
			// open.
			TestSupport.waitFor(() -> "网络访问错误！".equals(TestSupport.toast()));
			s.findViewById(R.id.templateSelectSchemeNumTv).performClick();
			assertFalse(s.isFinishing());
			// The single-person result screen reports the failed nutrition request.
			Activity a = Robolectric.buildActivity(PairResultActivity.class, pairing(wizard("1"), "101,", "41")).setup().get();
			TestSupport.waitFor(() -> "服务请求失败！".equals(TestSupport.toast()));
			// with no plan, change and the tabs show nothing and save says so; the same when the
			// server answers with none
			a.findViewById(R.id.pairRes_changeBtn).performClick();
			// The change button and the evaluation tab are tapped with no plan loaded. The save
			// then only toasts that no scheme is chosen.
			a.findViewById(R.id.pairRes_evalueRB).performClick();
			EvaluateResultTest.save(a, "2024-05-06");
			assertEquals("没有选择方案", TestSupport.toast());
			// With the server back, the group screen gets an answer, but the test expects no plan
			// in it.
			TestSupport.server();
			Activity g = Robolectric.buildActivity(GroupPairResultActivity.class, pairing(wizard("1"), "101,", "41", "42")).setup().get();
			TestSupport.answered();
			g.findViewById(R.id.pairRes_changeBtn).performClick();
			g.findViewById(R.id.pairRes_evalueRB).performClick();
			EvaluateResultTest.save(g, "2024-05-06");
			// Even after the replace is confirmed, the save finishes with the no-scheme toast.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> g.isFinishing());
			assertEquals("亲，还没有方案哦！", TestSupport.toast());
		} finally {
			API.URL_GETTEMPLATE = template;
			API.URL_NUTRITION = pair;
		}
	}
}
