/*
 * Shows one recipe's details on four swipeable tabs and lets the user save it to a local
 * collection. The recipe id arrives as an intent extra and is used to fetch the recipe JSON. Only
 * after that response are the fragments and pager built and the name shown. The favourite button
 * checks the local database for an existing row with the same group and recipe id before saving a
 * new one.
 */
package com.norvatec.nutrition.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.adapter.MyPagerAdapter;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.CollectionRecipe;
import com.norvatec.nutrition.fragment.RecipeIngredientFragment;
import com.norvatec.nutrition.fragment.RecipeIntroFragment;
import com.norvatec.nutrition.fragment.RecipeNutritionFragment;
import com.norvatec.nutrition.fragment.RecipeProcessFragment;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;

import java.util.ArrayList;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

/**
 * 菜谱详情
 *
 */
public class RecipeFragmentsActivity extends FragmentActivity {

    private ArrayList<Fragment> fragsList;
    /**
     * Holds the recipe data from the server; it is null until the getRecipe response arrives.
     */
    public JSONObject jo;
    @InjectView(id = R.id.recFrags_mPager)
    private CustomViewPager recFrags_mPager;
    
    private MyPagerAdapter mFAdapter;
    
    @InjectView(id = R.id.recFrags_tabStrip)
    private PagerSlidingTabStrip recFrags_tabStrip;
    
    /**
     * The titles' order must match the order of the fragments added in initViews.
     */
    private static final String[] mTabs = new String[] {"菜肴简介", "原料", "制作过程", "营养成分"};
    
    @InjectExtra(name = "recipeID")
    public String recipeid;

    @InjectView(id = R.id.recFrags_nameTV)
    private TextView recFrags_nameTV;
    
    /**
     * The click attribute binds this view to toCollection by method name.
     */
    @InjectView(click="toCollection",id = R.id.recFrags_collectTV)
    private TextView recFrags_collectTV;
	@Inject
	DhDB db;
	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_fragments);
        
        overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
        // This class extends FragmentActivity instead of BaseActivity, so injection is called by
        // hand, and after setContentView so the annotated views can be found.
        InjectUtil.inject(this);
        getRecipe();
    }

    /**
     * Called only from the network callback because it reads jo for the recipe name.
     */
    private void initViews() {
        fragsList = new ArrayList<Fragment>();
        fragsList.add(new RecipeIntroFragment());
        fragsList.add(new RecipeIngredientFragment());
        fragsList.add(new RecipeProcessFragment());
        fragsList.add(new RecipeNutritionFragment());
        mFAdapter = new MyPagerAdapter(getSupportFragmentManager(), mTabs,  
                fragsList);
        
        recFrags_mPager.setAdapter(mFAdapter);
        
        recFrags_tabStrip.setViewPager(recFrags_mPager);
        
        ViewUtil.bindView(recFrags_nameTV,  JSONUtil.getString(jo, "recipename"));

        // With four pages, a limit of 4 keeps every fragment alive instead of recreating it when
        // swiped away.
        recFrags_mPager.setOffscreenPageLimit(4);
        
    }
    
    /**
	 * 获得菜谱
	 */
	private void getRecipe() {
		DhNet net=new DhNet(API.URL_GETTEMPLATE_ALL);
		// Cached data may be served and then refreshed; each delivery calls doInUI and so rebuilds
		// the fragments.
		net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		net.addParam("recipeid", recipeid);
		net.doGetInDialog(new NetTask(this) {
			public void doInUI(Response response, Integer transfer) {
				jo=response.jSONFromData();
				initViews();
			}
		});
	}
	
	public void toCollection(View view) {
		// A recipe is stored once per group: the pair of perference.groupId and recipeid
		// identifies it.
		CollectionRecipe  searchCollection = db.queryFrist(CollectionRecipe.class, ":groupId = ? and :recipeId = ? ", perference.groupId, recipeid);
		if (searchCollection!=null) {
			// The name shown in the toast comes from the loaded recipe JSON.
			dialoger.showToastShort(this, JSONUtil.getString(jo, "recipename")+"已经收藏！");
		}else {
			CollectionRecipe collection=new CollectionRecipe();
			collection.setGroupId(perference.groupId);
			collection.setRecipeId(recipeid);
			collection.setRecipeName(JSONUtil.getString(jo, "recipename"));
			// The name and image are copied from jo, so the saved row can be listed without
			// fetching the recipe again.
			collection.setRecipeImage(JSONUtil.getString(jo, "image"));
			db.save(collection);
			dialoger.showToastShort(this, JSONUtil.getString(jo, "recipename")+"收藏成功！");
		}
	}
}
