/*
 * Shows one meal package, identified by the packageId extra. It has a one-page fragment pager and
 * an auto-scrolling carousel of the package's recipe images, which getPackage fetches from the
 * server. The fetched recipe array in jsonArray is the shared state. The callback sets it, and
 * toCollection (save the package to the local database) and toNutrition (open EvaluateActivity
 * with the package's recipes) read it. Until a non-empty array has arrived, those two buttons do
 * nothing.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.adapter.AutoScrollViewPagerAdapter;
import com.norvatec.nutrition.adapter.RecipeViewpagerAdapter;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.CollectionPackage;
import com.norvatec.nutrition.fragment.PackageContentsFragment;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.vo.SelectRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 套餐
 * 
 */
public class PackageFragmentsActivity extends FragmentActivity {

	/**
	 * Holds a single PackageContentsFragment, so the pager has one page at index 0.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	@InjectView(id = R.id.package_fragment_viewpager)
	private ViewPager viewpager;
	@InjectExtra(name = "packageId")
	public String packageId;
	/**
	 * Null until the first response and overwritten by every later one.
	 */
	JSONArray jsonArray;
	public JSONObject jo;
	@Inject
	IDialog dialoger;
	@Inject
	EventBus bus;
	@Inject
	NutritionPerference perference;
	@Inject
	DhDB db;
	@InjectView(click = "toTabChange", id = R.id.package_body_ll)
	View package_body_ll;
	@InjectView(click = "toCollection", id = R.id.package_collection)
	View package_collection;
	@InjectView(click = "toNutrition", id = R.id.package_nutrition_ll)
	View package_nutrition_ll;
	@InjectView(id = R.id.package_body_tv)
	TextView package_body_tv;
	/**
	 * 返回按钮
	 */
	@InjectView(click = "toBack", id = R.id.layoutWithBackBtnBackIv)
	View layoutWithBackBtnBackIv;
	/**
	 * logo标题控件
	 */
	@InjectView(id = R.id.layoutWithBackBtnTitleTv)
	TextView title;
	@InjectView(id = R.id.fragMP_idctorLL)
	private LinearLayout fragMP_idctorLL;
	/**
	 * 自定义ViewPager广告轮播控件
	 */
	@InjectView(id = R.id.package_recipeImage_paper)
	private CustomViewPager adsViewPager;
	/**
	 * 轮播图所需参数
	 */
	List<String> bitmaps = new ArrayList<String>();
	/**
	 * A new adapter is built for every non-empty response and replaces the previous one on
	 * adsViewPager.
	 */
	AutoScrollViewPagerAdapter autoScrollViewPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_fragments);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		// Injection runs after setContentView so the view ids resolve, and before title and
		// viewpager are used in the lines below.
		InjectUtil.inject(this);
		title.setText("套餐");
		fragmentList.add(new PackageContentsFragment());
		viewpager.setAdapter(new RecipeViewpagerAdapter(getActivity()
				.getSupportFragmentManager(), fragmentList));
		viewpager.setOnPageChangeListener(pageChangListener);
		getPackage();
	}

	/**
	 * 获取该套餐的所有菜谱信息
	 */
	private void getPackage() {
		DhNet net = new DhNet(API.URL_GET_PACKAGE_RECIPE_LIST_BY_ID);
		net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		// The request is keyed only by packageId.
		net.addParam("packageId", packageId);
		net.doGetInDialog(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// The array is kept for toCollection and toNutrition. Until a non-empty response
				// arrives, both do nothing. A cached reply comes before the server's, so each one
				// replaces the pictures and dots of the one before.
				jsonArray = response.jSONArrayFromData();
				// jsonArray is assigned before this check, so an empty reply leaves the old
				// carousel on screen while the collect and evaluate buttons stop working.
				if (jsonArray != null && jsonArray.length() > 0) {
					bitmaps.clear();
					fragMP_idctorLL.removeAllViews();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = JSONUtil.getJSONObjectAt(
								jsonArray, i);
						// Each recipe adds one URL, so a package with three recipes yields three
						// carousel images.
						bitmaps.add(API.RECIPEIMAGEPATH_BIG
								+ JSONUtil.getString(jsonObj, "imagepath"));
					}
					autoScrollViewPagerAdapter = new AutoScrollViewPagerAdapter(
							PackageFragmentsActivity.this.getActivity(),
							PackageFragmentsActivity.this.adsViewPager,
							bitmaps, fragMP_idctorLL);
					autoScrollViewPagerAdapter.setDuration(500);
					autoScrollViewPagerAdapter.setSpeed(3000);
					adsViewPager.setAdapter(autoScrollViewPagerAdapter);
					adsViewPager.setCurrentItem(1);
					autoScrollViewPagerAdapter.onResume();
				}

			}
		});

	}

	/**
	 * 标题切换
	 * 
	 * @param view
	 */
	public void toTabChange(View view) {
		// Both the package_body_ll case and the default give 0, so every call shows the first
		// page.
		int selectIndex = 0;
		switch (view.getId()) {
		case R.id.package_body_ll:
			selectIndex = 0;
			break;
		default:
			break;
		}
		viewpager.setCurrentItem(selectIndex);
	}

	/**
	 * 收藏套餐
	 * 
	 * @param view
	 */
	public void toCollection(View view) {
		// Checks for an existing collection with the same groupId and packageId so one package is
		// not saved twice for a group.
		CollectionPackage searchCollection = db.queryFrist(
				CollectionPackage.class, ":groupId = ? and :packageId = ? ",
				perference.groupId, packageId);
		if (searchCollection != null) {
			dialoger.showToastShort(this, "该套餐已经收藏！");
		} else {
			// With no loaded recipes nothing is saved and no toast is shown.
			if (jsonArray != null && jsonArray.length() > 0) {
				String recipeId = "";
				String recipeNames = "";
				String recipeImages = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = JSONUtil.getJSONObjectAt(jsonArray, i);
					// The first entry gets no leading comma. For recipe ids 12 and 15 the result
					// is "12,15", and names and images are joined the same way at matching
					// positions.
					if (i == 0) {
						recipeId = recipeId + JSONUtil.getString(jsonObj, "recipeId");
						recipeNames = recipeNames + JSONUtil.getString(jsonObj, "recipeName");
						recipeImages = recipeImages + JSONUtil.getString(jsonObj, "imagepath");
					} else {
						recipeId = recipeId + "," + JSONUtil.getString(jsonObj, "recipeId");
						recipeNames = recipeNames + "," + JSONUtil.getString(jsonObj, "recipeName");
						recipeImages = recipeImages + "," + JSONUtil.getString(jsonObj, "imagepath");
					}
				}
				CollectionPackage collection = new CollectionPackage();
				collection.setGroupId(perference.groupId);
				collection.setPackageId(packageId);
				collection.setRecipeId(recipeId);
				collection.setRecipeName(recipeNames);
				collection.setRecipeImage(recipeImages);
				// Saved only after the duplicate check has found no match.
				db.save(collection);
				dialoger.showToastShort(this, "收藏成功！");
			}
		}
	}

	/**
	 * 对该套餐进行营养评估
	 * 
	 * @param view
	 */
	public void toNutrition(View view) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<SelectRecipe> selectRecipes = new ArrayList<SelectRecipe>();
			// One SelectRecipe is built per array element, holding only the recipe's id and name.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = JSONUtil.getJSONObjectAt(jsonArray, i);
				String recipeId = JSONUtil.getString(jsonObj, "recipeId");
				String recipeNames = JSONUtil.getString(jsonObj, "recipeName");
				SelectRecipe selectRecipe = new SelectRecipe();
				selectRecipe.setRecipeid(recipeId);
				selectRecipe.setRecipename(recipeNames);
				selectRecipes.add(selectRecipe);
			}
			if (selectRecipes.size() > 0) {
				Intent intent = new Intent(getActivity(),
						EvaluateActivity.class);
				// The list is passed as a Serializable extra, so SelectRecipe instances must be
				// serializable when the intent is delivered.
				intent.putExtra("recipeList", (Serializable) selectRecipes);
				startActivity(intent);
			}
		}
	}

	// 返回
	public void toBack(View view) {
		finish();
	}

	// 获取Activity
	private PackageFragmentsActivity getActivity() {
		return this;
	}

	/**
	 * Selecting page 0 calls toTabChange, which sets the pager back to item 0, the page already
	 * shown.
	 */
	ViewPager.OnPageChangeListener pageChangListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				toTabChange(package_body_ll);
				break;
			default:
				break;
			}
		}
	};
}
