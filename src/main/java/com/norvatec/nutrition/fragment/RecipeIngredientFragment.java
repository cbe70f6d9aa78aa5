/*
 * Builds a recipe's ingredient table from the JSON object held by the host
 * RecipeFragmentsActivity, one row per ingredient with its carbohydrate, protein and fat amounts.
 * The comma-separated string fields are split into arrays matched by index, each row becomes a map
 * keyed by the SimpleAdapter's from-names, and the adapter binds those values to four text views.
 * Nothing is built when the host has no JSON object.
 */
package com.norvatec.nutrition.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;

/**
 * 配料
 * 
 */
public class RecipeIngredientFragment extends Fragment{
	View fragmentView;
	
	@InjectView(id = R.id.reciep_materials_lv, inView = "fragmentView")
	ListView reciep_materials_lv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with the container and false takes layout parameters from the container
		// without attaching the view; the returned view is attached when the fragment is added.
		fragmentView = inflater.inflate(R.layout.fragment_recipe_ingredient, container, false);
		InjectUtil.inject(this);
		if (getActivity2().jo != null) {
			initViews();
		}
		return fragmentView;
	}

	private void initViews() {
		// String.split drops trailing empty pieces, so a name list like "rice,egg," yields two
		// rows, not three.
		String[] materialsName = JSONUtil.getString(getActivity2().jo, "materialsname").split(",");
		
		// Each array is sized to the name count, so index i exists for every ingredient even
		// before a split replaces it; an empty list leaves its entries null, shown as blanks.
		String[] materialsCarbohydrates = new String[materialsName.length];
		if (! StringUtils.isEmpty(JSONUtil.getString(getActivity2().jo, "materialsCarbohydrates"))) {
			materialsCarbohydrates = JSONUtil.getString(getActivity2().jo, "materialsCarbohydrates").split(",");
		}
		String[] materialsProtein = new String[materialsName.length];
		if (! StringUtils.isEmpty(JSONUtil.getString(getActivity2().jo, "materialsProtein"))) {
			materialsProtein = JSONUtil.getString(getActivity2().jo, "materialsProtein").split(",");
		}
		String[] materialsFat = new String[materialsName.length];
		if (! StringUtils.isEmpty(JSONUtil.getString(getActivity2().jo, "materialsFat"))) {
			materialsFat = JSONUtil.getString(getActivity2().jo, "materialsFat").split(",");
		}
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// The row count follows the names. Every non-empty nutrient list needs at least as many
		// entries, and each entry must parse as a number.
		for(int i =0; i < materialsName.length; i++){
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("materialname", materialsName[i]);
			// Example: "12.345" is shown as "12.3"; a null entry, which only happens when the
			// nutrient list was empty, is shown as blank and never parsed.
			listItem.put("materialsCarbohydrates", materialsCarbohydrates[i] == null ? "" : String.format("%.1f", Double.parseDouble(materialsCarbohydrates[i])));
			listItem.put("materialsProtein", materialsProtein[i] == null ? "" : String.format("%.1f", Double.parseDouble(materialsProtein[i])));
			listItem.put("materialsFat", materialsFat[i] == null ? "" : String.format("%.1f", Double.parseDouble(materialsFat[i])));
			listItems.add(listItem);
		}
		
		// The from-keys and the view ids pair up by position, so reordering one array needs the
		// same reordering in the other.
		SimpleAdapter adapter = new SimpleAdapter(
				getActivity(),listItems,R.layout.layout_in_listview_recipe_ingre,
				new String[]{"materialname","materialsCarbohydrates","materialsProtein","materialsFat"},
				new int[]{R.id.materialname, R.id.material_carbohydrates_tv, R.id.material_protein_tv, R.id.material_fat_tv});
		reciep_materials_lv.setAdapter(adapter);
	}
	
	/**
	 * Casts the host activity; a host of another type throws ClassCastException.
	 */
	private RecipeFragmentsActivity getActivity2() {
		return (RecipeFragmentsActivity) getActivity();
	}
}
