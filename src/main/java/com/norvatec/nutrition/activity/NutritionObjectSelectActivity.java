/*
 * Lets the user pick one stored nutrition profile for the current group, shown as a grid of
 * avatars and names read from the local database. Tapping an avatar copies that profile's fields
 * into a result intent with code 20 and closes the screen. When the query returns an empty list,
 * an image is shown instead, which opens RecordsActivity to create a profile. A tap on the main
 * body just closes the screen.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;

import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

public class NutritionObjectSelectActivity extends BaseActivity {
	@InjectView(id = R.id.nutrition_object_gv)
	GridView nutrition_object_gv;
	@Inject
	IDialog dialoger;
	@Inject
	NutritionPerference perference;
	@Inject
	DhDB db;
	/**
	 * Filled only when the query finds at least one profile.
	 */
	BeanAdapter<UserDris> userBeanAdapter;
	List<UserDris> userDrisList;
	/**
	 * 创建对象
	 */
	@InjectView(id = R.id.ntrObjNoUserIv ,click = "toJump")
	ImageView ntrObjNoUserIv;
	/**
	 * 试图主体部分，点击返回
	 */
	@InjectView(click = "toBack",id = R.id.nutrition_object_main_body)
	View nutrition_object_main_body;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutrition_object_select);
		initViews();
	}

	protected void initViews() {
		userBeanAdapter = new BeanAdapter<UserDris>(this,
				R.layout.adapter_nutrition_history_person_item) {
			@Override
			public void bindView(View itemV, int position, UserDris user) {
				// The avatar is loaded from API.ROOT + "/upload/" + the profile's imagepath.
				ViewUtil.bindView(itemV.findViewById(R.id.object_avator_iv),
						API.ROOT + "/upload/" + user.getImagepath(), "avator");
				ViewUtil.bindView(
						itemV.findViewById(R.id.object_user_name_tv),
						user.getUserName());
			}
		};
		userBeanAdapter.setOnInViewClickListener(R.id.object_avator_iv, new BeanAdapter.InViewClickListener() {
			
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {
                // The grow animation starts, but finish() runs straight after it in the same
                // click.
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						R.anim.popup_grow_fade_in));
				UserDris userDris = (UserDris) values;
				Intent data = new Intent();
				data.putExtra("userId", userDris.getUserId());
				data.putExtra("userName", userDris.getUserName());
				data.putExtra("sex", userDris.getSex());
				// The profile fields go out as separate extras. The birthday uses the key
				// "birthDay", so callers must read it with that exact key.
				data.putExtra("groupId", userDris.getGroupId());
				data.putExtra("imagepath", userDris.getImagepath());
				data.putExtra("height", userDris.getHeight());
				data.putExtra("weight", userDris.getWeight());
				data.putExtra("birthDay", userDris.getBirthday());
				// The caller has to check for result code 20 to tell a chosen profile apart from a
				// plain close.
				NutritionObjectSelectActivity.this.setResult(20, data);
				finish();
				
			}
		});
		// Only profiles whose groupId equals the preference's groupId are listed.
		userDrisList = db.queryList(UserDris.class, ":groupId = ? ",
				perference.groupId);
		// An empty list shows the create image and a non-empty list fills the grid. A null result
		// matches neither branch, which leaves the image's visibility unchanged and the grid
		// without an adapter.
		if (userDrisList != null && userDrisList.size() == 0) {
			ntrObjNoUserIv.setVisibility(View.VISIBLE);
		} else if (userDrisList != null && userDrisList.size() > 0) {
			ntrObjNoUserIv.setVisibility(View.GONE);
			userBeanAdapter.addAll(userDrisList);
			nutrition_object_gv.setAdapter(userBeanAdapter);
		}
	}
	
	/**
	 * 到建立营养档案
	 * 
	 * @param v
	 */
	public void toJump(View v){
		Intent it = new Intent(getActivity(), RecordsActivity.class);
		startActivity(it);
		// Finishes without setResult, so the caller gets Android's default canceled result rather
		// than code 20.
		finish();
	}
	private BaseActivity getActivity(){
		return this;
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void toBack(View view){
		finish();
	}
}
