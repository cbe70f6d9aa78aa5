/*
 * Builds a right-side sliding menu attached to the activity and shows a grid of a catalog's
 * sub-items in it. Tapping an item's image toggles its selected flag and check icon. The parent
 * catalog is then marked selected if any sub-item is selected, and the parent list is refreshed.
 * initSlidingMenu must run before setupSubList, because it creates the header view and grid
 * adapter. setupSubList supplies the catalog and parent adapter that the click handler later uses.
 */
package com.norvatec.nutrition.view;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.vo.CatalogSub;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.util.ViewUtil;

/**
 * 选择菜谱 侧滑菜单GridView
 */
public class CatalogSlideMenuView implements View.OnClickListener {

    private final Activity activity;
    SlidingMenu menu;

    GridView gridView;
    BeanAdapter<CatalogSub> subBeanAdapter;

    TextView headText;

    public CatalogSlideMenuView(Activity activity) {
        this.activity = activity;
    }

    public SlidingMenu initSlidingMenu() {
        menu = new SlidingMenu(activity);
        menu.setMode(SlidingMenu.RIGHT);// 设置右边侧滑菜单
        // With TOUCHMODE_NONE, swiping over the content does not open the menu, so it has to be
        // opened from code.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setShadowWidthRes(R.dimen.common_dp_15);// 设置阴影图片的宽度
        menu.setBehindOffsetRes(R.dimen.common_dp_50);
        // The width comes from a string resource parsed as an integer, so a non-numeric value
        // throws NumberFormatException here.
        String widthstr = activity.getResources().getString(
                R.string.SlideMenuBehindWidth);
        int width = Integer.parseInt(widthstr);
        menu.setBehindWidth(width);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        // The menu layout must be set before initView, whose findViewById lookups search this
        // layout.
        menu.setMenu(R.layout.activity_template_catalog_sub);// 设置menu的布局文件

        initView();
        return menu;
    }


    private void initView() {
        gridView = (GridView) menu.findViewById(R.id.catalog_sub_select_gv);

        headText = (TextView) menu.findViewById(R.id.catalog_head_tv);

        subBeanAdapter = new BeanAdapter<CatalogSub>(activity,
                R.layout.adapter_catalog_item) {
            @Override
            public void bindView(View v, int position, CatalogSub subCatalog) {
                // The image address is API.ROOT with the item's relative image path appended.
                ViewUtil.bindView(v.findViewById(R.id.catalog_image_iv), API.ROOT
                        + subCatalog.getImagepath());
                ViewUtil.bindView(v.findViewById(R.id.catalog_name_tv), subCatalog.getName());

                // Both branches set visibility, so the check icon always matches this item's flag
                // whatever the view showed before.
                if (subCatalog.isSelect()) {
                    v.findViewById(R.id.catalog_select_iv).setVisibility(
                            View.VISIBLE);
                } else {
                    v.findViewById(R.id.catalog_select_iv).setVisibility(
                            View.GONE);
                }
            }
        };

        // Only taps on the item image toggle selection.
        subBeanAdapter.setOnInViewClickListener(R.id.catalog_image_iv,
                new BeanAdapter.InViewClickListener() {
                    @Override
                    public void OnClickListener(View parentV, View v,
                                                Integer position, Object item) {
                        CatalogSub subcatalog = (CatalogSub) item;
                        // The icon is changed on the tapped row directly, so the sub grid itself
                        // is not re-notified.
                        if (subcatalog.isSelect()) {
                            parentV.findViewById(R.id.catalog_select_iv)
                                    .setVisibility(View.GONE);
                            subcatalog.setSelect(false);
                        } else {
                            parentV.findViewById(R.id.catalog_select_iv)
                                    .setVisibility(View.VISIBLE);
                            subcatalog.setSelect(true);
                        }

                        // 父分类在任一子分类被选中时标记为选中
                        catalog.setSelect(false);
                        // For example, sub flags [false, true, false] make the parent true; all
                        // false or an empty list leave it false.
                        for (CatalogSub subCatalog : catalog.getSubList()) {
                            if (subCatalog.isSelect()) {
                                catalog.setSelect(true);
                                break;
                            }
                        }

                        // The parent list is redrawn so its own selection marker reflects the
                        // recomputed parent flag.
                        parentAdapter.notifyDataSetChanged();
                    }
                });

        gridView.setAdapter(subBeanAdapter);
    }

    /**
     * Set by setupSubList and null until then.
     */
    BeanAdapter<Catalog> parentAdapter;
    Catalog catalog;

    /**
     * Replaces the grid contents with this catalog's sub-list and remembers both arguments for the
     * click handler.
     */
    public void setupSubList(Catalog catalog,
                             BeanAdapter<Catalog> parentAdapter) {
        this.parentAdapter = parentAdapter;
        this.catalog = catalog;
        headText.setText(catalog.getName1());
        subBeanAdapter.clear();
        subBeanAdapter.addAll(catalog.getSubList());
        subBeanAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

}
