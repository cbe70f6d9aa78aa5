/*
 * Part of the backend stand-in (see StubServer): the computations. Daily needs of the 16
 * nutrients and BMI from the reference-intake table of seed.json, meal pairing, evaluation of
 * chosen dishes, children's growth bands and the ingredient weights of dishes.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class Nutrition {
	/** The nutrient keys of API.findElements, in their order. */
	static final String[] EL = { "energy", "protein", "fat", "carbohydrates", "ca", "p", "k", "na", "fe", "zn", "se",
			"cu", "ve", "vb1", "vb2", "vc" };
	static final String[] NAMES = { "能量", "蛋白质", "脂肪", "碳水化合物", "钙", "磷", "钾", "钠", "铁", "锌", "硒", "铜",
			"维生素E", "维生素B1", "维生素B2", "维生素C" };
	static final String[] MEALS = { "早餐", "午餐", "晚餐" };
	static final String[] WORKINGS = { "极轻", "轻度", "中度", "重度" };
	/** Meal shares of the daily needs: breakfast, lunch, dinner. */
	static final double[] SHARES = { 0.3, 0.4, 0.3 };

	static void add(double[] sum, double[] v, double factor) {
		for (int i = 0; i < sum.length; i++)
			sum[i] += v[i] * factor;
	}

	static double[] scale(double[] v, double factor) {
		double[] out = new double[v.length];
		add(out, v, factor);
		return out;
	}

	static double round(double v, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(v * f) / f;
	}

	static void put(JSONObject o, double[] v) throws Exception {
		for (int i = 0; i < EL.length; i++)
			o.put(EL[i], round(v[i], 2));
	}

	static double[] get(JSONObject o) throws Exception {
		double[] v = new double[EL.length];
		for (int i = 0; i < EL.length; i++)
			v[i] = o.getDouble(EL[i]);
		return v;
	}

	/** {years, months} from a birthday written yyyy-MM-dd (or with other separators). */
	static int[] age(String birthday) {
		Matcher m = Pattern.compile("(\\d{4})\\D*(\\d{1,2})?\\D*(\\d{1,2})?").matcher(birthday);
		if (!m.find())
			throw new IllegalArgumentException("生日格式不对：" + birthday);
		Calendar now = Calendar.getInstance();
		int months = (now.get(Calendar.YEAR) - Integer.parseInt(m.group(1))) * 12 + now.get(Calendar.MONTH) + 1
				- (m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
		if (m.group(3) != null && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(m.group(3)))
			months--;
		months = Math.max(0, months);
		return new int[] { months / 12, months };
	}

	/** The index of the labour intensity, from its label or its index. */
	static int intensity(String v) {
		for (int i = 0; i < WORKINGS.length; i++)
			if (WORKINGS[i].equals(v) || String.valueOf(i).equals(v))
				return i;
		return 1;
	}

	/**
	 * Fills a member record with BMI and the daily needs: the table row for sex and age, energy
	 * scaled by labour intensity from 6 years on, the additions for pregnancy stage or
	 * lactation, and fat and carbohydrates as their shares of energy.
	 */
	static void needs(Seed s, JSONObject m) throws Exception {
		JSONObject dri = s.s.getJSONObject("dri");
		int years = age(m.getString("birthday"))[0];
		JSONArray rows = dri.getJSONArray("rows"), row = null;
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt("age") <= years)
				row = rows.getJSONObject(i).getJSONArray("男".equals(m.getString("sex")) ? "m" : "f");
		JSONArray cols = dri.getJSONArray("cols"), pal = dri.getJSONArray("pal");
		Map<String, Double> v = new LinkedHashMap<String, Double>();
		for (int i = 0; i < cols.length(); i++)
			v.put(cols.getString(i), row.getDouble(i));
		if (years >= 6)
			v.put("energy", v.get("energy") * pal.getDouble(intensity(m.getString("intensity"))) / pal.getDouble(1));
		JSONArray extra = null;
		if ("女".equals(m.getString("sex")) && "1".equals(m.getString("crow")))
			extra = dri.getJSONArray("pregnancy").getJSONArray(Math.max(0, Math.min(2, m.optInt("pregnancy", 0))));
		else if ("女".equals(m.getString("sex")) && "2".equals(m.getString("crow")))
			extra = dri.getJSONArray("lactation");
		for (int i = 0; extra != null && i < cols.length(); i++)
			v.put(cols.getString(i), v.get(cols.getString(i)) + extra.getDouble(i));
		v.put("fat", v.get("energy") * dri.getDouble("fat") / 9);
		v.put("carbohydrates", v.get("energy") * dri.getDouble("carbohydrates") / 4);
		for (String k : EL)
			m.put(k, round(v.get(k), 2));
		double h = m.getDouble("height") / 100;
		m.put("bmi", h > 0 ? round(m.getDouble("weight") / (h * h), 1) : 0);
	}

	/** The meal's share of the summed needs of the members in a comma list of user ids. */
	static double[] target(Seed s, String userIds, String foodTime) throws Exception {
		double[] sum = new double[EL.length];
		int n = 0;
		for (String id : userIds.split(",")) {
			if (id.trim().isEmpty())
				continue;
			JSONObject m = s.members.get(id.trim());
			if (m == null)
				throw new IllegalArgumentException("没有这个成员：" + id);
			add(sum, get(m), 1);
			n++;
		}
		if (n == 0)
			throw new IllegalArgumentException("没有选择成员");
		return scale(sum, SHARES[meal(foodTime)]);
	}

	/** 0, 1 or 2 for breakfast, lunch, dinner, from the label or from "1".."3". */
	static int meal(String foodTime) {
		for (int i = 0; i < 3; i++)
			if (MEALS[i].equals(foodTime) || String.valueOf(i + 1).equals(foodTime))
				return i;
		return 0;
	}

	/**
	 * Meal pairing: for each scheme code the recipes of that catalog item, taken in turn to make
	 * up to three different meals; each meal's portions are scaled together so that its energy
	 * meets the target. The dishes carry their nutrients per 100 g.
	 */
	static JSONObject pair(Seed s, double[] target, String codes) throws Exception {
		List<List<String>> lists = new ArrayList<List<String>>();
		int most = 0;
		for (String code : codes.split(",")) {
			List<String> ids = new ArrayList<String>();
			for (JSONObject r : s.recipes.values())
				if (r.getString("code").equals(code.trim()) || r.getString("code").startsWith(code.trim()) && code.trim().length() == 1)
					ids.add(r.getString("id"));
			if (!ids.isEmpty())
				lists.add(ids);
			most = Math.max(most, ids.size());
		}
		if (lists.isEmpty())
			throw new IllegalArgumentException("方案中没有菜品：" + codes);
		JSONArray data = new JSONArray(), evaluation = new JSONArray(), advice = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (int k = 0; k < Math.min(3, most); k++) {
			List<String> ids = new ArrayList<String>();
			double energy = 0;
			for (List<String> l : lists) {
				String id = l.get(k % l.size());
				ids.add(id);
				energy += s.per100.get(id)[0] * s.recipes.get(id).getDouble("portion") / 100;
			}
			if (seen.contains(ids.toString()))
				continue;
			seen.add(ids.toString());
			List<Double> weights = new ArrayList<Double>();
			for (String id : ids)
				weights.add((double) Math.max(1, Math.round(s.recipes.get(id).getDouble("portion") * target[0] / energy)));
			solution(s, ids, weights, true, target, data, evaluation, advice);
		}
		return StubServer.ok("", data).put("evaluation", evaluation).put("advice", advice);
	}

	/** Evaluation of the given dishes and grams; the dishes carry the nutrients of their portion. */
	static JSONObject evaluate(Seed s, double[] target, String recipeIds, String weightSet) throws Exception {
		List<String> ids = new ArrayList<String>();
		List<Double> weights = new ArrayList<Double>();
		String[] w = weightSet.split(",");
		int i = 0;
		for (String id : recipeIds.split(",")) {
			if (id.trim().isEmpty())
				continue;
			if (!s.recipes.containsKey(id.trim()))
				throw new IllegalArgumentException("没有这个菜谱：" + id);
			ids.add(id.trim());
			weights.add(Double.parseDouble(w[i++].trim()));
		}
		if (ids.isEmpty())
			throw new IllegalArgumentException("没有选择菜品");
		JSONArray data = new JSONArray(), evaluation = new JSONArray(), advice = new JSONArray();
		solution(s, ids, weights, false, target, data, evaluation, advice);
		return StubServer.ok("", data).put("evaluation", evaluation).put("advice", advice);
	}

	private static void solution(Seed s, List<String> ids, List<Double> weights, boolean per100, double[] target,
			JSONArray data, JSONArray evaluation, JSONArray advice) throws Exception {
		double[] total = new double[EL.length];
		JSONArray dishes = new JSONArray();
		for (int i = 0; i < ids.size(); i++) {
			JSONObject r = s.recipes.get(ids.get(i));
			double[] v = s.per100.get(ids.get(i));
			add(total, v, weights.get(i) / 100);
			JSONObject d = new JSONObject().put("recipeId", r.getString("id")).put("recipeName", r.getString("name"))
					.put("recipeImage", "r" + r.getString("id") + ".jpg").put("weight", weights.get(i));
			put(d, per100 ? v : scale(v, weights.get(i) / 100));
			dishes.put(d);
		}
		JSONObject sol = new JSONObject().put("solutionType", "成品").put("recipeResult", dishes);
		put(sol, total);
		data.put(sol);
		evaluation.put(evaluation(total, target));
		advice.put(advice(s, total, target));
	}

	/** Nutrients whose excess is worth a warning: energy, fat, carbohydrates, sodium. */
	static final String HIGH = ",0,2,3,7,";

	static String evaluation(double[] total, double[] target) {
		StringBuilder low = new StringBuilder(), high = new StringBuilder();
		for (int i = 0; i < EL.length; i++) {
			double pct = target[i] > 0 ? total[i] / target[i] : 1;
			if (pct < 0.8)
				low.append(low.length() > 0 ? "、" : "").append(NAMES[i]);
			else if (pct > 1.2 && HIGH.contains("," + i + ","))
				high.append(high.length() > 0 ? "、" : "").append(NAMES[i]);
		}
		String out = "本餐能量" + Math.round(total[0]) + "千卡，达到本餐需要的" + Math.round(100 * total[0] / target[0]) + "%。";
		if (low.length() > 0)
			out += "偏低：" + low + "。";
		if (high.length() > 0)
			out += "偏高：" + high + "。";
		return low.length() + high.length() == 0 ? out + "各项营养素都接近本餐需要，搭配均衡。" : out;
	}

	/**
	 * Portions for energy; for each other nutrient under 80 % of the target the two foods (not
	 * oil, salt or nuts) richest in it, at most three of them; a warning for fat and sodium over 120 %.
	 */
	static String advice(Seed s, double[] total, double[] target) throws Exception {
		StringBuilder out = new StringBuilder();
		double energy = total[0] / target[0];
		if (energy < 0.8 || energy > 1.2)
			out.append(energy < 0.8 ? "能量不足，可适当增加主食或菜量。" : "能量偏高，可适当减少份量。");
		int tips = 0;
		for (int i = 1; i < EL.length; i++) {
			if (target[i] <= 0)
				continue;
			if (total[i] / target[i] < 0.8 && tips++ < 3) {
				JSONObject a = null, b = null;
				for (JSONObject m : s.materials.values()) {
					if ("6".equals(m.getString("type")))
						continue;
					double v = m.getJSONArray("n").getDouble(i);
					if (a == null || v > a.getJSONArray("n").getDouble(i)) {
						b = a;
						a = m;
					} else if (b == null || v > b.getJSONArray("n").getDouble(i)) {
						b = m;
					}
				}
				out.append("可多吃富含").append(NAMES[i]).append("的食物，如").append(a.getString("name")).append("、")
						.append(b.getString("name")).append("。");
			} else if (total[i] / target[i] > 1.2 && (i == 2 || i == 7)) {
				out.append(i == 2 ? "少用油，" : "少放盐，").append("控制").append(NAMES[i]).append("的摄入。");
			}
		}
		return out.length() == 0 ? "搭配合理，请继续保持。" : out.toString();
	}

	/**
	 * A child's growth band: the row of the standard for sex, type and age (months), with the
	 * thresholds median + k * SD, k = -3..3 (girls from 84 months: -2..2, five levels).
	 */
	static JSONObject level(Seed s, String sex, String birthday, String type) throws Exception {
		int months = age(birthday)[1];
		JSONArray rows = s.s.getJSONObject("growth").getJSONObject(type).getJSONArray("男".equals(sex) ? "男" : "女");
		JSONArray row = rows.getJSONArray(0);
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONArray(i).getInt(0) <= months)
				row = rows.getJSONArray(i);
		JSONObject out = new JSONObject().put("agestart", row.getInt(0));
		boolean five = !"男".equals(sex) && row.getInt(0) >= 84;
		for (int i = 1; i <= (five ? 5 : 7); i++)
			out.put("level" + i, round(row.getDouble(1) + (i - (five ? 3 : 4)) * row.getDouble(2), 1));
		return out;
	}

	/** The raw ingredients of each dish, scaled to the dish's given grams. */
	static JSONArray materialWeights(Seed s, String recipeIds, String weightSet) throws Exception {
		JSONArray out = new JSONArray();
		String[] w = weightSet.split(",");
		int i = 0;
		for (String id : recipeIds.split(",")) {
			if (id.trim().isEmpty())
				continue;
			double grams = Double.parseDouble(w[i++].trim());
			JSONObject r = s.recipes.get(id.trim());
			if (r == null)
				continue;
			JSONArray ing = r.getJSONArray("ing");
			for (int j = 0; j < ing.length(); j++) {
				JSONObject m = s.materials.get(ing.getJSONArray(j).getString(0));
				out.put(new JSONObject().put("materialsid", m.getString("id")).put("materialsname", m.getString("name"))
						.put("materialstype", m.getString("type")).put("recipeName", r.getString("name"))
						.put("recipeType", s.category.get(r.getString("code")))
						.put("actweight", round(ing.getJSONArray(j).getDouble(1) * grams / r.getDouble("yield"), 1))
						.put("imagePath", "/images/material/" + m.getString("id") + ".png"));
			}
		}
		return out;
	}
}
