package net.norvatec.fw.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from JSON: a missing object, key or value gives "", 0 or null.
 */
public class JSONUtil {

	/** The value as text; "" when the object is null or the key is missing or JSON null. */
	public static String getString(JSONObject o, String key) {
		if (o == null || o.isNull(key)) {
			return "";
		}
		return o.optString(key, "");
	}

	/** The value as a number; 0 when it is missing or not a number. */
	public static double getDouble(JSONObject o, String key) {
		return o == null ? 0 : o.optDouble(key, 0);
	}

	public static JSONObject getJSONObjectAt(JSONArray a, int i) {
		return a == null ? null : a.optJSONObject(i);
	}

	public static JSONArray getJSONArray(JSONObject o, String key) {
		return o == null ? null : o.optJSONArray(key);
	}
}
