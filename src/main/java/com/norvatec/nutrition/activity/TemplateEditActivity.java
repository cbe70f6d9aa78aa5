/*
 * Edits an existing custom template that arrives as a serialized Catalog under the "catalog"
 * extra, reusing the create screen's layout. onCreate turns the stored comma-separated code lists
 * into lookup maps, and for "成品" it builds the side drawer. initViews fetches the catalog for the
 * stored type, and when the list arrives it marks every item and sub-item whose code is in those
 * maps before filling the grid. The user changes flags the same way as on the create screen, and
 * toSave rebuilds the strings from the current flags, overwrites them on the same transCatalog
 * object and updates it through db.update instead of saving a new row.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CatalogSlideMenuView;
import com.norvatec.nutrition.vo.CatalogSub;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

public class TemplateEditActivity extends BaseActivity {

    @InjectView(id = R.id.layoutWithBackBtnTitleTv)
    TextView title;
    @InjectView(click = "toBack", id = R.id.layoutWithBackBtnBackIv)
    View back_btn;

    @InjectView(id = R.id.catalog_select_gv)
    GridView catalog_select_gv;

    @InjectView(click = "toSave", id = R.id.catalog_bottom)
    View catalog_bottom;

    List<Catalog> catalogList;

    BeanAdapter<Catalog> catalogAdapter;

    //滑动菜单
    SlidingMenu side_drawer;
    CatalogSlideMenuView drawer;

    /**
     * Holds the template being edited; its type drives every mode check in this class, and it is
     * the object written back on save.
     */
    Catalog transCatalog;

    /**
     * Used as sets: key and value are the same code and only containsKey is read. Map1 holds
     * top-level codes, map2 holds sub-item codes.
     */
    Map<String,String> catalogMap1 = new HashMap<>();
    Map<String,String> catalogMap2 = new HashMap<>();

    @Inject
    DhDB db;
    @Inject
    IDialog dialoger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_catalog);
        overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
        title.setText("修改自定义方案");
        catalog_select_gv.setVerticalScrollBarEnabled(false);
        //初始化
        Bundle b = getIntent().getExtras();
        // The launching intent must carry a Catalog under "catalog"; without it, the getCode1 call
        // below fails.
        transCatalog = (Catalog)b.getSerializable("catalog");

        // Stored lists end with a comma, and String.split drops trailing empty strings, so "A,C,"
        // yields exactly A and C.
        String[] keyArray1 = transCatalog.getCode1().split(",");
        for(int i = 0;i<keyArray1.length;i++){
            catalogMap1.put(keyArray1[i], keyArray1[i]);
        }

        // code2 is parsed and the drawer built only for "成品", matching how toSave writes the
        // second-level fields.
        if ("成品".equals(transCatalog.getType())) {
            String[] keyArray2 = transCatalog.getCode2().split(",");
            for(int i = 0;i<keyArray2.length;i++){
                catalogMap2.put(keyArray2[i], keyArray2[i]);
            }

            drawer = new CatalogSlideMenuView(this);
            side_drawer = drawer.initSlidingMenu();
        }
        initViews();
    }

    public void initViews() {
        catalogAdapter = new BeanAdapter<Catalog>(this, R.layout.adapter_catalog_item) {
            @Override
            public void bindView(View itemV, int position, final Catalog catalog) {
                ViewUtil.bindView(itemV.findViewById(R.id.catalog_image_iv), API.ROOT + catalog.getImagepath1(), "default");
                ViewUtil.bindView(itemV.findViewById(R.id.catalog_name_tv), catalog.getName1());
                if (catalog.isSelect()) {
                    itemV.findViewById(R.id.catalog_select_iv).setVisibility(View.VISIBLE);
                } else {
                    itemV.findViewById(R.id.catalog_select_iv).setVisibility(View.GONE);
                }
            }
        };
        catalogAdapter.setOnInViewClickListener(R.id.catalog_image_iv, new BeanAdapter.InViewClickListener() {
            @Override
            public void OnClickListener(View itemV, View v, Integer po, Object vo) {
                Catalog catalog = (Catalog) vo;
                if ("成品".equals(transCatalog.getType())) {
                    drawer.setupSubList(catalog, catalogAdapter);
                    if (side_drawer.isMenuShowing()) {
                        side_drawer.showContent();
                    } else {
                        side_drawer.showMenu();
                    }
                } else if(catalog.isSelect()){
                    catalog.setSelect(false);
                    itemV.findViewById(R.id.catalog_select_iv).setVisibility(View.GONE);
                }else{
                    catalog.setSelect(true);
                    itemV.findViewById(R.id.catalog_select_iv).setVisibility(View.VISIBLE);
                }
            }
        });
        catalog_select_gv.setAdapter(catalogAdapter);

        DhNet net = new DhNet(API.URL_TEMPLATE_CATALOG);
        net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
        // The request type comes from the stored template, so the fetched list matches what was
        // saved.
        net.addParam("type", transCatalog.getType());
        net.doGet(new NetTask(this) {
            @Override
            public void onErray(Response rsp) {
                super.onErray(rsp);
            }

            @Override
            public void doInBackground(Response rsp) {
                super.doInBackground(rsp);
                catalogList = rsp.listFromData(Catalog.class);
                transfer(rsp, 100);
            }

            @Override
            public void doInUI(Response rsp, Integer transfer) {
                switch (transfer) {
                    case 100:
                        // Restores the saved selection, e.g. stored code1 "A," and code2 "A1,"
                        // mark item A and its sub-item A1. Sub-items are checked only under a
                        // matched parent, just as toSave only collects them there.
                        for (Catalog catalog : catalogList) {
                            if(catalogMap1.containsKey(catalog.getCode1())){
                                catalog.setSelect(true);
                                if ("成品".equals(transCatalog.getType())) {
                                    for (CatalogSub subCatalog : catalog.getSubList()) {
                                        if(catalogMap2.containsKey(subCatalog.getCode())){
                                            subCatalog.setSelect(true);
                                        }
                                    }
                                }
                            }
                        }
                        // Flags are set before the rows go into the adapter, so the first bind
                        // already shows the restored checkmarks.
                        catalogAdapter.clear();
                        catalogAdapter.addAll(catalogList);
                        catalogAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds all strings from the current flags rather than merging with the stored ones, so
     * clearing an item removes it from the template. Values are joined in list order with a
     * trailing comma, as on the create screen.
     */
    public void toSave(View v) {
        String code1 = "";
        String name1 = "";
        String imagepath1 = "";
        String code2 = "";
        String name2 = "";
        String imagepath2 = "";
        // 列表尚未加载时视为未选择
        if (catalogList != null) {
            for (Catalog catalog : catalogList) {
                if(catalog.isSelect()){
                    code1 = code1  + catalog.getCode1() + ",";
                    name1 = name1 + catalog.getName1() + ",";
                    imagepath1 = imagepath1 + catalog.getImagepath1() + ",";
                    if ("成品".equals(transCatalog.getType())) {
                        for (CatalogSub subCatalog : catalog.getSubList()) {
                            if(subCatalog.isSelect()){
                                code2 = code2 + subCatalog.getCode() + ",";
                                name2 = name2 + subCatalog.getName() + ",";
                                imagepath2 = imagepath2 +  catalog.getImagepath2() + ",";
                            }
                        }
                    }
                }
            }
        }
        // With nothing selected the template is left unchanged and only a reminder toast is shown.
        if(!StringUtils.isEmpty(code1)){
            // The creation time is reset to the moment of editing and the name to the placeholder;
            // customtmpid, type and fastTime stay as received.
            transCatalog.setCreatetime(DateUtils.formatDate(new Date()));
            transCatalog.name = "未输入";
            transCatalog.setCode1(code1);
            transCatalog.setName1(name1);
            transCatalog.setImagepath1(imagepath1);

            // For other types the second-level fields keep whatever the received object held.
            if ("成品".equals(transCatalog.getType())) {
                transCatalog.setCode2(code2);
                transCatalog.setName2(name2);
                transCatalog.setImagepath2(imagepath2);
            }
            // db.update is called with the same object that was passed in, so no new template id
            // is assigned.
            db.update(transCatalog);
            dialoger.showToastShort(this.getActivity(), "方案保存成功！");
            finish();
        }else{
            dialoger.showToastShort(this.getActivity(), "亲！还么有选择哦！");
        }
    }

    /**
     * Supplies this activity as the context for the toast calls in toSave.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Bound to the back icon through its InjectView click attribute; it leaves without writing any
     * changes.
     */
    public void toBack(View v) {
        finish();
    }

}
