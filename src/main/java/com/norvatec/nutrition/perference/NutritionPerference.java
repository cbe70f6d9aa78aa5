package com.norvatec.nutrition.perference;

import android.content.Context;
import android.content.SharedPreferences;

import net.norvatec.fw.ioc.IocContainer;

/**
 * The app's settings, one shared instance injected with @Inject. load() reads them from the
 * preferences; refresh() and commit() both write them back.
 */
public class NutritionPerference {
	/** The family group of this phone; "default" until a group is registered. */
	public String groupId = "default";
	public boolean isFirstUse = true;
	public String latitude = "";
	public String longitude = "";
	public String bindAcount = "";
	/** yyyy-MM-dd of the last check-in. */
	public String checkInDate = "";
	/** versionCode of the installed app, read by load(). */
	public int version;
	/** Distribution channel sent with the version check. */
	public String provider = "";

	// Loads at creation, so every screen sees the stored values even before AppStart's load().
	public NutritionPerference() {
		load();
	}

	public void load() {
		Context ctx = IocContainer.getShare().getApplicationContext();
		SharedPreferences sp = prefs();
		groupId = sp.getString("groupId", groupId);
		isFirstUse = sp.getBoolean("isFirstUse", isFirstUse);
		latitude = sp.getString("latitude", latitude);
		longitude = sp.getString("longitude", longitude);
		bindAcount = sp.getString("bindAcount", bindAcount);
		checkInDate = sp.getString("checkInDate", checkInDate);
		provider = sp.getString("provider", provider);
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refresh() {
		prefs().edit().putString("groupId", groupId).putBoolean("isFirstUse", isFirstUse)
				.putString("latitude", latitude).putString("longitude", longitude)
				.putString("bindAcount", bindAcount).putString("checkInDate", checkInDate)
				.putString("provider", provider).commit();
	}

	public void commit() {
		refresh();
	}

	private static SharedPreferences prefs() {
		return IocContainer.getShare().getApplicationContext()
				.getSharedPreferences("nutrition", Context.MODE_PRIVATE);
	}
}
