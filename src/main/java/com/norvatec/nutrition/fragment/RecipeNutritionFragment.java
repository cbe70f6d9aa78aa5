/*
 * Lists a recipe's nutrient content: for each nutrient key in API.findElements it shows the
 * nutrient's name and the recipe's amount, rounded to one decimal and followed by its unit.
 * onCreateView takes the JSON object from the host RecipeFragmentsActivity. initViews gathers
 * names, amounts and units into three arrays indexed alike, and setupListView wraps them in an
 * anonymous BaseAdapter that draws one row per nutrient.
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
import com.norvatec.nutrition.api.API;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;

import org.json.JSONObject;

/**
 * 营养
 * 
 */
public class RecipeNutritionFragment extends Fragment {
	private View fragmentView;
	
	@InjectView(id = R.id.reciep_nutrition_lv, inView = "fragmentView")
	private ListView reciep_nutrition_lv;
	
	private JSONObject jo;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_recipe_nutrition, null);
		InjectUtil.inject(this);
		if (getParentActivity().jo != null) {
			jo = getParentActivity().jo;
			initViews();
		}
		return fragmentView;
	}
	
	private void initViews() {
		// The three API arrays are read at the same index, so findElementsUnit and
		// findElementsNames must be at least as long as findElements.
		int size = API.findElements.length;
		String[] nutriNet = new String[size];
		String[] unit = new String[size];
		String[] nutriName = new String[size];
		for (int i = 0; i < size; i++) {
			// The amount is kept as text read under the nutrient's key and is parsed only when its
			// row is drawn.
			nutriNet[i] = JSONUtil.getString(jo, API.findElements[i]);
			unit[i] = API.findElementsUnit[i];
			nutriName[i] = API.findElementsNames[i];
		}
		// Layout of tArray: [0] names, [1] amounts, [2] units, each indexed by list position.
		setupListView(reciep_nutrition_lv, size, new String[][] { nutriName,nutriNet, unit});
	}
	
	private RecipeFragmentsActivity getParentActivity() {
		return (RecipeFragmentsActivity) getActivity();
	}
	
	private void setupListView(ListView listView, int size,final String[][] tArray) {
		// One holder is shared by all rows; getView looks up both text views again on every call
		// and overwrites the holder's fields before using them.
		final ViewHolder viewHolder = new ViewHolder();
		BaseAdapter baseAdapter = new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				// getItem gives null, so the row data can be reached only through tArray.
				return null;
			}
			@SuppressLint({"InflateParams","DefaultLocale"})
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getParentActivity()).inflate(R.layout.layout_in_listview_recipe_nutrition, null);
				}
				viewHolder.nameTV = (TextView) convertView.findViewById(R.id.recNut_nameTV);
				viewHolder.netTV = (TextView) convertView.findViewById(R.id.recNut_lightTV);
				
				viewHolder.nameTV.setText(tArray[0][position]);
				// Example: the amount "3.14159" with unit "g" shows as "3.1 g"; an amount that is
				// null or not numeric throws while its row is drawn.
				String formatNet = String.format("%.1f", Double.parseDouble(tArray[1][position]));
				viewHolder.netTV.setText(formatNet + " " + tArray[2][position]);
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
		TextView nameTV;// 显示项
		TextView netTV;// 显示项
	}
}
