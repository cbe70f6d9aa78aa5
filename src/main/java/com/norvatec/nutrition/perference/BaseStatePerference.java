package com.norvatec.nutrition.perference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import net.norvatec.fw.ioc.IocContainer;

/**
 * Saved state of one screen for the framework's auto-save: text values by key, loaded from and
 * committed to the preferences file of a name (the screen's class name).
 */
public class BaseStatePerference {
	private final Map<String, String> values = new HashMap<String, String>();

	public void load(String name) {
		values.clear();
		for (Map.Entry<String, ?> e : prefs(name).getAll().entrySet()) {
			values.put(e.getKey(), String.valueOf(e.getValue()));
		}
	}

	/** Replaces what is stored under name by the values held now. */
	public void commit(String name) {
		SharedPreferences.Editor editor = prefs(name).edit().clear();
		for (Map.Entry<String, String> e : values.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}

	public String get(String key) {
		return values.get(key);
	}

	/** A null value removes the key. */
	public void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	private static SharedPreferences prefs(String name) {
		return IocContainer.getShare().getApplicationContext()
				.getSharedPreferences("state_" + name, Context.MODE_PRIVATE);
	}
}
