/*
 * Shows recipe categories in two grids: a top grid of parent categories loaded from the
 * recipe-type endpoint, and a sub grid whose rows are fetched by parent id. When the top list
 * loads successfully, the first item's id fills the sub grid, and tapping a top item reloads the
 * sub grid for that item. Tapping a sub item, or searching with a non-empty keyword, opens
 * SearchAmongActivity with the text as "tags". The sub adapter must exist before initView runs,
 * because the top adapter's callbacks write to it.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.util.StringUtils;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class RecipeTypeActivity extends BaseActivity {
    @Inject
    IDialog dialoger;
    /**
     * Returns the activity itself, so anonymous listeners, where this means the listener, can pass
     * it as an Intent context.
     */
    public Activity getActivity() {
    	return this;
    }
    @InjectView(id = R.id.category_grid)
    GridView category_grid;
    @InjectView(id = R.id.category_sub_grid)
    GridView category_sub_grid;
    NetJSONAdapter category_grid_adapter;
    NetJSONAdapter category_sub_grid_adapter;
	
    String initRecipeId = "";

    @InjectView(id = R.id.search_inputbox_et)
    EditText mSearchView;
    
    @InjectView(click="toSearch",id = R.id.search_btn)
    View search_box_search_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_type);
        overridePendingTransition(R.anim.slide_left_in,android.R.anim.slide_out_right);
        // initCatalogSub runs first because initView starts the top load at once, and its
        // callbacks use category_sub_grid_adapter, which would otherwise still be null.
        initCatalogSub();
        initView();
        category_grid.setVerticalScrollBarEnabled(false);
        category_sub_grid.setVerticalScrollBarEnabled(false);
    }
    
   

    
    private void initView(){
    	category_grid_adapter = new NetJSONAdapter(API.URL_GET_RECIPE_TYPE, this, R.layout.adapter_recipe_type_item) {
			
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.type_image), API.ROOT+JSONUtil.getString(joo, "imagepath"), "default");
				ViewUtil.bindView(itemV.findViewById(R.id.type_tv), JSONUtil.getString(joo, "name"));
			}
		};
		category_grid_adapter.setOnInViewClickListener(R.id.image_layout, new BeanAdapter.InViewClickListener() {
			
			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				JSONObject joo = (JSONObject) jo;
				// Clearing rows and parameters before adding parentid hides the old subcategories
				// and leaves exactly one parentid in the request; switching from id 3 to id 7
				// sends only parentid=7.
				category_sub_grid_adapter.clear();
				category_sub_grid_adapter.cleanParams();
				category_sub_grid_adapter.addparam("parentid", JSONUtil.getString(joo, "id"));
				category_sub_grid_adapter.refresh();
			}
		});
		category_grid_adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			
			@Override
			public void callBack(Response response) {
				// Selects the first category automatically, but only when the request succeeded
				// and returned at least one row, since getItem(0) needs a row.
				if(response.isSuccess() && category_grid_adapter.getCount()>0){
					JSONObject joo = (JSONObject) category_grid_adapter.getItem(0);
					category_sub_grid_adapter.clear();
					category_sub_grid_adapter.cleanParams();
					category_sub_grid_adapter.addparam("parentid", JSONUtil.getString(joo, "id"));
					category_sub_grid_adapter.refresh();
				}
			}
		});
		category_grid_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		category_grid_adapter.refresh();
		category_grid.setAdapter(category_grid_adapter);
    }
    

    private void initCatalogSub(){
    	category_sub_grid_adapter = new NetJSONAdapter(API.URL_GET_RECIPE_SUB_TYPE, this, R.layout.adapter_recipe_sub_type_item) {
			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.sub_catalog_item_tv), JSONUtil.getString(joo, "name"));
			}
		};
		category_sub_grid_adapter.setOnInViewClickListener(R.id.sub_catalog_item_ll, new BeanAdapter.InViewClickListener() {
			
			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				JSONObject joo = (JSONObject) jo;
				Intent intent = new Intent(getActivity(), SearchAmongActivity.class);
				intent.putExtra("tags", JSONUtil.getString(joo, "name"));
				startActivity(intent);
			}
		});
		// The sub grid never loads on its own and is refreshed only with a parentid from the top
		// grid, so its first-load progress display is turned off.
		category_sub_grid_adapter.showProgressOnFrist(false);
		category_sub_grid.setAdapter(category_sub_grid_adapter);
    }

    public void toSearch(View view){
		
    	// Bound to the search button through its click attribute; an empty keyword only shows a
    	// toast, and only this launch adds type "search", unlike a subcategory tap, which sends
    	// tags alone.
    	if(StringUtils. isEmpty(mSearchView.getText().toString())){
    		dialoger.showToastShort(this, "请输入要搜索的关键字");
		}else{
			Intent intent = new Intent(getActivity(), SearchAmongActivity.class);
			intent.putExtra("tags", mSearchView.getText().toString());
			intent.putExtra("type", "search");
			startActivity(intent);
		}
	}
    


}
