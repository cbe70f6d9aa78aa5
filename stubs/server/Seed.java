/*
 * Part of the backend stand-in (see StubServer): the reference data read from seed.json and
 * the in-memory store of what the app sends (groups, members, accounts, follows, topics,
 * replies, reports, feedback, uploads).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads seed.json once in the constructor, then serves as the mutable state that StubServer locks
 * around every dispatch. Each recipe's per-100 g entry comes from its ingredient grams and its
 * yield, which falls back to the total ingredient weight when seed.json gives none. Seed topics
 * get ids from 1 in list order. Each reply, whether from the seed or added later, gets the next
 * count as its id and moves its topic's "last" forward when the reply's createdOn sorts later.
 */
class Seed {
	final JSONObject s;
	final Map<String, JSONObject> materials = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> recipes = new LinkedHashMap<String, JSONObject>();
	/** Recipe id to its 16 nutrients per 100 g, worked out from its ingredients. */
	final Map<String, double[]> per100 = new HashMap<String, double[]>();
	/** Catalog sub-code (and category code) to its category name. */
	final Map<String, String> category = new HashMap<String, String>();
	final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> history = new ArrayList<JSONObject>();
	final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	final Set<String> follows = new HashSet<String>();
	final List<JSONObject> topics = new ArrayList<JSONObject>();
	final List<JSONObject> replies = new ArrayList<JSONObject>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	int nextGroup = 10001, nextUser = 1, nextUpload = 1;

	Seed() throws Exception {
		s = new JSONObject(new String(StubServer.read(Seed.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
		for (JSONObject m : list("materials"))
			materials.put(m.getString("id"), m);
		for (JSONObject c : list("catalog")) {
			category.put(c.getString("code"), c.getString("name"));
			JSONArray subs = c.getJSONArray("subs");
			for (int i = 0; i < subs.length(); i++)
				category.put(subs.getJSONArray(i).getString(0), c.getString("name"));
		}
		for (JSONObject r : list("recipes")) {
			recipes.put(r.getString("id"), r);
			double[] sum = new double[Nutrition.EL.length];
			JSONArray ing = r.getJSONArray("ing");
			double grams = 0;
			for (int i = 0; i < ing.length(); i++) {
				double g = ing.getJSONArray(i).getDouble(1);
				Nutrition.add(sum, nutrients(materials.get(ing.getJSONArray(i).getString(0))), g / 100);
				grams += g;
			}
			r.put("yield", r.optDouble("yield", grams));
			per100.put(r.getString("id"), Nutrition.scale(sum, 100 / r.getDouble("yield")));
		}
		for (JSONObject g : list("groups"))
			groups.put(g.getString("groupId"), g.put("coins", 0).put("fimalyimage", ""));
		int id = 1;
		for (JSONObject t : list("topics")) {
			t.put("topicId", String.valueOf(id++)).put("classId", special(t.getString("specialId")).getString("classid"));
			t.put("filePath", "").put("last", t.getString("createdOn"));
			topics.add(t);
		}
		for (JSONObject r : list("replies"))
			addReply(r);
		JSONObject f = s.getJSONObject("files");
		for (Iterator<String> it = f.keys(); it.hasNext();) {
			String k = it.next();
			files.put(k, f.getString(k).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The items of a seed list. */
	List<JSONObject> list(String key) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = s.getJSONArray(key);
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	static double[] nutrients(JSONObject m) throws Exception {
		double[] v = new double[Nutrition.EL.length];
		JSONArray n = m.getJSONArray("n");
		for (int i = 0; i < v.length; i++)
			v[i] = n.getDouble(i);
		return v;
	}

	/** The group of an id, made on first use for an id the app already holds. */
	JSONObject group(String id) throws Exception {
		if (id.isEmpty() || "default".equals(id))
			return null;
		JSONObject g = groups.get(id);
		if (g == null) {
			g = new JSONObject().put("groupId", id).put("fimalyname", "挑食号" + id).put("fimalyimage", "").put("coins", 0);
			groups.put(id, g);
		}
		return g;
	}

	JSONObject newGroup() throws Exception {
		while (groups.containsKey(String.valueOf(nextGroup)))
			nextGroup++;
		return group(String.valueOf(nextGroup++));
	}

	JSONObject special(String id) throws Exception {
		for (JSONObject sp : list("specials"))
			if (sp.getString("specialid").equals(id))
				return sp;
		return null;
	}

	JSONObject topic(String id) {
		for (JSONObject t : topics)
			if (t.optString("topicId").equals(id))
				return t;
		return null;
	}

	void addReply(JSONObject r) throws Exception {
		r.put("replyId", String.valueOf(replies.size() + 1));
		if (!r.has("filePath"))
			r.put("filePath", "");
		replies.add(r);
		JSONObject t = topic(r.getString("topicId"));
		if (t != null && r.getString("createdOn").compareTo(t.getString("last")) > 0)
			t.put("last", r.getString("createdOn"));
	}

	/** Keeps an uploaded file and gives its name under /upload/ ("" when none came). */
	String upload(StubServer.Req q) {
		byte[] f = q.files.get("fileName");
		if (f == null || f.length == 0)
			return "";
		String name = q.fileNames.get("fileName");
		String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
		name = "u" + (nextUpload++) + ext;
		uploads.put(name, f);
		return name;
	}

	/** A static page: a knowledge item (/cms/html/kN.html) or the share page. */
	String page(String path) throws Exception {
		String title = "挑食", body = "家庭营养助手";
		for (JSONObject k : list("knowledge"))
			if (path.endsWith("/" + k.getString("id") + ".html")) {
				title = k.getString("infoShortTitle");
				body = k.getString("infoDescription");
			}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ body + "</p></body></html>";
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
