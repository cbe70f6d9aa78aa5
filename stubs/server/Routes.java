/*
 * Part of the backend stand-in (see StubServer): one route per URL of api/API.java that the app
 * calls, with the parameter names and reply fields (and their spellings) that the app's callers use.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Route;

class Routes {
	private static Seed s;

	static JSONObject o(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static void register(Map<String, Route> r, Seed seed) {
		s = seed;
		users(r);
		food(r);
		forum(r);
	}

	// ---- groups and members ----

	private static void users(Map<String, Route> r) {
		r.put("/user/user/tryUserregister", q -> {
			JSONObject g = s.newGroup().put("latitude", q.get("latitude")).put("longitude", q.get("longitude"));
			JSONObject d = s.s.getJSONObject("defaultMember");
			JSONObject m = member(null, g.getString("groupId"), d.getString("name"), d.getString("sex"), d.getString("birthday"),
					d.getDouble("height"), d.getDouble("weight"), d.getString("crowd"), d.getString("pregnancy"),
					d.getString("intensity"), "");
			return StubServer.ok("", new JSONArray().put(m));
		});
		r.put("/user/user/register", q -> {
			JSONObject old = s.members.get(q.get("userId"));
			String image = s.upload(q);
			JSONObject m = member(q.get("userId").isEmpty() ? null : q.get("userId"), q.get("groupId"), q.get("name"), q.get("sex"),
					q.get("birthday"), q.num("height", 0), q.num("weight", 0), q.get("crowd"), q.get("pregnancy"),
					q.get("laodongliang"), image.isEmpty() && old != null ? old.getString("imagepath") : image);
			return StubServer.ok(old == null ? "注册成功" : "修改成功", m);
		});
		r.put("/user/user/userHistoryUpdate", q -> {
			JSONObject old = s.members.get(q.get("userId"));
			JSONObject h = old != null ? new JSONObject(old.toString()) : o("userId", q.get("userId"), "groupId", q.get("groupId"), "imagepath", "");
			fill(h, q.get("name"), q.get("sex"), q.get("birthday"), q.num("height", 0), q.num("weight", 0), q.get("crowd"),
					q.get("pregnancy"), q.get("laodongliang"));
			s.history.add(h.put("createtime", Seed.now("yyyy-MM-dd")));
			return StubServer.ok("修改成功", h);
		});
		r.put("/user/user/deleteByid", q -> {
			if (s.members.remove(q.get("userId")) == null)
				return StubServer.fail("没有这个成员");
			s.history.removeIf(h -> h.optString("userId").equals(q.get("userId")));
			return StubServer.ok("删除成功！", "");
		});
		r.put("/user/user/userRegister", q -> {
			if (q.get("account").isEmpty())
				return StubServer.fail("请输入账号");
			if (s.accounts.containsKey(q.get("account")))
				return StubServer.ok("这个用户被注册了", "");
			JSONObject g = s.newGroup().put("account", q.get("account"));
			s.accounts.put(q.get("account"), o("password", q.get("password"), "inputType", q.get("inputType"), "groupId", g.getString("groupId")));
			return StubServer.ok("注册成功", g.getString("groupId"));
		});
		r.put("/user/user/bindUser", q -> {
			if (q.get("account").isEmpty())
				return StubServer.fail("请输入账号");
			JSONObject a = s.accounts.get(q.get("account"));
			if (a != null) {
				if (!a.getString("password").equals(q.get("password")))
					return StubServer.fail("密码错误");
				return StubServer.ok("登录成功", a.getString("groupId"));
			}
			s.accounts.put(q.get("account"), o("password", q.get("password"), "inputType", q.get("inputType"), "groupId", q.get("groupId")));
			JSONObject g = s.group(q.get("groupId"));
			if (g != null)
				g.put("account", q.get("account"));
			return StubServer.ok("绑定成功", q.get("groupId"));
		});
		r.put("/user/user/groupNameUpdate", q -> {
			JSONObject g = s.group(q.get("groupId"));
			if (g == null || q.get("groupName").isEmpty())
				return StubServer.fail(g == null ? "还没有挑食号" : "请输入名称");
			g.put("fimalyname", q.get("groupName"));
			return StubServer.ok("修改成功", q.get("groupName"));
		});
		r.put("/user/user/avatorUpload", q -> {
			JSONObject g = s.group(q.get("groupId"));
			String image = s.upload(q);
			if (g == null || image.isEmpty())
				return StubServer.fail(g == null ? "还没有挑食号" : "没有收到图片");
			g.put("fimalyimage", image);
			return StubServer.ok("头像上传成功", image);
		});
		r.put("/user/user/checkIn", q -> {
			JSONObject g = s.group(q.get("groupId"));
			if (g == null)
				return StubServer.fail("还没有挑食号");
			if (Seed.now("yyyy-MM-dd").equals(g.optString("checkIn")))
				return StubServer.fail("今天已经签到过了");
			g.put("coins", g.getInt("coins") + 1).put("checkIn", Seed.now("yyyy-MM-dd"));
			return StubServer.ok("签到成功", String.valueOf(g.getInt("coins")));
		});
		r.put("/user/user/getChildLevel", q -> StubServer.ok("",
				Nutrition.level(s, q.get("sex"), q.get("bithday").isEmpty() ? q.get("birthday") : q.get("bithday"), q.get("type"))));
	}

	/** Creates (id null) or rewrites a member and works out its needs. */
	private static JSONObject member(String id, String groupId, String name, String sex, String birthday, double height,
			double weight, String crowd, String pregnancy, String intensity, String image) throws Exception {
		if (s.group(groupId) == null)
			throw new IllegalArgumentException("还没有挑食号");
		while (id == null && s.members.containsKey(String.valueOf(s.nextUser)))
			s.nextUser++;
		JSONObject m = o("userId", id == null ? String.valueOf(s.nextUser++) : id, "groupId", groupId, "imagepath", image);
		fill(m, name, sex, birthday, height, weight, crowd, pregnancy, intensity);
		s.members.put(m.getString("userId"), m);
		s.history.add(new JSONObject(m.toString()).put("createtime", Seed.now("yyyy-MM-dd")));
		return m;
	}

	private static void fill(JSONObject m, String name, String sex, String birthday, double height, double weight,
			String crowd, String pregnancy, String intensity) throws Exception {
		if (!"男".equals(sex) && !"女".equals(sex))
			throw new IllegalArgumentException("请选择性别");
		m.put("userName", name).put("sex", sex).put("birthday", birthday).put("height", height).put("weight", weight);
		m.put("crow", crowd.isEmpty() ? "0" : crowd).put("pregnancy", pregnancy.isEmpty() ? "0" : pregnancy);
		m.put("intensity", String.valueOf(Nutrition.intensity(intensity)));
		Nutrition.needs(s, m);
	}

	// ---- pairing, recipes, materials, packages, guides, misc ----

	private static String codes(Req q) throws Exception {
		for (String k : new String[] { "breakfastId", "lunchId", "dinnerId" })
			if (!q.get(k).isEmpty())
				return q.get(k);
		String fast = String.valueOf(Nutrition.meal(q.get("foodTime")) + 1);
		for (JSONObject t : s.list("templates"))
			if (t.getString("fastTime").equals(fast))
				return t.getString("codes");
		return "";
	}

	private static JSONObject recipe(Req q) {
		for (String k : new String[] { "recipeid", "recipeId", "recipeID" })
			if (s.recipes.containsKey(q.get(k)))
				return s.recipes.get(q.get(k));
		return null;
	}

	private static String sub(String code, int i) throws Exception {
		for (JSONObject c : s.list("catalog")) {
			JSONArray subs = c.getJSONArray("subs");
			for (int j = 0; j < subs.length(); j++)
				if (subs.getJSONArray(j).getString(0).equals(code))
					return subs.getJSONArray(j).getString(i);
		}
		return "";
	}

	private static JSONObject pkg(String id) throws Exception {
		for (JSONObject p : s.list("packages"))
			if (p.getString("packageId").equals(id))
				return p;
		return null;
	}

	private static JSONArray dishes(JSONObject p) throws Exception {
		JSONArray out = new JSONArray(), ids = p.getJSONArray("recipes");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject r = s.recipes.get(ids.getString(i));
			out.put(o("recipeId", r.getString("id"), "recipeName", r.getString("name"), "imagepath", "r" + r.getString("id") + ".jpg"));
		}
		return out;
	}

	private static JSONArray search(String word) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : s.recipes.values()) {
			boolean hit = r.getString("name").contains(word);
			JSONArray ing = r.getJSONArray("ing");
			for (int i = 0; i < ing.length(); i++)
				hit |= s.materials.get(ing.getJSONArray(i).getString(0)).getString("name").contains(word);
			if (hit && !word.isEmpty())
				out.put(o("recipeId", r.getString("id"), "recipeName", r.getString("name"), "craft", r.getString("craft"),
						"imagepath", "r" + r.getString("id") + ".jpg"));
		}
		return out;
	}

	private static void food(Map<String, Route> r) {
		r.put("/nutrition/nutrition/nutrition", q -> Nutrition.pair(s, Nutrition.target(s, q.get("userID"), q.get("foodTime")), codes(q)));
		r.put("/nutrition/nutrition/nutritionForGroup", r.get("/nutrition/nutrition/nutrition"));
		r.put("/evaluate/evaluate/evaluate", q -> Nutrition.evaluate(s, Nutrition.target(s, q.get("userID"), q.get("foodTime")),
				q.get("recipeIdSet"), q.get("recipeWeightSet")));
		r.put("/evaluate/evaluate/evaluateForGroup", r.get("/evaluate/evaluate/evaluate"));
		r.put("/template/template/getTemplate", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.list("templates")) {
				if (!t.getString("fastTime").equals(q.get("fastTime")) && !q.get("fastTime").isEmpty())
					continue;
				String names = "", images = "";
				for (String c : t.getString("codes").split(",")) {
					names += sub(c, 1) + ",";
					images += "/images/catalog/" + c + ".png,";
				}
				out.put(o("templateId", t.getString("templateId"), "fastTime", t.getString("fastTime"), "type", "成品", "codes",
						t.getString("codes"), "names", names.substring(0, names.length() - 1), "imagepaths",
						images.substring(0, images.length() - 1)));
			}
			return StubServer.ok("", out);
		});
		r.put("/template/template/getCatalog", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.list("catalog")) {
				JSONArray subs = new JSONArray(), seed = c.getJSONArray("subs");
				for (int i = 0; i < seed.length(); i++) {
					String code = seed.getJSONArray(i).getString(0);
					subs.put(o("code", code, "name", seed.getJSONArray(i).getString(1), "imagepath", "/images/catalog/" + code + ".png"));
				}
				out.put(o("type", "成品", "code1", c.getString("code"), "name1", c.getString("name"), "imagepath1",
						"/images/catalog/" + c.getString("code") + ".png", "imagepath2", "/images/catalog/" + c.getString("code") + "s.png",
						"subList", subs));
			}
			return StubServer.ok("", out);
		});
		r.put("/recipe/recipe/getRecipeAllinfoById", q -> {
			JSONObject rec = recipe(q);
			if (rec == null)
				return StubServer.fail("没有这个菜谱");
			String names = "", carb = "", protein = "", fat = "";
			JSONArray ing = rec.getJSONArray("ing");
			for (int i = 0; i < ing.length(); i++) {
				JSONArray n = s.materials.get(ing.getJSONArray(i).getString(0)).getJSONArray("n");
				String sep = i == 0 ? "" : ",";
				names += sep + s.materials.get(ing.getJSONArray(i).getString(0)).getString("name");
				carb += sep + n.getDouble(3);
				protein += sep + n.getDouble(1);
				fat += sep + n.getDouble(2);
			}
			JSONObject d = o("recipeId", rec.getString("id"), "recipename", rec.getString("name"), "image", "r" + rec.getString("id") + ".jpg",
					"craft", rec.getString("craft"), "flavor", rec.getString("flavor"), "contradict", rec.optString("contradict", "暂无"),
					"tags", rec.getString("tags"), "tagname", rec.getString("tags"), "cooking", rec.getString("cooking"),
					"materialsname", names, "materialsCarbohydrates", carb, "materialsProtein", protein, "materialsFat", fat);
			Nutrition.put(d, s.per100.get(rec.getString("id")));
			return StubServer.ok("", d);
		});
		r.put("/recipe/recipe/getRecipeWeightUnitsById", q -> {
			JSONObject rec = recipe(q);
			if (rec == null)
				return StubServer.fail("没有这个菜谱");
			return StubServer.ok("", new JSONArray().put(o("name", "克", "weight", "100"))
					.put(o("name", rec.getString("unit"), "weight", String.valueOf(rec.getInt("portion")))));
		});
		r.put("/recipe/recipe/getMaterialWeights", q -> StubServer.ok("", Nutrition.materialWeights(s, q.get("recipeid"), q.get("weight"))));
		r.put("/recipe/recipe/getAdviceRecipe", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject rec : s.recipes.values())
				if (!rec.optString("advice").isEmpty())
					out.put(o("recipeId", rec.getString("id"), "recipeName", rec.getString("name"), "imagepath", "r" + rec.getString("id") + ".jpg"));
			return StubServer.ok("", out);
		});
		r.put("/recipe/recipe/getRecipesByMaterialsID", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject rec : s.recipes.values()) {
				String has = ",";
				JSONArray ing = rec.getJSONArray("ing");
				for (int i = 0; i < ing.length(); i++)
					has += ing.getJSONArray(i).getString(0) + ",";
				boolean all = !q.get("materialIds").replace(",", "").trim().isEmpty();
				for (String id : q.get("materialIds").split(","))
					all &= id.trim().isEmpty() || has.contains("," + id.trim() + ",");
				if (all)
					out.put(o("recipeid", rec.getString("id"), "recipename", rec.getString("name"), "imagepath",
							"r" + rec.getString("id") + ".jpg", "tagname", rec.getString("tags")));
			}
			return StubServer.ok("", StubServer.page(q, out));
		});
		r.put("/recipe/recipeType/getRecipeTypes", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.list("recipeTypes"))
				out.put(o("id", t.getString("id"), "name", t.getString("name"), "imagepath", "/images/recipetype/" + t.getString("id") + ".png"));
			return StubServer.ok("", out);
		});
		r.put("/recipe/recipeType/getRecipeSubTypes", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.list("recipeTypes"))
				if (t.getString("id").equals(q.get("parentid")))
					for (int i = 0; i < t.getJSONArray("subs").length(); i++)
						out.put(o("id", t.getString("id") + "0" + i, "parentid", t.getString("id"), "name", t.getJSONArray("subs").getString(i)));
			return StubServer.ok("", out);
		});
		r.put("/recipe/recipeType/getRecipes", q -> {
			if ("search".equals(q.get("type")))
				return StubServer.ok("", StubServer.page(q, search(q.get("tag"))));
			JSONArray out = new JSONArray();
			for (JSONObject rec : s.recipes.values())
				if (("," + rec.getString("tags") + ",").contains("," + q.get("tag") + ","))
					out.put(o("recipeId", rec.getString("id"), "recipeName", rec.getString("name"), "craft", rec.getString("craft"),
							"imagepath", "r" + rec.getString("id") + ".jpg"));
			return StubServer.ok("", StubServer.page(q, out));
		});
		r.put("/materials/materialsType/getMaterialsTypes", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.list("materialTypes"))
				out.put(o("type1code", t.getString("code"), "type1name", t.getString("name"), "imagepath1", "/images/materialtype/" + t.getString("code") + ".png"));
			return StubServer.ok("", out);
		});
		r.put("/materials/materialsType/getMaterials", q -> materials(q, false));
		r.put("/materials/materialsType/getPopularMaterials", q -> materials(q, true));
		r.put("/foodpackage/foodPackage/getPackageTypes", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.list("packageTypes"))
				out.put(o("typeId", t.getString("typeId"), "typeName", t.getString("typeName"), "imagepath", "/images/packagetype/" + t.getString("typeId") + ".png"));
			return StubServer.ok("", out);
		});
		r.put("/foodpackage/foodPackage/getPackages", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : s.list("packages")) {
				if (!p.getString("typeId").equals(q.get("packageType")))
					continue;
				String names = "", images = "";
				JSONArray d = dishes(p);
				for (int i = 0; i < d.length(); i++) {
					names += (i == 0 ? "" : ",") + d.getJSONObject(i).getString("recipeName");
					images += (i == 0 ? "" : ",") + d.getJSONObject(i).getString("imagepath");
				}
				out.put(o("packageId", p.getString("packageId"), "typeId", p.getString("typeId"), "recipeNames", names, "imagePaths", images));
			}
			return StubServer.ok("", StubServer.page(q, out));
		});
		r.put("/foodpackage/foodPackage/getPackageRecipeById", q -> {
			JSONObject p = pkg(q.get("packageId"));
			return p == null ? StubServer.fail("没有这个套餐") : StubServer.ok("", dishes(p));
		});
		r.put("/foodestimate/foodEstimate/getTypes", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.list("estimates"))
				out.put(o("foodTypeId", t.getString("foodTypeId"), "typeName", t.getString("typeName"), "imagepath", "/images/estimate/" + t.getString("foodTypeId") + ".png"));
			return StubServer.ok("", out);
		});
		r.put("/foodestimate/foodEstimate/getDetail", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.list("estimates"))
				if (t.getString("foodTypeId").equals(q.get("foodTypeId")))
					for (int i = 0; i < t.getJSONArray("units").length(); i++)
						out.put(o("unitName", t.getJSONArray("units").getString(i), "imagepath", "/images/estimate/" + t.getString("foodTypeId") + "_" + i + ".png"));
			return StubServer.ok("", out);
		});
		r.put("/knowledge/knowledge/getTodayKnowngeList", q -> {
			List<JSONObject> all = s.list("knowledge");
			JSONArray out = new JSONArray();
			int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			for (int i = 0; i < Math.min(3, all.size()); i++) {
				JSONObject k = all.get((day + i) % all.size());
				out.put(o("infoShortTitle", k.getString("infoShortTitle"), "infoDescription", k.getString("infoDescription"),
						"images", "/cms/images/" + k.getString("id") + ".jpg", "htmlPath", "http://" + q.host + "/cms/html/" + k.getString("id") + ".html"));
			}
			return StubServer.ok("", out);
		});
		r.put("/version/version/getVersion", q -> StubServer.ok("", s.s.getJSONObject("version")));
		r.put("/download/download/getApps", q -> StubServer.ok("", s.s.getJSONArray("apps")));
		r.put("/feedback/feedBack/feedback", q -> {
			s.feedback.add(o("userid", q.get("userid"), "level", q.num("level", 0), "advice", q.get("advice"), "time", Seed.now("yyyy-MM-dd HH:mm")));
			return StubServer.ok("感谢您的反馈", "");
		});
	}

	private static JSONObject materials(Req q, boolean popular) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : s.materials.values())
			if (popular ? !m.optString("popular").isEmpty() : m.getString("type").equals(q.get("type")))
				out.put(o("materialsId", m.getString("id"), "name", m.getString("name"), "imagepath", "/images/material/" + m.getString("id") + ".png"));
		return StubServer.ok("", popular ? out : StubServer.page(q, out));
	}

	// ---- forum ----

	private static String name(String groupId) throws Exception {
		JSONObject g = s.group(groupId);
		return g == null ? "游客" : g.getString("fimalyname");
	}

	private static JSONObject special(JSONObject sp, String groupId) throws Exception {
		int today = 0;
		for (JSONObject t : s.topics)
			if (t.getString("specialId").equals(sp.getString("specialid")) && t.getString("createdOn").startsWith(Seed.now("yyyy-MM-dd")))
				today++;
		return o("specialid", sp.getString("specialid"), "classid", sp.getString("classid"), "specialname", sp.getString("specialname"),
				"intro", sp.getString("intro"), "imgurl", "/images/special/" + sp.getString("specialid") + ".png", "username",
				name(sp.getString("owner")), "topiccount", String.valueOf(today), "focusflg",
				s.follows.contains(groupId + "/" + sp.getString("specialid")) ? "focus" : "");
	}

	private static int replyCount(String topicId) {
		int n = 0;
		for (JSONObject r : s.replies)
			n += r.optString("topicId").equals(topicId) ? 1 : 0;
		return n;
	}

	private static JSONObject topicItem(JSONObject t) throws Exception {
		int replies = replyCount(t.getString("topicId"));
		return o("topicId", t.getString("topicId"), "classId", t.getString("classId"), "specialId", t.getString("specialId"),
				"specialName", s.special(t.getString("specialId")).getString("specialname"), "title", t.getString("title"),
				"name", name(t.getString("groupId")), "createdOn", t.getString("createdOn"), "replyCount", String.valueOf(replies),
				"isExistImg", t.getString("filePath").isEmpty() ? "" : "1",
				"isNew", t.getString("createdOn").startsWith(Seed.now("yyyy-MM-dd")) ? "1" : "", "isEssence", t.optString("isEssence"),
				"isAdivce", t.optString("isAdivce"), "isHot", replies >= 10 ? "1" : "");
	}

	/** Topics of a special or of a group, newest first ("new"), essence only, or by last reply. */
	private static JSONArray topics(String specialId, String groupId, String type) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : s.topics)
			if (t.getString("specialId").equals(specialId) || t.getString("groupId").equals(groupId))
				if (!"essence".equals(type) || !t.optString("isEssence").isEmpty())
					list.add(t);
		final String order = "new".equals(type) ? "createdOn" : "last";
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(order).compareTo(a.optString(order));
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject t : list)
			out.put(topicItem(t));
		return out;
	}

	private static void forum(Map<String, Route> r) {
		r.put("/bbs/topic/getUserBlogInfo", q -> {
			JSONObject g = s.group(q.get("groupId"));
			if (g == null)
				return StubServer.fail("还没有挑食号");
			int topics = 0, replies = 0;
			for (JSONObject t : s.topics)
				topics += t.getString("groupId").equals(q.get("groupId")) ? 1 : 0;
			for (JSONObject t : s.replies)
				replies += t.getString("groupId").equals(q.get("groupId")) ? 1 : 0;
			return StubServer.ok("", o("groupId", g.getString("groupId"), "fimalyimage", g.getString("fimalyimage"), "fimalyname",
					g.getString("fimalyname"), "topiccount", String.valueOf(topics), "replycount", String.valueOf(replies), "cointcount",
					String.valueOf(g.getInt("coins"))));
		});
		r.put("/bbs/special/getUserFocusSpecials", q -> specials(q, "focus"));
		r.put("/bbs/special/getSystemAdviceSpecials", q -> specials(q, "advice"));
		r.put("/bbs/class/getSpecialsByClass", q -> specials(q, "class"));
		r.put("/bbs/class/getClasses", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.list("classes"))
				out.put(o("id", c.getString("id"), "name", c.getString("name"), "imgurl", "/images/class/" + c.getString("id") + ".png"));
			return StubServer.ok("", out);
		});
		r.put("/bbs/special/userFocusSpecial", q -> {
			if (s.group(q.get("groupId")) == null || s.special(q.get("specialId")) == null)
				return StubServer.fail("关注失败");
			s.follows.add(q.get("groupId") + "/" + q.get("specialId"));
			return StubServer.ok("关注成功", "");
		});
		r.put("/bbs/special/userFocusSpecialCancel", q -> {
			s.follows.remove(q.get("groupId") + "/" + q.get("specialId"));
			return StubServer.ok("已取消关注", "");
		});
		r.put("/bbs/topic/getNotice", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject n : s.list("notices"))
				if (n.getString("specialId").equals(q.get("specialId")))
					out.put(o("specialId", n.getString("specialId"), "title", n.getString("title")));
			return StubServer.ok("", out);
		});
		r.put("/bbs/topic/getTopics", q -> StubServer.ok("",
				StubServer.page(q, topics(q.get("specialId"), null, q.get("type")))));
		r.put("/bbs/topic/getUserPublishedTopics", q -> {
			if (!"reply".equals(q.get("type")))
				return StubServer.ok("", StubServer.page(q, topics(null, q.get("userId"), "new")));
			JSONArray out = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (int i = s.replies.size() - 1; i >= 0; i--) {
				JSONObject rp = s.replies.get(i);
				if (rp.getString("groupId").equals(q.get("userId")) && !seen.contains(rp.getString("topicId"))) {
					seen.add(rp.getString("topicId"));
					out.put(topicItem(s.topic(rp.getString("topicId"))));
				}
			}
			return StubServer.ok("", StubServer.page(q, out));
		});
		r.put("/bbs/topic/topicUpload", q -> {
			JSONObject sp = s.special(q.get("specialId"));
			if (s.group(q.get("groupId")) == null || sp == null)
				return StubServer.fail(sp == null ? "没有这个专题" : "还没有挑食号");
			if (q.get("title").isEmpty() || q.get("content").isEmpty())
				return StubServer.fail("请输入标题和内容");
			String image = s.upload(q);
			String now = Seed.now("yyyy-MM-dd HH:mm:ss");
			s.topics.add(o("topicId", String.valueOf(s.topics.size() + 1), "specialId", sp.getString("specialid"), "classId",
					sp.getString("classid"), "groupId", q.get("groupId"), "title", q.get("title"), "body", q.p.get("content"),
					"filePath", image.isEmpty() ? "" : "/upload/" + image, "createdOn", now, "last", now, "isEssence", "", "isAdivce", ""));
			return StubServer.ok("发布成功", String.valueOf(s.topics.size()));
		});
		r.put("/bbs/topic/getTopicInfo", q -> {
			JSONObject t = s.topic(q.get("topicId"));
			if (t == null)
				return StubServer.fail("没有这个话题");
			JSONObject g = s.group(t.getString("groupId"));
			return StubServer.ok("", topicItem(t).put("body", t.getString("body")).put("filePath", t.getString("filePath"))
					.put("fimalyImage", g.getString("fimalyimage")));
		});
		r.put("/bbs/reply/getReplysByTopicId", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject rp : s.replies)
				if (rp.getString("topicId").equals(q.get("topicId")))
					out.put(o("replyId", rp.getString("replyId"), "topicId", rp.getString("topicId"), "name", name(rp.getString("groupId")),
							"fimalyImage", s.group(rp.getString("groupId")).getString("fimalyimage"), "createdOn", rp.getString("createdOn"),
							"body", rp.getString("body"), "filePath", rp.getString("filePath")));
			return StubServer.ok("", StubServer.page(q, out));
		});
		r.put("/bbs/reply/replyUpload", q -> {
			if (s.group(q.get("groupId")) == null || s.topic(q.get("topicId")) == null)
				return StubServer.fail("回复失败");
			if (q.get("content").isEmpty())
				return StubServer.fail("请输入回复内容");
			String image = s.upload(q);
			JSONObject rp = o("topicId", q.get("topicId"), "groupId", q.get("groupId"), "body", q.p.get("content"), "filePath",
					image.isEmpty() ? "" : "/upload/" + image, "createdOn", Seed.now("yyyy-MM-dd HH:mm:ss"));
			// The report button opens the same screen without a special: that is a report, not a floor.
			if (q.get("specialId").isEmpty()) {
				s.reports.add(rp);
				return StubServer.ok("举报已提交，谢谢", "");
			}
			s.addReply(rp);
			return StubServer.ok("回复成功", rp.getString("replyId"));
		});
	}

	private static JSONObject specials(Req q, String which) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject sp : s.list("specials")) {
			boolean in = "focus".equals(which) ? s.follows.contains(q.get("groupId") + "/" + sp.getString("specialid"))
					: "advice".equals(which) ? !sp.optString("advice").isEmpty() : sp.getString("classid").equals(q.get("classId"));
			if (in)
				out.put(special(sp, q.get("groupId")));
		}
		return StubServer.ok("", out);
	}
}
