/*
 * Lets the user pick recipes from three tabs (search, collection and history) and returns the
 * picks to the caller. The fragments record picks through this activity's add, remove and contains
 * methods, which all share the selectRecipes map keyed by recipe id. When the user taps the
 * complete icon, the selection is packed into a list and returned with result code 50. If nothing
 * is selected, the user gets a toast and the activity stays open.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.RecipeSelectCollectionFragment;
import com.norvatec.nutrition.fragment.RecipeSelectHistoryFragment;
import com.norvatec.nutrition.fragment.RecipeSelectSearchFragment;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;
import com.norvatec.nutrition.vo.SelectRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;

/**
 * 选择菜谱 activity
 */
public class RecipeSelectActivity extends FragmentActivity implements IRecipeSelect {
	
	private ArrayList<Fragment> fragsList;
	private MyPagerAdapter mFAdapter;
	/**
	 * The title order must match the order of the fragments added in initViews, since the adapter
	 * takes the count from this array.
	 */
	private String[] mTabs = new String[] { "智能查找", "收藏夹", "配餐历史" };
	

    @InjectView(id = R.id.layoutBackBtnOprightTitleTv)
    TextView title;
    
    @InjectView(id = R.id.recipe_select_tabStrip)
	PagerSlidingTabStrip recipe_select_tabStrip;
    @InjectView(id = R.id.recipe_select_mPager)
	CustomViewPager recipe_select_mPager;
    
	@InjectView(id = R.id.layoutBackBtnBackgroundIv)
	View back;
	@InjectView(click="toComplete",id = R.id.layoutOprightIv)
	ImageView complete;
	
	/**
	 * Keyed by recipe id, so selecting the same recipe twice keeps only the latest SelectRecipe.
	 */
	public Map<String, SelectRecipe> selectRecipes = new HashMap<String, SelectRecipe>();
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_select);
		
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		
		// Injection is done by hand after setContentView; complete and title are used right after
		// it and must already be bound.
		InjectUtil.inject(this);
		complete.setBackgroundResource(R.drawable.whichuser_iselected);
		title.setText("菜谱查询");
		initViews();
	}

	public FragmentActivity getActivity() {
		return this;
	}
	
	private void initViews() {
		fragsList = new ArrayList<Fragment>();
		// A limit of 3 covers all three tabs, so no fragment is destroyed when the user swipes.
		recipe_select_mPager.setOffscreenPageLimit(3);
		fragsList.add(new RecipeSelectSearchFragment());
		fragsList.add(new RecipeSelectCollectionFragment());
		fragsList.add(new RecipeSelectHistoryFragment());
		
		mFAdapter = new MyPagerAdapter(getSupportFragmentManager(), mTabs,
				fragsList);

		recipe_select_mPager.setAdapter(mFAdapter);

		recipe_select_tabStrip.setViewPager(recipe_select_mPager);
	}

	/**
	 * Always returns true; an existing entry with the same id is replaced.
	 */
	public boolean addRecipe(SelectRecipe recipe) {
		selectRecipes.put(recipe.getRecipeid(), recipe);
		return true;
	}
	
	/**
	 * A null argument is ignored, and the method still returns true.
	 */
	public boolean removeRecipe(SelectRecipe recipe) {
		// entries are keyed by recipe id
		if (recipe != null) {
			selectRecipes.remove(recipe.getRecipeid());
		}
		return true;
	}
	
	public void removeRecipe(String id) {
		selectRecipes.remove(id);
	}

	public boolean isContains(String id) {
		return selectRecipes.containsKey(id);
	}

	/**
	 * Bound by name through the click attribute on complete.
	 */
	public void toComplete(){
		if (selectRecipes.size()>0) {
			List<SelectRecipe>  selectRecipeList=new ArrayList<SelectRecipe>();
			// The list follows HashMap iteration order, not the order in which recipes were
			// picked.
			for (String recipeId:selectRecipes.keySet()) {
				selectRecipeList.add(selectRecipes.get(recipeId));
			}
			Intent data = new Intent();
			// Cast to Serializable so the list can travel as a single intent extra.
			data.putExtra("select_recipe_list", (Serializable)selectRecipeList);
			// The caller must check for result code 50 to read select_recipe_list.
			getActivity().setResult(50, data);
			getActivity().finish();
		}else {
			this.dialoger.showToastShort(this, "亲！还没有选择菜肴哦");
		}
	}

	/**
	 * An inner adapter that returns the fragments it is given; the imported framework adapter is
	 * not used here.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] titlesArray;
		private ArrayList<Fragment> fragsList;

		public MyPagerAdapter(FragmentManager fm, String[] titlesArray,
				ArrayList<Fragment> fragsList) {
			super(fm);
			this.titlesArray = titlesArray;
			this.fragsList = fragsList;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titlesArray[position];
		}

		@Override
		public int getCount() {
			// The count comes from titlesArray, so fragsList must have at least as many entries or
			// getItem goes out of bounds.
			return titlesArray.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragsList.get(position);
		}

	}

}
