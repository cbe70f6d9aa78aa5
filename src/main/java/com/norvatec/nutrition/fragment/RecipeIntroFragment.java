/*
 * Fills a recipe's introduction page, with picture, name, craft, flavor, conflicting foods and a
 * tag grid, from the JSON object of the host RecipeFragmentsActivity. onCreateView inflates and
 * injects the views, copies that object into jo and runs initInfos once. If the host has no
 * object, the views keep what the layout gives them. initInfos takes the image from its argument
 * but reads the other fields from the activity's object again, which onCreateView has just checked
 * is not null.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.GridviewInScrollview;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

/**
 * 简介
 * 
 */
public class RecipeIntroFragment extends Fragment {
	private View fragmentView;
	
	@InjectView(id = R.id.recConScrl_recProIV, inView = "fragmentView")
	private ImageView recConScrl_recProIV;
	@InjectView(id = R.id.recConScrl_nameTV, inView = "fragmentView")
	private TextView recConScrl_nameTV;
	@InjectView(id = R.id.recConScrl_handcraftTV, inView = "fragmentView")
	private TextView recConScrl_handcraftTV;
	@InjectView(id = R.id.recConScrl_tasteTV, inView = "fragmentView")
	private TextView recConScrl_tasteTV;
	@InjectView(id = R.id.recConScrl_stickerGV, inView = "fragmentView")
	private GridviewInScrollview recConScrl_stickerGV;
	@InjectView(id = R.id.recConScrl_conflictContntTV, inView = "fragmentView")
	private TextView recConScrl_conflictContntTV;
	
	/**
	 * Holds the activity's recipe object; it is set only when that object is not null.
	 */
	private JSONObject jo;
	private ArrayAdapter<String> tagsAdapter;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated with no parent, which is why the InflateParams lint warning is
		// suppressed above.
		fragmentView = inflater.inflate(R.layout.fragment_recipe_content_scroll, null);
		InjectUtil.inject(this);
		if (getParentActivity().jo != null) {
			jo = getParentActivity().jo;
			initInfos(jo);
		}
		return fragmentView;
	}
	
	private void initInfos(JSONObject jo) {
		//设置菜谱头像
		if (! StringUtils.isEmpty(JSONUtil.getString(jo, "image"))) {
			ViewUtil.bindView(recConScrl_recProIV,API.RECIPEIMAGEPATH_BIG + JSONUtil.getString(jo, "image"),"default");
		}else {
			ViewUtil.bindView(recConScrl_recProIV, Integer.valueOf(R.drawable.v3_default_big),"default");
		}
		//菜谱名称
		ViewUtil.bindView(recConScrl_nameTV, JSONUtil.getString(getParentActivity().jo, "recipename"));
		//手工
		ViewUtil.bindView(recConScrl_handcraftTV, recConScrl_handcraftTV.getText().toString() + "  " + JSONUtil.getString(getParentActivity().jo, "craft"));
		//口味
		ViewUtil.bindView(recConScrl_tasteTV, recConScrl_tasteTV.getText().toString() + "  " + JSONUtil.getString(getParentActivity().jo, "flavor"));
		//食物冲突
		ViewUtil.bindView(recConScrl_conflictContntTV, JSONUtil.getString(getParentActivity().jo, "contradict"));
		//描述标签（以，分隔）
		tagsAdapter = new ArrayAdapter<String>(getParentActivity(), R.layout.adapter_template_item,R.id.template_item_tv);
		// The adapter is attached before it is filled; clear, the add loop and
		// notifyDataSetChanged then update the grid. A tags value "a,b" gives two cells, and an
		// empty value leaves the grid empty.
		recConScrl_stickerGV.setAdapter(tagsAdapter);
		String jsonTagStr = JSONUtil.getString(getParentActivity().jo, "tags");
		if (! StringUtils.isEmpty(jsonTagStr)) {
			String[] tags = jsonTagStr.split(",");
			tagsAdapter.clear();
			for (int i = 0; i < tags.length; i++) {
				tagsAdapter.add(tags[i]);
			}
			tagsAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Casts the host activity; a host of another type throws ClassCastException.
	 */
	private RecipeFragmentsActivity getParentActivity() {
		return (RecipeFragmentsActivity) getActivity();
	}
}
