/*
 * Shows the members of the stored group from the local database in a grid and opens a member's
 * screens on tap. setupUserList reloads the adapter from DhDB by group id on create and whenever
 * "refreshNotice" fires. The options button toggles a delete mode held in delFlg, and bindView
 * reads that flag to show or hide a shaking delete mark on each item. Deleting asks for
 * confirmation, sends a delete request, then removes the member's rows and history locally and
 * reloads. onResume fires "clearNotice" with the value 3.
 */
package com.norvatec.nutrition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.view.CustomPopupMenu;

import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.DialogCallBack;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.eventbus.ann.OnEvent;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.util.ViewUtil;

/**
 * 成员列表
 * 
 */
public class MembershipActivity extends BaseActivity {

	@InjectView(id = R.id.membershipCrewGridView)
	GridView member_ship_list; // 全部成员列表
	ImageView membershipOptionsBtn; // 可用可不用
	@InjectView(id = R.id.membershipHideHintIv)
	ImageView membershipHideHintIv;// 没有成员的提示信息

	@InjectView(id = R.id.adapterMembershipDeleteUserIv)
	View DeleteUserIv;

	// 弹出菜单
	CustomPopupMenu popupMenu;

	@InjectView(id = R.id.titlebarTitleTv)
	TextView titlebarTitleTv;

	@InjectView(id = R.id.titlebarContainsOptionsBtn, click = "toShowMenu")
	ImageView titlebarContainsOptionsBtn;

	@InjectView(id = R.id.titlebarBackbtnIv, click = "toClickEvent")
	ImageView titlebarBackbtnIv;

	BeanAdapter<UserDris> userDrisBeanAdapter;

	@Inject
	NutritionPerference perference;

	@Inject
	DhDB db;
	@Inject
	EventBus bus;

	/**
	 * True while delete mode is on. The popup's delete item sets it, the options button clears it,
	 * and bindView reads it for every item.
	 */
	private boolean delFlg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membership);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		// Registers the @OnEvent methods, so a "refreshNotice" event reloads the list.
		EventInjectUtil.inject(this);

		// initViews must run first, because setupUserList clears the adapter that initViews
		// creates and would otherwise hit a null adapter.
		initViews();
		setupUserList();

		titlebarTitleTv.setText("家庭档案");
		titlebarContainsOptionsBtn.setImageResource(R.drawable.titlebar_options);

	}

	/**
	 * Also runs on the UI thread whenever "refreshNotice" is fired.
	 */
	@OnEvent(name = "refreshNotice", onBefore = true, ui = true)
	public void setupUserList() {

		if (getActivity() != null) {

			List<UserDris> userDrisList = db.queryList(UserDris.class, ":groupId = ? ", perference.groupId);
			// The list is cleared before refilling, so an empty query result leaves the grid empty
			// and shows the hint image.
			userDrisBeanAdapter.clear();
			if (userDrisList != null && userDrisList.size() > 0) {
				userDrisBeanAdapter.addAll(userDrisList);
				userDrisBeanAdapter.notifyDataSetChanged();
				membershipHideHintIv.setVisibility(View.GONE);
			} else {
				membershipHideHintIv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the adapter with its per-item binding and in-item click handlers, attaches it to the
	 * grid, and then builds the popup menu.
	 */
	@SuppressWarnings("unchecked")
	private void initViews() {
		userDrisBeanAdapter = new BeanAdapter<UserDris>(getActivity(), R.layout.adapter_member_item) {

			@Override
			public void bindView(View itemV, final int position, UserDris t) {

				ImageView memberSug = (ImageView) itemV.findViewById(R.id.adapterMembershipItemOptionIv);
				memberSug.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The position indexes a fresh query rather than the adapter's list, which
						// assumes the query returns rows in the same order the adapter holds them.
						List<UserDris> userDrisList = db.queryList(UserDris.class, ":groupId = ? ", perference.groupId);

						if (userDrisList != null && userDrisList.size() > 0) {
							String userId = userDrisList.get(position).getUserId();

							Intent it = new Intent(getActivity(), NutritionDemandActivity.class);
							it.putExtra("userId", userId);
							startActivity(it);

						}

					}
				});

				// In delete mode the mark is shown and shaken. Otherwise the animation is cleared
				// before hiding the mark, so an item view reused from delete mode stops shaking.
				if (delFlg){
					ImageView markDeleteIv = (ImageView) itemV.findViewById(R.id.adapterMembershipDeleteUserIv);
					markDeleteIv.setVisibility(View.VISIBLE);
					Animation markAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.select_object_shake);
					markDeleteIv.startAnimation(markAnim);
				} else {
					ImageView markDeleteIv = (ImageView) itemV.findViewById(R.id.adapterMembershipDeleteUserIv);
					markDeleteIv.clearAnimation();
					markDeleteIv.setVisibility(View.GONE);
				}

				// The avatar address is API.ROOT followed by "/upload/" and the image path, so a
				// path "a.jpg" gives ROOT/upload/a.jpg.
				ViewUtil.bindView(itemV.findViewById(R.id.adapterMembershipBottomIv), API.ROOT + "/upload/" + t.getImagepath(), "avator");
				ImageView userProfileIv = ((ImageView) itemV.findViewById(R.id.adapterMembershipBottomIv));
				userProfileIv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewUtil.bindView(itemV.findViewById(R.id.adapterMembershipUserNameTv), t.getUserName());

			}

		};

		// values is the bean for the tapped item, and it is cast back to UserDris so the dialog
		// callback can use its id and name.
		userDrisBeanAdapter.setOnInViewClickListener(R.id.adapterMembershipDeleteUserIv, new BeanAdapter.InViewClickListener() {

			@Override
			public void OnClickListener(View parentV, final View v, Integer position, final Object values) {
				final UserDris user = (UserDris) values;
				dialoger.showDialog(getActivity(), "提示", "该用户全部信息将要被删除，确认要删除吗?", new DialogCallBack() {

					@Override
					public void onClick(int actionId) {
						switch (actionId) {
						// 删除
						case DialogInterface.BUTTON_POSITIVE:
							// The member and history rows are deleted locally right after the
							// request is started, without waiting for its result, and then the
							// grid reloads.
							deleteUserByid(user.getUserId());
							db.delete(UserDris.class, ":userId = ? and :groupId = ? ", user.getUserId(), perference.groupId);
							db.delete(UserDrisHistory.class, ":userId = ? and :groupId = ? ", user.getUserId(), perference.groupId);
							setupUserList();
							dialoger.showToastShort(getActivity(), user.getUserName() + "已经删除！");
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;

						default:
							break;
						}

					}
				});

			}
		});

		// Tapping the item frame opens RecordsActivity with the member's userId.
		userDrisBeanAdapter.setOnInViewClickListener(R.id.adapterMembershipBottomFL, new BeanAdapter.InViewClickListener() {

			@Override
			public void OnClickListener(View parentV, final View v, Integer position, final Object values) {

				UserDris user = (UserDris) values;
				Intent it = new Intent();
				it.putExtra("userId", user.getUserId());
				it.setClass(getActivity(), RecordsActivity.class);
				startActivity(it);
			}
		});
		member_ship_list.setAdapter(userDrisBeanAdapter);
		popMenuInit();

	}

	/**
	 * The same button either leaves delete mode, restoring the options icon and redrawing the
	 * items, or opens the popup menu.
	 */
	public void toShowMenu(View v) {
		// 删除模式下退出删除，否则显示popupMenu
		if (delFlg) {

			delFlg = false;
			titlebarContainsOptionsBtn.setImageResource(R.drawable.titlebar_options);
			userDrisBeanAdapter.notifyDataSetChanged();
		} else
			popupMenu.showPopupWindow(v, 0, 0);

	}

	// 创建popupMenu
	@SuppressLint("InflateParams")
	private void popMenuInit() {

		// The popup layout is inflated without a parent, and the add and delete rows are then
		// wired from it.
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载菜单布局文件
		View conentView = mLayoutInflater.inflate(R.layout.popup_menu_member, null);
		// 获取自定义的PopMenu
		popupMenu = new CustomPopupMenu(getActivity(), 0.6f);
		// 初始化popupWindow

		popupMenu.init(getActivity(), conentView);

		LinearLayout addMemberll = (LinearLayout) conentView.findViewById(R.id.member_add_ll);
		LinearLayout delMemberll = (LinearLayout) conentView.findViewById(R.id.member_delete_ll);

		// 添加成员
		addMemberll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add item opens RecordsActivity without a userId and closes this screen, so
				// the list is built again in onCreate the next time the screen opens.
				Intent intent = new Intent(getActivity(), RecordsActivity.class);
				startActivity(intent);
				popupMenu.dismiss();
				MembershipActivity.this.finish();
			}
		});

		// 删除成员
		delMemberll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering delete mode swaps in the commit icon and redraws the items so bindView
				// shows their delete marks.
				delFlg = true;
				titlebarContainsOptionsBtn.setImageResource(R.drawable.titlebar_commit);
				userDrisBeanAdapter.notifyDataSetChanged();

				popupMenu.dismiss();

			}
		});

	}

	public void toClickEvent(View v) {
		// Only the back button is handled here; clicks from any other view id are ignored.
		switch (v.getId()) {
		// 返回
		case R.id.titlebarBackbtnIv:
			finish();
			break;
		}
	}

	public void deleteUserByid(String userid) {
		try {
			DhNet net = new DhNet(API.URL_USERDELETEBYID);
			net.addParam("userId", userid);
			net.doGet(new NetTask(this) {
				public void onErray(Response rsp) {
					super.onErray(rsp);
					dialoger.showToastShort(getActivity(), "网络访问错误！");
				};

				public void doInBackground(Response rsp) {
					super.doInBackground(rsp);
					// Only a successful response is passed on as code 100, so the success toast
					// appears only then.
					if (rsp.isSuccess()) {
						transfer(rsp, 100);
					}
				}

				@Override
				public void doInUI(Response rsp, Integer transfer) {
					switch (transfer) {
					case 100:// ok
						dialoger.showToastShort(getActivity(), "删除成功！");
						break;

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On resume the items are redrawn with the current delFlg, and "clearNotice" is fired on
		// the bus with the value 3.
		userDrisBeanAdapter.notifyDataSetChanged();
		bus.fireEvent("clearNotice", 3);

	}

	@Inject
	IDialog dialoger;

	/**
	 * Returns the activity for use inside the anonymous listeners and tasks, where this refers to
	 * the inner object.
	 */
	private BaseActivity getActivity() {

		return this;
	}

}
