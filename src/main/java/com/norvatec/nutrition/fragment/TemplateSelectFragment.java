/*
 * Fetches standard meal schemes for the given fast time and type from the server, lets the user
 * page through them in a grid, and returns the chosen one to the calling activity. onCreateView
 * inflates the layout, injects fields and starts the request in getAdiveTemplate. The request
 * fills templateList and then draws the current scheme through gridViewRefresh. The previous and
 * next buttons move currentSchemeIdx with wraparound and redraw, and the count button returns the
 * current template's codes. allSchemeAmount is set only by gridViewRefresh, so it stays 0 until
 * templates have been shown.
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
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

public class TemplateSelectFragment extends Fragment {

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
	 * Null until the network response has been parsed; it stays null if the request fails or
	 * parsing throws.
	 */
	List<Template> templateList;
	/**
	 * Cell buffer for the scheme on screen, rebuilt by each gridViewRefresh.
	 */
	List<TemplateItem> templateItemList = new ArrayList<TemplateItem>();

	List<Catalog> catalogList;
	List<Template> costumizedTemplateList;

	BeanAdapter<TemplateItem> templateItemBeanAdapter;

	/** 方案数量 */
	private int allSchemeAmount;

	/** 当前套餐套数索引下标 */
	private int currentSchemeIdx = 0;

	private View fragmentView;

	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated before inject runs, because the injected view fields are looked up inside
		// fragmentView.
		fragmentView = layoutInflater.inflate(R.layout.activity_template_select, null);
		InjectUtil.inject(this);

		getAdiveTemplate();
		return fragmentView;
	}

	/**
	 * 当前套餐选择
	 * 
	 * @param v
	 */
	public void toSelect(View v) {

		// Before the templates have loaded, or when none came, there is nothing to choose.
		if (templateList == null || templateList.size() == 0) {
			return;
		}
		Intent data = new Intent();

		// Besides the codes, the chosen index is returned as "scheme".
		Template template = templateList.get(currentSchemeIdx);
		Bundle bundle = new Bundle();
		bundle.putString("templateCodes", template.getCodes());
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

		switch (v.getId()) {
		case R.id.templateSelectPreviousBtn:

			currentSchemeIdx--;

			// Wraps backward: with four templates, previous from index 0 lands on 3.
			if (currentSchemeIdx < 0) {

				currentSchemeIdx = allSchemeAmount - 1;
				gridViewRefresh(currentSchemeIdx);
			}

			gridViewRefresh(currentSchemeIdx);

			break;

		case R.id.templateSelectNextBtn:

			// Wraps forward: with four templates, next from index 3 returns to 0.
			if (currentSchemeIdx < allSchemeAmount - 1) {

				currentSchemeIdx++;

				gridViewRefresh(currentSchemeIdx);

			} else if (currentSchemeIdx == allSchemeAmount - 1) {

				currentSchemeIdx = 0;

				gridViewRefresh(currentSchemeIdx);
			}
			break;
		}

	}

	/**
	 * 获取系统模板数据（标准化）
	 */
	@SuppressWarnings("unchecked")
	public void getAdiveTemplate() {

		try {

			// The adapter is attached to the grid before the request is sent, so the grid shows
			// empty while loading.
			templateItemBeanAdapter = new BeanAdapter<TemplateItem>(getActivity(), R.layout.adapter_template_select_gridview_item) {

				@Override
				public void bindView(View itemV, int position, TemplateItem vo) {

					// A null image path passes null on, instead of API.ROOT followed by the text
					// "null".
					ViewUtil.bindView(itemV.findViewById(R.id.templateSelectItemIv), vo.getImagepath() == null ? null : API.ROOT + vo.getImagepath(), "default");
					ViewUtil.bindView(itemV.findViewById(R.id.templateSelectItemTv), vo.getName());
				}
			};

			templateGridView.setAdapter(templateItemBeanAdapter);

			// Caching is turned off, so each opening of the screen asks the server again.
			DhNet net = new DhNet(API.URL_GETTEMPLATE);
			net.useCache(CachePolicy.POLICY_NOCACHE);
			net.addParam("fastTime", fastTime);
			net.addParam("type", type);

			// The request is sent through doGetInDialog; a failed response shows a short toast
			// instead of filling the list.
			net.doGetInDialog(new NetTask(getActivity()) {

				@Override
				public void onErray(Response response) {
					super.onErray(response);
					dialoger.showToastShort(getActivity2(), "网络访问错误！");
				}

				// Only parses the response into templateList; drawing is left to doInUI.
				public void doInBackground(Response response) {
					super.doInBackground(response);

					try {
						templateList = response.listFromData(Template.class);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				@Override
				public void doInUI(Response response, Integer transfer) {

					// Draws the scheme at currentSchemeIdx, which is 0 on first load; if nothing
					// was parsed, gridViewRefresh changes nothing.
					gridViewRefresh(currentSchemeIdx);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新模板方案gridview
	 * 
	 * @param index
	 *            当前套餐套数索引下标
	 */
	@SuppressWarnings("unchecked")
	private void gridViewRefresh(int index) {

		// Without templates nothing changes, so the grid keeps whatever it showed before.
		if (templateList != null && templateList.size() > 0) {

			// The label uses currentSchemeIdx, so callers set it before calling; at index 0 of 4
			// it reads 选择(1/4).
			templateSelectSchemeNumTv.setText("选择(" + (currentSchemeIdx + 1) + "/" + templateList.size() + ")");

			allSchemeAmount = templateList.size();

			// Names and image paths are paired by position. A name without an image path at the
			// same index gets the empty image.
			String[] name = templateList.get(index).getNames().split(",");
			String[] imagepath = templateList.get(index).getImagepaths().split(",");

			templateItemList.clear();

			for (int i = 0; i < name.length; ++i) {

				TemplateItem voItem = new TemplateItem();
				voItem.setName(name[i]);
				voItem.setImagepath(i < imagepath.length ? imagepath[i] : null);

				templateItemList.add(voItem);
			}

			templateItemBeanAdapter.clear();
			templateItemBeanAdapter.addAll(templateItemList);
			templateItemBeanAdapter.notifyDataSetChanged();

			templateGridView.setAdapter(templateItemBeanAdapter);
		}
	}

	/**
	 * Gives the network callbacks the hosting activity for the error toast.
	 */
	public FragmentActivity getActivity2() {

		return this.getActivity();
	}
}
