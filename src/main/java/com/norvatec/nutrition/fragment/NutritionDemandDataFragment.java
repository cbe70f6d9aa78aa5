/*
 * Shows, for each nutrient, the user's daily demand for the current preference group next to
 * today's intake and the share of the demand met. onCreateView inflates the layout and injects the
 * database, the preference object and the list view. initViews then reads the user's demand record
 * and today's solution record from the local database and fills parallel arrays, indexed alike,
 * for a NameValueListViewAdapter. The host activity must be a NutritionDemandActivity, because the
 * user id is read from it.
 */
package com.norvatec.nutrition.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.NutritionDemandActivity;
import com.norvatec.nutrition.adapter.NameValueListViewAdapter;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;

import java.util.Date;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.BeanUtil;

public class NutritionDemandDataFragment extends Fragment{
	/**
	 * Root view set in onCreateView; the list view injection looks its id up inside the field
	 * named by inView, so this must be assigned before InjectUtil.inject runs.
	 */
	View fragmentView;
	
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;
	@InjectView(id = R.id.nutrition_demand_list_lv, inView = "fragmentView")
	ListView nutrition_demand_list_lv;
	
	@Override
	public View onCreateView(LayoutInflater layoutInfalter, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = layoutInfalter.inflate(R.layout.fragment_nutrition_demand_data_layout, null);
		// Injection must follow inflation because the list view is found inside fragmentView;
		// initViews then relies on db, perference and the list view all being set.
		InjectUtil.inject(this);
		initViews();
		return fragmentView;
	}

	protected void initViews() {
		
		UserDris userDris = db.queryFrist(UserDris.class, ":userId = ? and :groupId = ? ",getActivity2().userId,perference.groupId);
		// Without the user's demand for this group there is nothing to compare, so the list stays empty.
		if(userDris == null){
			return;
		}
		// Today's intake record is matched on the date string DateUtils.formatDate gives for now,
		// so only a record stored with that same formatted date is found.
		Solution solution = db.queryFrist(Solution.class, ":userid = ? and :createTime = ? ",getActivity2().userId,DateUtils.formatDate(new Date()));
		
		// The arrays are sized by findElementsNames while loops index findElements, so the two API
		// arrays are expected to have one length; with no solution every intake value stays 0.0.
		double[] actValues = new double[API.findElementsNames.length];
		if(solution != null){
			for (int i = 0; i < API.findElements.length; i++) {
				// Each property is read by name through BeanUtil and parsed from its string form;
				// a value whose text is not a number throws NumberFormatException.
				actValues[i] = Double.parseDouble(BeanUtil.getProperty(solution,API.findElements[i]).toString());
			}
		}
		
		double[] values = new double[API.findElementsNames.length];
		for (int i = 0; i < API.findElementsNames.length; i++) {
			values[i] = Double.parseDouble(BeanUtil.getProperty(userDris, API.findElements[i]).toString());
		}
		String[] percentValues = new String[API.findElementsNames.length];
		for (int i = 0; i < API.findElementsNames.length; i++) {
			// Example: intake 45 against a demand of 60 gives 45/60*100 = 75, formatted with
			// "%.0f" as "75%"; an intake of zero or below shows "0%" without dividing.
			if(actValues[i] > 0){
				percentValues[i] = String.format("%.0f", (actValues[i]/values[i] * 100))+"%";
			}else{
				percentValues[i] = "0%";
			}
		}
		
		NameValueListViewAdapter adp = new NameValueListViewAdapter(getActivity());
		adp.setElementsNames(API.findElementsNames);
		adp.setUnit(API.findElementsUnit);
		adp.setElementsValues(values);
		adp.setActElementsValues(actValues);
		adp.setPercent(percentValues);
		nutrition_demand_list_lv.setAdapter(adp);
	}

	/**
	 * Casts the host activity; a host of another type throws ClassCastException on first use.
	 */
	private NutritionDemandActivity getActivity2() {
		return (NutritionDemandActivity) getActivity();
	}
	
}
