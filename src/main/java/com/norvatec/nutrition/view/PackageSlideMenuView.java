/*
 * Builds a right-side sliding menu on the given activity that shows a category grid. The caller
 * supplies and owns the grid adapter, including its data and loading. initSlidingMenu creates and
 * configures the menu, inflates its layout, looks up the grid and header views and binds the
 * adapter, then returns the menu.
 */
package com.norvatec.nutrition.view;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import net.norvatec.fw.adapter.NetJSONAdapter;

public class PackageSlideMenuView implements View.OnClickListener {

	SlidingMenu menu;
	private final Activity activity;
	NetJSONAdapter category_grid_adapter;
    GridView gridView;
    TextView headText;

	public PackageSlideMenuView(Activity activity, NetJSONAdapter category_grid_adapter) {
		this.activity = activity;
		this.category_grid_adapter = category_grid_adapter;
	}
	public SlidingMenu initSlidingMenu() {
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.common_dp_15);
		menu.setBehindOffsetRes(R.dimen.common_dp_50);
		String widthstr = activity.getResources().getString(R.string.SlideMenuBehindWidth);
		// The string resource must hold a plain integer pixel count, otherwise
		// NumberFormatException is thrown before the menu is attached.
		int width = Integer.parseInt(widthstr);
		menu.setBehindWidth(width);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.activity_template_catalog_sub);
		//菜单里的内容
		gridView = (GridView) menu.findViewById(R.id.catalog_sub_select_gv);
		headText = (TextView) menu.findViewById(R.id.catalog_head_tv);
		gridView.setAdapter(category_grid_adapter);
        // Notifying right after binding makes the grid show data the adapter already holds at this
        // point.
        category_grid_adapter.notifyDataSetChanged();
		return menu;
	}

	@Override
	public void onClick(View v) {
	}

}
