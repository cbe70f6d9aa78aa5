/*
 * Shows the user's own meal schemes, stored locally as catalogs that match the fast time and type
 * extras, one scheme at a time in a grid, and returns the chosen one to the calling activity.
 * onCreateView inflates the layout, injects fields, builds the grid adapter and loads scheme 0
 * through getCostumizedData. The previous and next buttons move currentSchemeIdx around the list
 * with wraparound and redraw the grid. The count button hands back the current catalog.
 * catalogList, allSchemeAmount and currentSchemeIdx are shared by all three paths.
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
import android.widget.GridView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.entity.Template;
import com.norvatec.nutrition.vo.TemplateItem;

import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

/**
 * 模板选择界面自定义Fragment
 */
public class TemplateSelectCustomFragment extends Fragment {

	@Inject
	DhDB db;

	@InjectExtra(name = "fastTime")
	String fastTime;

	@Inject
	IDialog dialoger;

	/** 模板方案gridview */
	@InjectView(id = R.id.templateGridView, inView = "fragmentView")
	GridView templateGridView;

	/** 下一套方案Btn */
	@InjectView(id = R.id.templateSelectNextBtn, inView = "fragmentView", click = "toClickDirection")
	Button templateSelectNextBtn;

	/** 上一套方案Btn */
	@InjectView(id = R.id.templateSelectPreviousBtn, inView = "fragmentView", click = "toClickDirection")
	Button templateSelectPreviousBtn;

	/** 方案套数btn,点击进行选择操作 */
	@InjectView(id = R.id.templateSelectSchemeNumTv, inView = "fragmentView", click = "toSelect")
	Button templateSelectSchemeNumTv;

	/** 套餐类型 */
	@InjectExtra(name = "type")
	String type;

	/**
	 * Reused buffer of the cells for the scheme on screen; it is cleared and refilled on each
	 * redraw.
	 */
	List<TemplateItem> costumizedTemplateItemList = new ArrayList<TemplateItem>();

	List<Catalog> catalogList;
	List<Template> costumizedTemplateList;

	BeanAdapter<TemplateItem> costumizedItemBeanAdapter;

	/** 方案数量 */
	private int allSchemeAmount;

	/** 当前套餐套数索引下标 */
	private int currentSchemeIdx = 0;

	private View fragmentView;

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated before inject runs, because the injected view fields are looked up inside
		// fragmentView.
		fragmentView = layoutInflater.inflate(R.layout.activity_template_select, null);
		InjectUtil.inject(this);
		getCustomeTemplate();
		return fragmentView;
	}

	/**
	 * 根据fastTime和type获取相应的自定义模板
	 */
	@SuppressWarnings("rawtypes")
	public void getCustomeTemplate() {

		// The adapter must exist before getCostumizedData, which clears and fills it. Each cell
		// shows an image loaded from API.ROOT plus the item's path, with the "default" setting,
		// and the item name.
		costumizedItemBeanAdapter = new BeanAdapter<TemplateItem>(getActivity(),
				R.layout.adapter_template_select_gridview_item) {

			@Override
			public void bindView(View itemV, int position, TemplateItem vo) {

				ViewUtil.bindView(itemV.findViewById(R.id.templateSelectItemIv), API.ROOT + vo.getImagepath(), "default");
				ViewUtil.bindView(itemV.findViewById(R.id.templateSelectItemTv), vo.getName());
			}
		};

		getCostumizedData(currentSchemeIdx);

	}

	/**
	 * 选择当前方案并返回
	 * 
	 * @param v
	 */
	public void toSelect(View v) {

		// Without a custom scheme for this meal and type there is nothing to choose.
		if (catalogList.size() == 0) {
			return;
		}
		Intent data = new Intent();
		// The calling activity receives result code 30 with the catalog's codes under
		// "templateCodes" and its index as "scheme".
		Catalog catalog = catalogList.get(currentSchemeIdx);
		Bundle bundle = new Bundle();
		bundle.putString("templateCodes", catalog.getCode2());
		bundle.putInt("scheme", currentSchemeIdx);
		data.putExtras(bundle);
		getActivity().setResult(30, data);
		getActivity().finish();
	}

	/**
	 * 上一套方案与下一套方案点击事件
	 * 
	 * @param v
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void toClickDirection(View v) {

		// With three schemes, previous from index 0 goes to 2 and next from index 2 goes back to
		// 0; other indexes step by one.
		switch (v.getId()) {
		case R.id.templateSelectPreviousBtn:

			currentSchemeIdx--;

			if (currentSchemeIdx < 0) {

				currentSchemeIdx = allSchemeAmount - 1;
				getCostumizedData(currentSchemeIdx);
			}
			getCostumizedData(currentSchemeIdx);

			break;

		case R.id.templateSelectNextBtn:

			// allSchemeAmount comes from the last getCostumizedData call, so it matches
			// catalogList.
			if (currentSchemeIdx < allSchemeAmount - 1) {

				currentSchemeIdx++;
				getCostumizedData(currentSchemeIdx);
			} else if (currentSchemeIdx == allSchemeAmount - 1) {

				currentSchemeIdx = 0;
				getCostumizedData(currentSchemeIdx);
			}
			break;
		}
	}

	/**
	 * 获取自定义模板数据
	 * 
	 * @param index
	 */
	@SuppressWarnings("unchecked")
	public void getCostumizedData(int index) {

		// The database is queried only while no catalogs are held, so once schemes are found,
		// paging reuses the same list. fastTime is a 1-based number picking an entry of API.fasts,
		// so "1" selects API.fasts[0].
		if (catalogList == null || catalogList.size() == 0) {

			catalogList = db.queryList(Catalog.class, ":fasttime = ? and :type = ?", API.fasts[Integer.parseInt(fastTime) - 1], type);
		}

		allSchemeAmount = catalogList.size();
		if (allSchemeAmount > 0) {

			// The label reads currentSchemeIdx rather than index, so callers set the field first;
			// at index 1 of 3 it shows 选择(2/3).
			templateSelectSchemeNumTv.setText("选择(" + (currentSchemeIdx + 1) + "/" + allSchemeAmount + ")");

			// A catalog packs a scheme's dish names and image paths as comma-separated lists whose
			// entries pair by position.
			String[] names = catalogList.get(index).getName2().split(",");
			String[] imagepath = catalogList.get(index).getImagepath2().split(",");

			costumizedTemplateItemList.clear();
			if (names != null && names.length > 0) {

				for (int i = 0; i < names.length; ++i) {

					TemplateItem voItem = new TemplateItem();
					voItem.setName(names[i]);
					voItem.setImagepath(imagepath[i]);

					costumizedTemplateItemList.add(voItem);
				}

				costumizedItemBeanAdapter.clear();
				costumizedItemBeanAdapter.addAll(costumizedTemplateItemList);
				costumizedItemBeanAdapter.notifyDataSetChanged();

				templateGridView.setAdapter(costumizedItemBeanAdapter);
			}

		} else {

			// With no schemes the label shows the total count, zero, and the grid is emptied.
			templateSelectSchemeNumTv.setText("方案共计" + allSchemeAmount + "套");

			costumizedItemBeanAdapter.clear();
			costumizedItemBeanAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns the same activity as getActivity().
	 */
	public FragmentActivity getActivity2() {

		return this.getActivity();
	}

}
