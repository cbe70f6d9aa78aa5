/*
 * Lets the user pick a scheme from a recommended tab and a custom tab, and hands the choice back
 * to the caller. Both tab fragments get the launching Intent's extras as arguments. A fragment
 * reports a pick through getTemplateInfos, which fills three fields that toSelectEvent later sends
 * back with result code 30.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.RecommendSchemeFragment;
import com.norvatec.nutrition.fragment.TemplateSelectCustomFragment;
import com.norvatec.nutrition.fragment.TemplateSelectFragment;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;

public class SelectSchemeActivity extends FragmentActivity implements RecommendSchemeFragment.Callbacks {
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	@InjectView(id=R.id.selSch_tabStrip)
	private PagerSlidingTabStrip selSch_tabStrip;
	@InjectView(id=R.id.selSch_mPager)
	private CustomViewPager selSch_mPager ;
	@InjectView(click="toBackEvent",id = R.id.selSch_closeIV)
	private ImageView selSch_closeIV;
	private com.norvatec.nutrition.adapter.MyPagerAdapter mPagerAdapter;
	private static final String[] titleArray = {"推荐方案","自定义方案"};
	private String templateNames;
	private String templateCodes;
	private String templateIdx;
	private static final int RESULT_CODE = 30;
	//tabs fragment list
	private List<Fragment>  fragsList ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_scheme);
		// Injection must come before initViews, which uses the injected pager and tab strip.
		InjectUtil.inject(this);
		initViews();
	}
	private void initViews() {
		Fragment  recmdFragment = new TemplateSelectFragment();
		Fragment  custFragment = new TemplateSelectCustomFragment();
		Intent intent = getFragmentActivity().getIntent();
		Bundle dataBundle = intent.getExtras();
		// Both fragments share one Bundle object, which is null when the Intent has no extras.
		recmdFragment.setArguments(dataBundle);
		custFragment.setArguments(dataBundle);
		fragsList = new ArrayList<Fragment>();
		fragsList.add(recmdFragment);
		fragsList.add(custFragment);
		mPagerAdapter = new com.norvatec.nutrition.adapter.MyPagerAdapter(getSupportFragmentManager(),titleArray,(ArrayList<Fragment>) fragsList); 
		selSch_mPager.setAdapter(mPagerAdapter);
		selSch_tabStrip.setViewPager(selSch_mPager);
	}
	
	public void toSelectEvent(View view){
		// Data and result code 30 are set only when a name was reported; otherwise a toast shows,
		// and the activity finishes either way. Integer.parseInt throws NumberFormatException if
		// templateIdx is not a decimal integer.
		if(templateNames != null && !templateNames.isEmpty()){
			Intent intent = new Intent();
			Bundle dataBundle = new Bundle();
			// The name goes under the key "tateNames", which the receiver must read as spelled.
			dataBundle.putString("tateNames", templateNames);
			dataBundle.putString("templateCodes", templateCodes);
			dataBundle.putInt("scheme", Integer.parseInt(templateIdx));
			intent.putExtras(dataBundle);
			getFragmentActivity().setResult(RESULT_CODE, intent);
		}else{
			Toast.makeText(getFragmentActivity(), "您没有选择方案!", Toast.LENGTH_SHORT).show();
		}
		finish();
		
	}
	
	public void toBackEvent(View view){
		finish();
	}
	
	private FragmentActivity getFragmentActivity() {
		return this;
	}
	@Override
	public void getTemplateInfos(String... infos) {
		templateNames = infos[0];
		templateCodes = infos[1];
		templateIdx = infos[2];
	}
	
}
