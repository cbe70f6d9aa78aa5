package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the app's jobs rest on, asked of the backend stand-in over HTTP. */
public class ServerRulesTest {

	static JSONObject call(String path, String... kv) throws Exception {
		StubServer.ensureStarted();
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("nutrition.server") + "/nutritionserver" + path + q).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String groupId() throws Exception {
		return call("/user/user/tryUserregister/").getJSONArray("data").getJSONObject(0).getString("groupId");
	}

	/** Registers a member born `years` ago and gives its record. */
	static JSONObject member(String groupId, String sex, int years, String labour, String crowd, String pregnancy) throws Exception {
		String birthday = (Calendar.getInstance().get(Calendar.YEAR) - years - 1) + "-01-01";
		JSONObject r = call("/user/user/register/", "groupId", groupId, "name", "成员", "sex", sex, "birthday", birthday, "height",
				"170.0", "weight", "65.0", "crowd", crowd, "pregnancy", pregnancy, "laodongliang", labour);
		assertTrue(r.getString("msg"), r.getBoolean("success"));
		return r.getJSONObject("data");
	}

	@Test
	public void dailyNeedsFollowSexAgeIntensityAndPregnancyStage() throws Exception {
		String g = groupId();
		JSONObject man = member(g, "男", 30, "轻度", "0", "0");
		assertEquals(2250, man.getDouble("energy"), 0.01);
		assertEquals(65, man.getDouble("protein"), 0.01);
		assertEquals(62.5, man.getDouble("fat"), 0.01); // 25 % of the energy
		assertEquals(22.5, man.getDouble("bmi"), 0.01);
		assertEquals("1", man.getString("intensity"));
		assertEquals(3000, member(g, "男", 30, "重度", "0", "0").getDouble("energy"), 0.01);
		assertEquals(2050, member(g, "男", 70, "轻度", "0", "0").getDouble("energy"), 0.01);
		JSONObject woman = member(g, "女", 30, "轻度", "0", "0");
		assertEquals(1800, woman.getDouble("energy"), 0.01);
		assertEquals(20, woman.getDouble("fe"), 0.01);
		JSONObject midPregnancy = member(g, "女", 30, "轻度", "1", "1");
		assertEquals(2100, midPregnancy.getDouble("energy"), 0.01);
		assertEquals(70, midPregnancy.getDouble("protein"), 0.01);
		assertEquals("1", midPregnancy.getString("crow"));
		assertEquals(2250, member(g, "女", 30, "轻度", "1", "2").getDouble("energy"), 0.01);
		assertEquals(2300, member(g, "女", 30, "轻度", "2", "").getDouble("energy"), 0.01);
	}

	@Test
	public void pairingBringsTheMealEnergyToItsShareForOneAndForAGroup() throws Exception {
		String g = groupId();
		String man = member(g, "男", 30, "轻度", "0", "0").getString("userId");
		String woman = member(g, "女", 30, "轻度", "0", "0").getString("userId");
		JSONObject one = call("/nutrition/nutrition/nutrition/", "foodTime", "午餐", "userID", man, "type", "成品", "lunchId",
				"101,201,301,401,");
		assertPaired(one, 0.4 * 2250, 4);
		JSONObject group = call("/nutrition/nutrition/nutritionForGroup/", "foodTime", "晚餐", "userID", man + "," + woman + ",",
				"type", "成品", "dinnerId", "101,203,301,");
		assertPaired(group, 0.3 * (2250 + 1800), 3);
	}

	private static void assertPaired(JSONObject r, double target, int dishes) throws Exception {
		JSONArray data = r.getJSONArray("data");
		assertTrue(data.length() > 1);
		assertEquals(data.length(), r.getJSONArray("evaluation").length());
		assertEquals(data.length(), r.getJSONArray("advice").length());
		for (int i = 0; i < data.length(); i++) {
			JSONObject sol = data.getJSONObject(i);
			assertEquals("成品", sol.getString("solutionType"));
			assertEquals(target, sol.getDouble("energy"), target * 0.01);
			JSONArray rs = sol.getJSONArray("recipeResult");
			assertEquals(dishes, rs.length());
			double energy = 0; // the dishes carry their values per 100 g
			for (int j = 0; j < rs.length(); j++)
				energy += rs.getJSONObject(j).getDouble("energy") * rs.getJSONObject(j).getDouble("weight") / 100;
			assertEquals(sol.getDouble("energy"), energy, 1);
		}
	}

	@Test
	public void evaluationAddsUpTheDishesAtTheirWeights() throws Exception {
		String man = member(groupId(), "男", 30, "轻度", "0", "0").getString("userId");
		JSONObject egg = call("/recipe/recipe/getRecipeAllinfoById/", "recipeid", "13").getJSONObject("data");
		assertEquals(144, egg.getDouble("energy"), 0.01); // boiled egg: egg only, per 100 g
		JSONObject rice = call("/recipe/recipe/getRecipeAllinfoById/", "recipeid", "1").getJSONObject("data");
		JSONObject r = call("/evaluate/evaluate/evaluate/", "foodTime", "早餐", "userID", man, "recipeIdSet", "13,1,",
				"recipeWeightSet", "60.0,150.0,");
		JSONObject sol = r.getJSONArray("data").getJSONObject(0);
		for (String k : new String[] { "energy", "protein", "ca", "vb1" }) {
			double expected = egg.getDouble(k) * 0.6 + rice.getDouble(k) * 1.5;
			assertEquals(k, expected, sol.getDouble(k), 0.05);
			JSONArray rs = sol.getJSONArray("recipeResult");
			assertEquals(k, expected, rs.getJSONObject(0).getDouble(k) + rs.getJSONObject(1).getDouble(k), 0.05);
		}
		assertTrue(r.getJSONArray("evaluation").getString(0).contains("本餐能量"));
	}

	@Test
	public void aPagedListEnds() throws Exception {
		Set<String> seen = new HashSet<String>();
		int page = 1, rows;
		do {
			JSONArray data = call("/recipe/recipeType/getRecipes/", "tag", "家常菜", "pageNo", "" + page++, "step", "10").getJSONArray("data");
			rows = data.length();
			for (int i = 0; i < rows; i++)
				assertTrue(seen.add(data.getJSONObject(i).getString("recipeId")));
		} while (rows == 10);
		assertTrue(page > 2);
		assertEquals(0, call("/recipe/recipeType/getRecipes/", "tag", "家常菜", "pageNo", "" + page, "step", "10").getJSONArray("data").length());
		// a list that is not paged gives everything whatever page is asked
		assertEquals(3, call("/recipe/recipeType/getRecipeTypes/", "pageNo", "2", "step", "1").getJSONArray("data").length());
	}
}
