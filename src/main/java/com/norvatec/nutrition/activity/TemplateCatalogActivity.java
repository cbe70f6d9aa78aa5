/*
 * Lets the user pick catalog entries fetched from the server for one type and stores the picks as
 * a new custom template row in the local database. onCreate reads the injected extras and builds
 * the side drawer only for the "成品" type, and initViews wires the grid adapter, then requests the
 * list. Grid taps and the drawer both work on the select flags of the same Catalog objects held in
 * catalogList. toSave reads those flags back, joins the chosen values into comma-terminated
 * strings and saves them under the next free custom template id.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.bo.CatalogBO;
import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CatalogSlideMenuView;
import com.norvatec.nutrition.vo.CatalogSub;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Date;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

public class TemplateCatalogActivity extends BaseActivity{

    /**
     * Both extras come from the launching intent: type is sent as the request parameter and picks
     * the selection mode, while fastTime is only copied onto the saved record.
     */
    @InjectExtra(name = "fastTime")
    public String fastTime;
    @InjectExtra(name = "type")
    public String type;

    @InjectView(id = R.id.layoutWithBackBtnTitleTv)
    TextView title;
    @InjectView(click = "toBack", id = R.id.layoutWithBackBtnBackIv)
    View back_btn;

    @InjectView(id = R.id.catalog_select_gv)
    GridView catalog_select_gv;

    @InjectView(click = "toSave", id = R.id.catalog_bottom)
    View catalog_bottom;

    /**
     * Stays null until the first response is parsed in doInBackground, which is why toSave checks
     * for null before looping.
     */
    List<Catalog> catalogList;

    BeanAdapter<Catalog> catalogAdapter;

    //滑动菜单
    SlidingMenu side_drawer;
    /**
     * Created only when type is "成品", and used only in the click branch guarded by the same test,
     * so both checks must change together.
     */
    CatalogSlideMenuView drawer;

    @Inject
    DhDB db;
    @Inject
    IDialog dialoger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_catalog);
        overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
        title.setText("自定义方案");

        if ("成品".equals(type)) {
            drawer = new CatalogSlideMenuView(this);
            side_drawer = drawer.initSlidingMenu();
        }
        initViews();
    }

    public void initViews() {
        // Checkmark visibility is set from isSelect on every bind, so a recycled grid cell never
        // shows the previous item's state.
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
        // In "成品" mode a tap does not toggle the item; it hands the item and adapter to the
        // drawer, which handles sub-item selection, and opens or closes the drawer. Otherwise the
        // flag is flipped and the checkmark updated in place, with no adapter refresh.
        catalogAdapter.setOnInViewClickListener(R.id.catalog_image_iv, new BeanAdapter.InViewClickListener() {
            @Override
            public void OnClickListener(View itemV, View v, Integer po, Object vo) {
                Catalog catalog = (Catalog) vo;
                if ("成品".equals(type)) {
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
        net.addParam("type", type);
        net.doGet(new NetTask(this) {
            @Override
            public void onErray(Response rsp) {
                super.onErray(rsp);
            }

            @Override
            public void doInBackground(Response rsp) {
                super.doInBackground(rsp);
                // Parsing happens off the UI thread; the result goes into the field, and transfer
                // code 100 hands control to doInUI on the UI thread.
                catalogList = rsp.listFromData(Catalog.class);
                transfer(rsp, 100);
            }

            @Override
            public void doInUI(Response rsp, Integer transfer) {
                switch (transfer) {
                    case 100:
                        // Clearing before addAll means a repeated delivery replaces the rows
                        // instead of duplicating them.
                        catalogAdapter.clear();
                        catalogAdapter.addAll(catalogList);
                        catalogAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Each selected item appends to all three parallel strings in list order, so positions line
     * up; for example, selected items with codes A and C give code1 "A,C,". For "成品", sub-items
     * count only under a selected parent, and imagepath2 gets the parent's path once per selected
     * sub-item.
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
                    if ("成品".equals(type)) {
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
        // An empty code1 means nothing was selected or the list never loaded, so only the reminder
        // toast is shown.
        if(!StringUtils.isEmpty(code1)){
            // The new id is one past the largest stored id, e.g. a stored maximum of 4 gives 5.
            int customtmpid = CatalogBO.getMaxCatalogTmpId(db) + 1;
            Catalog catalog = new Catalog();
            catalog.setCustomtmpid(customtmpid);
            catalog.name = "未输入";
            catalog.setType(type);
            catalog.setFasttime(fastTime);
            catalog.setCreatetime(DateUtils.formatDate(new Date()));
            catalog.setCode1(code1);
            catalog.setName1(name1);
            catalog.setImagepath1(imagepath1);

            // For other types the second-level fields are left as a fresh Catalog has them.
            if ("成品".equals(type)) {
                catalog.setCode2(code2);
                catalog.setName2(name2);
                catalog.setImagepath2(imagepath2);
            }
            db.save(catalog);
            dialoger.showToastShort(this.getActivity(), "方案保存成功！");
            finish();
        }else{
            dialoger.showToastShort(this.getActivity(), "亲！还么有选择哦！");
        }
    }

    /**
     * Gives the toast calls in toSave this activity as their context.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Bound to the back icon through the click attribute of its InjectView annotation.
     */
    public void toBack(View v) {
        finish();
    }

}
