/*
 * Sets up a pull-to-refresh grid with an inflated header and a load-more footer, whose tips text
 * follows the state codes the base grid reports. Tapping the footer asks the network adapter for
 * its next page. When there is no next page, or no adapter is found, it hides the footer's root
 * and shows a no-more-data message. getNetAdapter is the only link between the footer and paging.
 */
package com.norvatec.nutrition.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.norvatec.nutrition.R;

import net.norvatec.fw.adapter.INetAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.IocContainer;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.util.DhUtil;
import net.norvatec.fw.util.ViewUtil;
import net.norvatec.fw.view.RefreshGridView;

public class MyGridView extends RefreshGridView {
	private Context mContext;
	View refreshheadView;
	public View footView;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The editor preview skips init, so no header, footer or state listener is set up there.
		if (!isInEditMode())
			init();
	}

	public INetAdapter getNetAdapter() {
		// This returns null unless the adapter is a HeaderViewListAdapter that wraps an
		// INetAdapter, so an INetAdapter set with no wrapper is not found here.
		if (getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headadapter = (HeaderViewListAdapter) getAdapter();// 有header的时候
			if (headadapter.getWrappedAdapter() instanceof INetAdapter)
				return (INetAdapter) headadapter.getWrappedAdapter();
		}
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof INetAdapter) {
			((INetAdapter) adapter).setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
				@Override
				public void callBack(Response res) {
				}
			});
		}
	}


	/*
	 * 初始化布局
	 */
	private void init() {
		refreshheadView = LayoutInflater.from(mContext).inflate(
				R.layout.list_refresh_head, null);
		setRefreshView(refreshheadView);

		// 加载更多
		footView = LayoutInflater.from(mContext).inflate(
				R.layout.list_more_view, null);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				INetAdapter trueAdapter = getNetAdapter();
				// A missing adapter is handled the same way as one with no pages left.
				if (trueAdapter != null && trueAdapter.hasMore()) {
					trueAdapter.showNext();
				} else {
					// Once paging is exhausted, the footer's root is hidden and the user is told
					// twice: in the tips text and by a short toast from the shared dialog service.
					footView.findViewById(R.id.root).setVisibility(View.GONE);
					ViewUtil.bindView(
							footView.findViewById(R.id.tips),
							"没有更多数据");
					IocContainer
							.getShare()
							.get(IDialog.class)
							.showToastShort(mContext,
									"没有更多数据");
				}
			}
		});
		// 60 dp is converted to pixels for the screen density, for example 120 px at a density of
		// 2.
		setRefreshHeight(DhUtil.dip2px(mContext, 60));
		setMoreView(footView, ViewGroup.LayoutParams.WRAP_CONTENT);

		setOnStateChangeListener(new RefreshGridView.OnStateChangeListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void StateChange(int state, View listView) {
				// Codes 0 and 1 write to the header's tips and codes 2 and 5 to 8 write to the
				// footer's. Any other code, such as 3 or 4, leaves both texts unchanged.
				switch (state) {
				case 1:// 1.下拉刷新
					ViewUtil.bindView(
							refreshheadView.findViewById(R.id.tips),
							"下拉刷新");

					break;
				case 2:// 2、7.松开加载更多
				case 7:
					ViewUtil.bindView(
							footView.findViewById(R.id.tips),
							"松开加载更多");
					break;

				case 5://5.正在加载
					ViewUtil.bindView(
							footView.findViewById(R.id.tips),
							"正在努力加载...");
					break;
				case 6://6.加载完成
					ViewUtil.bindView(
							footView.findViewById(R.id.tips),
							"加载完成");
					break;

				case 0://0.松开刷新
					ViewUtil.bindView(
							refreshheadView.findViewById(R.id.tips),
							"松开刷新");

					break;
				case 8://8.上拉加载更多
					ViewUtil.bindView(
							footView.findViewById(R.id.tips),
							"上拉加载更多");
					break;

				default:
					break;
				}
			}
		});

	}

}
