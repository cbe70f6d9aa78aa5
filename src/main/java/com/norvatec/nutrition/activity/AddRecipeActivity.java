/*
 * Lets the user pick recipes across three pager tabs (ingredient search, favourites and history)
 * while keeping one shared selection list and a counter showing its size. addRecipe, removeRecipe
 * and isContains are the IRecipeSelect operations that read and change that list. toComplete
 * returns the list to the caller as a result; closing with toClose returns nothing.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.RecipeSelectCollectionFragment;
import com.norvatec.nutrition.fragment.RecipeSelectHistoryFragment;
import com.norvatec.nutrition.fragment.SearchRecipeByIngFragment;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;
import com.norvatec.nutrition.vo.SelectRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;

/**
 * 速配-->三个标签主界面点击添加按钮,跳转至添加的界面
 * 这里需要继承FragmentActivity界面，因为用到了其中的Fragment
 */
public class AddRecipeActivity extends FragmentActivity implements IRecipeSelect {
	private com.norvatec.nutrition.adapter.MyPagerAdapter vPagerAdapter;
	private static final String[] TITLES = new String[] { "食材添加",
			"收藏夹", "配餐历史" };
	private List<Fragment> fragmentList;
	
	/**关闭按钮*/
	@InjectView(id = R.id.addByHand_titleIV, click = "toClose")
	private ImageView addByHand_titleIV;
	/**滑动布局*/
	@InjectView(id = R.id.addByHand_mPager)
	private CustomViewPager addByHand_mPager;
	/**滑动条*/
	@InjectView(id = R.id.addByHand_tabStrip)
	private PagerSlidingTabStrip addByHand_tabStrip;
	/**完成按钮*/
	@InjectView(id = R.id.addByHand_counterTV, click = "toComplete")
	private TextView addByHand_counterTV;

	private List<SelectRecipe> selectedTagList;
	
	private static final int RESULT_CODE = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_ingredient_by_hand);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		// Recipes chosen earlier by the caller. If the extra is missing, the list starts empty.
		// A copy of it is what addRecipe/removeRecipe change and what toComplete returns.
		selectedTagList = (List<SelectRecipe>) getIntent().getSerializableExtra(
				"select_recipe_list");
		if (selectedTagList == null) {
			selectedTagList = new ArrayList<SelectRecipe>();
		}
		selectedTagList = new ArrayList<SelectRecipe>(selectedTagList);

		// Injection must run after setContentView and before initViews, which uses the injected
		// pager, tab strip and counter.
		InjectUtil.inject(this);
		initViews();
	}

	private void initViews() {
		// A limit of 3 keeps all three fragment pages alive while swiping, so none is rebuilt.
		addByHand_mPager.setOffscreenPageLimit(3);
		fragmentList = new ArrayList<Fragment>();
		
		fragmentList.add(new SearchRecipeByIngFragment());
		fragmentList.add(new RecipeSelectCollectionFragment());
		fragmentList.add(new RecipeSelectHistoryFragment());
		
		vPagerAdapter = new com.norvatec.nutrition.adapter.MyPagerAdapter(getSupportFragmentManager(),
				TITLES, (ArrayList<Fragment>) fragmentList);
		addByHand_mPager.setAdapter(vPagerAdapter);
		addByHand_tabStrip.setViewPager(addByHand_mPager);
		addByHand_counterTV.setText(String.valueOf(selectedTagList.size()));
		
	}

	/**
	 * Shows the size of the list passed in, not of selectedTagList; a null or empty list shows 0.
	 */
	public void setCounterShow(List<SelectRecipe> list) {
		if (list != null && !list.isEmpty()) {
			addByHand_counterTV.setText(String.valueOf(list.size()));
		} else {
			addByHand_counterTV.setText("0");
		}
	}

	public void toClose(View view) {
		finish();
		
	}

	public void toComplete(View view) {
		// The list goes back under the extra "key" with result code 1, on the same intent that
		// started this activity. An empty selection only shows a toast, and the screen stays open.
		if (!selectedTagList.isEmpty()&&selectedTagList.size()!=0) {
			Intent intent = getIntent();
			Bundle dataBundle = new Bundle();
			dataBundle.putSerializable("key", (Serializable) selectedTagList);
			intent.putExtras(dataBundle);
			setResult(RESULT_CODE, intent);
			finish();
		} else {
			Toast.makeText(this, "您还没有选择菜肴", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * No duplicate check is made, so adding a recipe already present stores it twice; callers can
	 * test isContains first. It always returns true.
	 */
	public boolean addRecipe(SelectRecipe recipe) {
		selectedTagList.add(recipe);
		addByHand_counterTV.setText(String.valueOf((selectedTagList.size())));
		return true;
	}

	public void removeRecipe(String id) {
		// Only the first entry whose recipe id matches is removed. Breaking right after the
		// removal ends the for-each before its iterator would detect the change and throw
		// ConcurrentModificationException. id must not be null.
		for (SelectRecipe sr : selectedTagList) {
			if (id.equals(sr.getRecipeid())) {
				selectedTagList.remove(sr);
				break;
			}
		}
		addByHand_counterTV.setText(String.valueOf(selectedTagList.size()));
	}

	/**
	 * A linear scan that compares id with each entry's recipe id; id must be non-null.
	 */
	public boolean isContains(String id) {
		boolean ret = false;
		for (SelectRecipe sr : selectedTagList) {
			if (id.equals(sr.getRecipeid())) {
				ret = true;
				break;
			}
		}
		return ret;

	}
}
