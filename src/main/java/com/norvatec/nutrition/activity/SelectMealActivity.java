/*
 * Lets the user tick exactly one of breakfast, lunch or dinner and returns its code ("1", "2" or
 * "3") under the "meal" extra. Each check image's tag holds a Boolean. toSelectEvent and onStart
 * set the tags so that one is true, then setMealSelectedInfo reads them to update the images,
 * selectedMeal and isMealSelected. toCommitEvent returns the code with result code 10 only once a
 * meal has been chosen.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.util.StringUtils;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

public class SelectMealActivity extends BaseActivity {

	private static final int RESULT_CODE = 10;
	private static final String BREAKFAST="1";
	private static final String LUNCH="2";
	private static final String DINNER="3";
	/**
	 * Set true by the first pick and never reset; it gates toCommitEvent.
	 */
	private boolean isMealSelected=false;
	@InjectView(click = "toSelectEvent" ,id=R.id.selMeal_breCheckIV)
	private ImageView selMeal_breCheckIV;
	@InjectView(click = "toSelectEvent" ,id=R.id.selMeal_lunCheckIV)
	private ImageView selMeal_lunCheckIV;
	@InjectView(click = "toSelectEvent" ,id=R.id.selMeal_dinCheckIV)
	private ImageView selMeal_dinCheckIV;
	@InjectView(click = "toCommitEvent" , id=R.id.selMeal_comBtn)
	private Button selMeal_comBtn;
	@InjectView(click = "closeEvent" , id=R.id.selMeal_closeIV)
	private ImageView selMeal_closeIV;
	@InjectExtra(name="meal")
	String selectedMeal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_meal);
		InjectUtil.inject(this);
		initViews();
	}
	
	private void initViews(){
		
	}
	
	public void toSelectEvent(View view){

		int viewId=view.getId();
		// The array order matters only to the scan in setMealSelectedInfo, which keeps the last
		// view whose tag is true.
		View[] views={selMeal_breCheckIV,selMeal_lunCheckIV,selMeal_dinCheckIV};
		switch(viewId){
		
		case R.id.selMeal_breCheckIV:
			// The tapped view gets true and the other two get false, so exactly one tag is true
			// when setMealSelectedInfo scans them.
			selMeal_breCheckIV.setTag(true);
			selMeal_lunCheckIV.setTag(false);
			selMeal_dinCheckIV.setTag(false);
			setMealSelectedInfo(views);

			break;
		case R.id.selMeal_lunCheckIV:
			selMeal_lunCheckIV.setTag(true);
			selMeal_breCheckIV.setTag(false);
			selMeal_dinCheckIV.setTag(false);
			setMealSelectedInfo(views);
			break;
		case R.id.selMeal_dinCheckIV:
			selMeal_dinCheckIV.setTag(true);
			selMeal_breCheckIV.setTag(false);
			selMeal_lunCheckIV.setTag(false);
			setMealSelectedInfo(views);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Finds the view whose tag is Boolean true, treating a null tag as unselected, then repaints
	 * all three images and sets selectedMeal from the matching constant. Example: a lunch tap
	 * leaves tags false/true/false, so the lunch image is checked and selectedMeal becomes "2".
	 */
	private void setMealSelectedInfo(View[] views){

		View selectedView=null;
		for(View view:views){
			if(view.getTag()!=null&&(Boolean)view.getTag()){
				selectedView=view;
				isMealSelected=true;
			}
		}
		int seledViewId=selectedView.getId();
		switch(seledViewId){
		case R.id.selMeal_breCheckIV:
			selMeal_breCheckIV.setImageResource(R.drawable.pson_checked);
			selMeal_lunCheckIV.setImageResource(R.drawable.pson_unchecked);
			selMeal_dinCheckIV.setImageResource(R.drawable.pson_unchecked);
			// Resetting the other tags repeats what the caller did, so the tags stay consistent
			// whichever path called this method.
			selMeal_lunCheckIV.setTag(false);
			selMeal_dinCheckIV.setTag(false);
			
			selectedMeal=BREAKFAST;
			break;
		case R.id.selMeal_lunCheckIV:
			selMeal_lunCheckIV.setImageResource(R.drawable.pson_checked);
			selMeal_breCheckIV.setImageResource(R.drawable.pson_unchecked);
			selMeal_dinCheckIV.setImageResource(R.drawable.pson_unchecked);
			selMeal_breCheckIV.setTag(false);
			selMeal_dinCheckIV.setTag(false);
			
			selectedMeal=LUNCH;
			break;
		case R.id.selMeal_dinCheckIV:
			selMeal_dinCheckIV.setImageResource(R.drawable.pson_checked);
			selMeal_lunCheckIV.setImageResource(R.drawable.pson_unchecked);
			selMeal_breCheckIV.setImageResource(R.drawable.pson_unchecked);
			
			selMeal_breCheckIV.setTag(false);
			selMeal_lunCheckIV.setTag(false);
			
			selectedMeal=DINNER;
			break;
		default:
			break;
		}
	}
	
	public void toCommitEvent(View view){

		// Without a pick, a toast asks the user to choose a meal and the screen stays open.
		if(isMealSelected){
			Intent data=new Intent();
			data.putExtra("meal", selectedMeal);
			setResult(RESULT_CODE,data);
			this.finish();
		}
		else{
			Toast.makeText(getBaseActivity(), "请选择餐次", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Restores the pick passed in the "meal" extra; for example, "3" sets the dinner tag true,
		// so dinner is checked and isMealSelected becomes true. Because taps overwrite
		// selectedMeal, a later onStart reapplies the latest tap rather than the original extra.
		if(!StringUtils.isEmpty(selectedMeal)){
			View[] views={selMeal_breCheckIV,selMeal_lunCheckIV,selMeal_dinCheckIV};
			// The case labels 1 to 3 match the BREAKFAST, LUNCH and DINNER strings.
			switch(Integer.parseInt(selectedMeal)){
			case 1:
				selMeal_breCheckIV.setTag(true);
				selMeal_lunCheckIV.setTag(false);
				selMeal_dinCheckIV.setTag(false);
				break;
			case 2:
				selMeal_breCheckIV.setTag(false);
				selMeal_lunCheckIV.setTag(true);
				selMeal_dinCheckIV.setTag(false);
				break;
			case 3:
				selMeal_breCheckIV.setTag(false);
				selMeal_lunCheckIV.setTag(false);
				selMeal_dinCheckIV.setTag(true);
				break;
			default:
				break;
			}
			setMealSelectedInfo(views);
		}
	}
	
	public void closeEvent(View view){
		finish();
	}
	
	private BaseActivity getBaseActivity(){
		return this;
	}
}
