package com.norvatec.nutrition.activity;

import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.ioc.IocContainer;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

import org.robolectric.RuntimeEnvironment;

/** A family group got from the stand-in server with its first member saved, as the app's start does. */
final class Family {

	static DhDB db() {
		return IocContainer.getShare().get(DhDB.class);
	}

	/** The group's first member, also saved locally; the preferences hold the group. */
	static UserDris start() {
		TestSupport.server();
		final List<UserDris> got = new ArrayList<UserDris>();
		new DhNet(API.URL_TRYUSERREGISTER).doGet(new NetTask(RuntimeEnvironment.getApplication()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				got.addAll(response.listFromData(UserDris.class));
			}
		});
		TestSupport.waitFor(() -> !got.isEmpty());
		UserDris user = got.get(0);
		user.createtime = DateUtils.getCurentDate();
		db().save(user);
		NutritionPerference perference = IocContainer.getShare().get(NutritionPerference.class);
		perference.groupId = user.groupId;
		perference.commit();
		return user;
	}
}
