/*
 * Shows a recipe's cooking steps as a numbered list. The "cooking" text of the host
 * RecipeFragmentsActivity's JSON object is split into steps, and an anonymous BaseAdapter draws
 * one row per step with a step label and the step's text. Nothing is listed when the host has no
 * JSON object.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;

import org.json.JSONObject;

/**
 * 步骤
 * 
 */
public class RecipeProcessFragment extends Fragment {
	private View fragmentView;
	
	@InjectView(id = R.id.reciep_materials_steps_lv, inView = "fragmentView")
	private ListView reciep_materials_steps_lv;
	
	private JSONObject jo;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_recipe_process, null);
		InjectUtil.inject(this);
		if (getParentActivity().jo != null) {
			jo = getParentActivity().jo;
			initViews();
		}
		return fragmentView;
	}
	
	private void initViews() {
		// Steps are split only on the full-width semicolon "；", so an ASCII ";" stays inside a
		// step; split drops trailing empty pieces, so "A；B；" gives two steps.
		String[] steps = JSONUtil.getString(jo, "cooking").split("；");
		int size = steps.length;
		setupListView(reciep_materials_steps_lv, size, steps);
	}
	
	private RecipeFragmentsActivity getParentActivity() {
		return (RecipeFragmentsActivity) getActivity();
	}
	
	private void setupListView(ListView listView, int size, final String[] content) {
		// One holder is shared by all rows and refilled with freshly looked-up views on every
		// getView call.
		final ViewHolder viewHolder = new ViewHolder();
		BaseAdapter baseAdapter = new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				// getItem gives null; the step text is reached only through the content array.
				return null;
			}
			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getParentActivity()).inflate(R.layout.layout_in_listview_recipe_process, null);
				}
				viewHolder.stepTV = (TextView) convertView.findViewById(R.id.recPrss_inStepTV);
				viewHolder.contntTV = (TextView) convertView.findViewById(R.id.recPrss_prssTV);
				// The label counts from one, so position 0 reads "第1步".
				viewHolder.stepTV.setText("第" + (position+1) + "步");
				viewHolder.contntTV.setText(content[position]);
				return convertView;
			}
			@Override
			public int getCount() {
				return size;
			}
		};
		listView.setAdapter(baseAdapter);
	}
	
	private static class ViewHolder {
		public TextView stepTV;// 步骤
		public TextView contntTV;// 内容
	}
}
