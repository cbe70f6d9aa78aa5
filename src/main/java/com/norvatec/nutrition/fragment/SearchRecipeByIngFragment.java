/*
 * Searches recipes by chosen ingredients. Tapping a popular ingredient image adds it through
 * setupTags, which keeps tagList and seledListAdapter in step and refuses duplicate ids;
 * toClearEvent empties both lists. toSearch joins the selected ids, loads matching recipes into
 * the result grid and hides the upper panel. Each result either toggles its membership in the host
 * AddRecipeActivity's selection or opens its detail screen. The click handlers toClearEvent,
 * toSearch, toAddEvent and toReturn are wired by name through the click attribute of @InjectView.
 */
package com.norvatec.nutrition.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.AddRecipeActivity;
import com.norvatec.nutrition.activity.RecipeFragmentsActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.GridviewInScrollview;
import com.norvatec.nutrition.view.MaterilasSlideMenuView;
import com.norvatec.nutrition.vo.MaterialsTag;
import com.norvatec.nutrition.vo.SelectRecipe;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.NetBeanAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class SearchRecipeByIngFragment extends Fragment {

	/**
	 * fragView is the view named in every inView attribute, so it must be inflated before
	 * InjectUtil.inject runs.
	 */
	private View fragView;

	private NetBeanAdapter search_recipe_result_adapter;

	@InjectView(click = "toClearEvent", id = R.id.srchIng_clearIV, inView = "fragView")
	private ImageView srchIng_clearIV;

	// 输入材料提示
	@InjectView(id = R.id.srchIng_noInpHntTV, inView = "fragView")
	private TextView srchIng_noInpHntTV;

	// 受欢迎的材料列表和标签列表
	@InjectView(id = R.id.srchIng_hotIngGV, inView = "fragView")
	private GridviewInScrollview srchIng_hotIngGV;
	NetJSONAdapter popular_matrials_grid_adapter;

	// 搜索按钮
	@InjectView(click = "toSearch", id = R.id.srchIng_srchBtn, inView = "fragView")
	private Button srchIng_srchBtn;

	// 结果列表
	@InjectView(id = R.id.srchIng_resultGV, inView = "fragView")
	private GridviewInScrollview srchIng_resultGV;
	
	// 增加材料按钮
	@InjectView(click = "toAddEvent", id = R.id.srchIng_addIBtn, inView = "fragView")
	private View srchIng_addIBtn;
	
	@InjectView(id = R.id.srchIng_contntGV, inView = "fragView")
	private GridviewInScrollview srchIng_contntGV;
	
	@InjectView(id = R.id.srchIng_upperRL, inView = "fragView")
	private RelativeLayout srchIng_upperRL;
	
	@InjectView(click = "toReturn", id = R.id.srchIng_returnIV, inView = "fragView")
	private ImageView srchIng_returnIV;
	
	/**
	 * This list mirrors the selected-ingredients adapter and is scanned by material id to detect
	 * duplicates.
	 */
	public List<MaterialsTag> tagList = new ArrayList<MaterialsTag>();
	
	// 滑动菜单
	private SlidingMenu slideMenu;
	
	private MaterilasSlideMenuView drawer;
	
	private BeanAdapter<MaterialsTag> seledListAdapter; //已经选择好的列表
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.activity_materials_nutrition, null);
		// Injection must happen before initViews, because initViews sets adapters on the injected
		// grids.
		InjectUtil.inject(this);
		
		initViews();
		
		return fragView;
	}
	
	/**
	 * 初始化受欢迎的材料列表或标签
	 */
	private void initPopularMatrialsView() {
		this.popular_matrials_grid_adapter = new NetJSONAdapter(API.URL_GET_POPULAR_MARTRIALS, getActivity(), R.layout.root_imageview) {
			@Override
			public void bindView(View view, int index, JSONObject jo) {
				// The adapter loads its rows from the popular-ingredients URL. Each row's
				// "imagepath" is prefixed with API.ROOT.
				ViewUtil.bindView(view.findViewById(R.id.root_imageView), API.ROOT + JSONUtil.getString(jo, "imagepath"), "default");
			}
		};
		
		this.popular_matrials_grid_adapter.setOnInViewClickListener(R.id.root_imageView, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {								
				JSONObject jo = (JSONObject) values ;
				
				// setupTags returns true only for an ingredient id that is already selected, so
				// only that case shows the toast.
				if (setupTags(JSONUtil.getString(jo, "materialsId"), JSONUtil.getString(jo, "name"))) {
					// 重复
					Toast.makeText(getActivity(), "食材已经添加过了", Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.popular_matrials_grid_adapter.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		this.popular_matrials_grid_adapter.refresh();
		
		this.srchIng_hotIngGV.setAdapter(this.popular_matrials_grid_adapter);
	}
	
	private void initViews() {
		// 初始化受欢迎的食材列表
		initPopularMatrialsView();

		// Each selected ingredient is shown in the grid as its material name.
		seledListAdapter = new BeanAdapter<MaterialsTag>(getParentActivity(), R.layout.root_textview) {

			@Override
			public void bindView(View view, int position, MaterialsTag tag) {
				ViewUtil.bindView(view, tag.getMaterialName().toString());
			}
			
		};
		
		srchIng_contntGV.setAdapter(seledListAdapter);
		
		// 侧滑菜单布局
		this.drawer = new MaterilasSlideMenuView(this);
		// The drawer receives this fragment, and toAddEvent opens and closes the sliding menu
		// returned here.
		this.slideMenu = this.drawer.initSlidingMenu();

		// refresh is not called on this adapter here, so results load only when toSearch runs.
		this.search_recipe_result_adapter = new NetBeanAdapter(SelectRecipe.class, API.URL_GET_RECIPE_BY_MATERILAS,
				getActivity(), R.layout.adapter_materials_recipe_item) {

			@Override
			public void bindView(View parentV, int index, Object values) {
				SelectRecipe recipe = (SelectRecipe) values;

				ViewUtil.bindView(parentV.findViewById(R.id.searchRes_picIV), API.RECIPEIMAGEPATH_BIG + recipe.getImagepath(), "default");
				ViewUtil.bindView(parentV.findViewById(R.id.searchRes_nameTV), recipe.getRecipename());
				ViewUtil.bindView(parentV.findViewById(R.id.searchRes_tagTV), recipe.getTagname());
				
				//判定选菜界面是否包含
				if(getActivity2().isContains(recipe.getRecipeid())){
					ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV), 
							SearchRecipeByIngFragment.this.getResources().getDrawable(R.drawable.image_close_64_grey));
				}else{
					ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV),
							getResources().getDrawable(R.drawable.image_add_48));
				}
			}

		};

		this.search_recipe_result_adapter.setOnInViewClickListener(R.id.searchRes_addIV, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {
				SelectRecipe recipe = (SelectRecipe) values;
				
				// Tapping the icon toggles the recipe in the host's selection and swaps the icon
				// to match the new state.
				if(!getActivity2().isContains(recipe.getRecipeid())){
					getActivity2().addRecipe(recipe);
					ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV), 
							SearchRecipeByIngFragment.this.getResources().getDrawable(R.drawable.image_close_64_grey));
				}else{
					getActivity2().removeRecipe(recipe.getRecipeid());
					ViewUtil.bindView(parentV.findViewById(R.id.searchRes_addIV),
							getResources().getDrawable(R.drawable.image_add_48));
				}
			}
		});
		this.search_recipe_result_adapter.setOnInViewClickListener(R.id.searchRes_containerRL, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {
				SelectRecipe recipe = (SelectRecipe) values;

				// 转到菜谱详情
				Intent it = new Intent();
				// The detail screen receives the recipe id under the extra key "recipeID".
				it.putExtra("recipeID", recipe.getRecipeid());
				it.setClass(getActivity(), RecipeFragmentsActivity.class);
				startActivity(it);
			}
		});
		
		this.search_recipe_result_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		this.srchIng_resultGV.setAdapter(this.search_recipe_result_adapter);
	}
	
	private FragmentActivity getParentActivity() {
		return getActivity();
	}

	// 创建标签并且设置
	// 如果重复就返回true
	public boolean setupTags(String materilId, String materilName) {
		boolean recu = false;
		// 隐藏信息提示
		this.srchIng_noInpHntTV.setVisibility(View.GONE);
		// 判断是否符合长度
		if (!StringUtils.isEmpty(materilId)) {
			for (int i = 0; i < tagList.size(); i++) {
				// The scan compares ids with equals. For example, with "12" already selected,
				// setupTags("12", "x") returns true and adds nothing.
				if (tagList.get(i).getMaterialId().equals(materilId)) {
					recu = true;
					break;
				}
			}
			// 判断是否重复
			if (!recu) {
				MaterialsTag tag = new MaterialsTag();
				tag.setMaterialId(materilId);
				tag.setMaterialName(materilName);
				// Both lists get the same tag together, so their sizes and order stay matched.
				tagList.add(tag);
				this.seledListAdapter.add(tag);
				this.seledListAdapter.notifyDataSetChanged();
				
			}
		}
		
		return recu;
	}
	/**
	 * 清空点击事件
	 * 
	 * @param v
	 */
	public void toClearEvent(View v) {
		// 显示信息提示
		this.srchIng_noInpHntTV.setVisibility(View.VISIBLE);
		// 全部删除
		if(seledListAdapter!=null && tagList!=null){
			tagList.clear();
			seledListAdapter.clear();
			
			this.seledListAdapter.notifyDataSetChanged();
		}
	}
	
	public void toAddEvent(View v) {
		// Each press toggles between the menu and the content.
		if (this.slideMenu.isMenuShowing()) {
			this.slideMenu.showContent();
		} else {
			this.slideMenu.showMenu();
		}
		
	}
	
	public void toReturn(View v) {
		// Shows the upper panel again after toSearch has hidden it.
		this.srchIng_upperRL.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 搜索事件
	 * 
	 * @param v
	 */
	public void toSearch(View v) {
		// Old results and parameters are cleared first, so ids from an earlier search are not
		// carried into the new request.
		this.search_recipe_result_adapter.clear();
		this.search_recipe_result_adapter.cleanParams();
		if(this.seledListAdapter.getCount()>=1){
			// 标签id传入
			String paraStr = "";
			for(int i=0;i<seledListAdapter.getCount();i++){
				MaterialsTag tag = seledListAdapter.getItem(i);
				// Every id is followed by a comma. For example, ids 3 and 7 produce "3,7,".
				paraStr += tag.getMaterialId() + ",";
			}
			this.search_recipe_result_adapter.addparam("materialIds", paraStr);
			
			this.search_recipe_result_adapter.refresh();
			
			// The upper panel is hidden only after a search request has been started.
			this.srchIng_upperRL.setVisibility(View.GONE);
		}else{
			// With nothing selected, no request is made and the result grid stays cleared.
			Toast.makeText(getParentActivity(), 
					"请先添加食材!", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * The cast only succeeds when the host is an AddRecipeActivity; the result-row binding and
	 * click handlers depend on it.
	 */
	private AddRecipeActivity getActivity2() {
		return (AddRecipeActivity)getActivity() ;
	}
}
