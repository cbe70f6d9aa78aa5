package net.norvatec.fw.net;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.util.BeanUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the server: {"success": true|false, "msg": "...", "data": ..., other keys}. Beans are
 * filled from JSON objects by field name (or the name in another case), nested lists of beans
 * included. Nothing here throws on a reply of another shape.
 */
public class Response {
	/** The text for the user */
	public String msg;

	private final JSONObject jo;
	private final Map<String, Object> bundle = new HashMap<String, Object>();
	/** The code set by NetTask.transfer */
	Integer transfer = 0;
	/** Delivered from the cache table, not from the network */
	boolean cache;

	/** A reply body, JSON or not. */
	Response(String result) {
		JSONObject o = null;
		try {
			o = new JSONObject(result);
		} catch (Exception e) {
		}
		jo = o;
		msg = JSONUtil.getString(jo, "msg");
	}

	/** A request that got no reply. */
	static Response error(String msg) {
		Response r = new Response(null);
		r.msg = msg;
		return r;
	}

	/** Whether it was read from the cache table rather than from the network */
	public boolean isCache() {
		return cache;
	}

	public boolean isSuccess() {
		return jo != null && jo.optBoolean("success");
	}

	/** The whole body, or null when it is not a JSON object. */
	public JSONObject jSON() {
		return jo;
	}

	public JSONObject jSONFrom(String key) {
		return jo == null ? null : jo.optJSONObject(key);
	}

	public JSONObject jSONFromData() {
		return jSONFrom("data");
	}

	public JSONArray jSONArrayFromData() {
		return JSONUtil.getJSONArray(jo, "data");
	}

	public <T> List<T> listFromData(Class<T> c) {
		return listFrom(c, "data");
	}

	/** The array at key as beans (or Strings); an empty list when there is none. */
	public <T> List<T> listFrom(Class<T> c, String key) {
		return toList(JSONUtil.getJSONArray(jo, key), c);
	}

	/** The object at "data" as a bean, or null. */
	public <T> T modelFromData(Class<T> c) {
		return jo == null ? null : toBean(jo.opt("data"), c);
	}

	public void addBundle(String key, Object value) {
		bundle.put(key, value);
	}

	public Object getBundle(String key) {
		return bundle.get(key);
	}

	static <T> List<T> toList(JSONArray a, Class<T> c) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(toBean(a.opt(i), c));
		}
		return list;
	}

	/** A JSON value as the given type: the JSONObject itself, text, a number or a bean. */
	@SuppressWarnings("unchecked")
	static <T> T toBean(Object v, Class<T> c) {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (c.isInstance(v)) {
			return (T) v;
		}
		if (!(v instanceof JSONObject) || c == String.class) {
			// text and numbers; an array where a bean is asked for gives null
			Object o = BeanUtil.convert(v, c);
			return c.isPrimitive() || c.isInstance(o) ? (T) o : null;
		}
		JSONObject o = (JSONObject) v;
		Map<String, String> keys = new HashMap<String, String>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			keys.put(k.toLowerCase(), k);
		}
		try {
			T bean = c.newInstance();
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					int mod = f.getModifiers();
					String key = o.has(f.getName()) ? f.getName() : keys.get(f.getName().toLowerCase());
					if (key == null || Modifier.isStatic(mod) || Modifier.isFinal(mod) || o.isNull(key)) {
						continue;
					}
					f.setAccessible(true);
					try {
						f.set(bean, fieldValue(o.get(key), f));
					} catch (RuntimeException e) {
						// a value of another kind, such as "" for a number, leaves the field as it is
					}
				}
			}
			return bean;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object fieldValue(Object v, Field f) {
		Type t = f.getGenericType();
		if (v instanceof JSONArray && List.class.isAssignableFrom(f.getType())) {
			Class<?> item = Object.class;
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
				item = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
			}
			return toList((JSONArray) v, item);
		}
		return toBean(v, f.getType());
	}
}
