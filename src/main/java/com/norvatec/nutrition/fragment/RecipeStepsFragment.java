/*
 * Shows a recipe's cooking steps as a list. After inflating and injecting the list view, it reads
 * the "cooking" text from the JSON object held by the host RecipeFragmentsActivity, splits it into
 * steps and binds one row per step. If the activity's JSON is still null, the list gets no adapter
 * and stays empty.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;

public class RecipeStepsFragment extends Fragment {
	
	@InjectView(id=R.id.reciep_materials_steps_lv,inView="fragmentView")
	ListView reciep_materials_steps_lv;
	
	View fragmentView ;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentView =  inflater.inflate(R.layout.fragment_recipe_process, container,false) ;
		
		// Must run after inflating, because the ListView is looked up inside fragmentView; otherwise
		// reciep_materials_steps_lv stays unset.
		InjectUtil.inject(this);
		
		// getActivity2 casts the host, so this fragment only works inside a
		// RecipeFragmentsActivity; any other host throws ClassCastException here.
		if(getActivity2().jo!=null){
			initViews();
		}		
		return fragmentView ;
	}
	
	private void initViews(){
		// Steps are separated by the full-width semicolon. For example, "wash；cut；fry" gives three
		// rows, and text without that separator gives a single row. String.split drops trailing
		// empty pieces, so a final separator adds no blank row.
		String[] steps = JSONUtil.getString(getActivity2().jo, "cooking").split("；") ;
		
		List<Map<String,Object>> listItems = new ArrayList<Map<String,Object>>() ;		
		for (int i = 0;i<steps.length;i++) {
			Map<String,Object> listItem = new HashMap<String,Object>() ;
			listItem.put("cooking", steps[i]) ;
			listItems.add(listItem) ;
		}
       // The "cooking" key of each map is bound to the R.id.cooking view in each row layout.
       SimpleAdapter adapter = new SimpleAdapter(getActivity(), listItems, R.layout.adapter_recipe_steps_item, new String[]{"cooking"},new int[]{R.id.cooking});
       reciep_materials_steps_lv.setAdapter(adapter) ;
	}
	
	private RecipeFragmentsActivity getActivity2() {
		return (RecipeFragmentsActivity)getActivity() ;		
	}
}
