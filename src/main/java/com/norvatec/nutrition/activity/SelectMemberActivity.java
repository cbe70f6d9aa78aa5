/*
 * Lets the user build a list of family members from the current group and returns it to the
 * caller. The lower grid lists the members stored in the local database for the preference's
 * groupId. Tapping one appends it to the upper grid of chosen members, and tapping a chosen member
 * removes it. selectedUser and selectUserBeanAdapter are kept in step, and toCommitEvent sends
 * selectedUser back as "userList" with result code 40.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.vo.UserDrisVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.db.SqlProxy;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.eventbus.ann.OnEvent;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

public class SelectMemberActivity extends BaseActivity {

	private static final int RESULT_CODE = 40;
	@Inject
	NutritionPerference perference;
	@Inject
	DhDB db;
	@Inject
	EventBus bus;
	@InjectView(click = "toTitleEvent", id = R.id.selMem_closeIV)
	private ImageView selMem_closeIV;
	@InjectView(click = "toAddEvent", id = R.id.selMem_addUserIV)
	private ImageView selMem_addUserIV;
	@InjectView(click = "toCommitEvent", id = R.id.selMem_commitBtn)
	private Button selMem_commitBtn;
	/**
	 * 被选择的成员
	 */
	@InjectView(id = R.id.selMem_seledUserGV)
	private GridView selMem_seledUserGV;
	/**
	 * 所有已经添加过的成员
	 */
	@InjectView(id = R.id.selMem_membersGV)
	private GridView selMem_membersGV;
	BeanAdapter<UserDrisVo> userBeanAdapter;
	BeanAdapter<UserDrisVo> selectUserBeanAdapter;

	/**
	 * Mirrors the chosen-member adapter item for item; every add and remove touches both lists at
	 * the same index.
	 */
	private List<UserDrisVo> selectedUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_members);
		InjectUtil.inject(this);
		EventInjectUtil.inject(this);
		// Loads the stored preferences so perference.groupId is set before initAllUsers queries by
		// it.
		perference.load();
		Intent intent = this.getBaseActivity().getIntent();
		Bundle dataBundle = intent.getExtras();
		// Starts from the caller's "userList" when one is given, so earlier picks reappear;
		// otherwise the list starts empty.
		if (dataBundle != null && dataBundle.containsKey("userList")) {
			selectedUser = (List<UserDrisVo>) dataBundle
					.getSerializable("userList");
		} else
			selectedUser = new ArrayList<UserDrisVo>();

		// initSelectUsers runs first so selectUserBeanAdapter exists before any member click reads
		// it.
		initSelectUsers();
		initAllUsers();

	}

	/**
	 * Also runs on the UI thread for each "refreshNotice" event, rebuilding the adapter and
	 * rereading the current group's members from the database.
	 */
	@OnEvent(name = "refreshNotice", onBefore = true, ui = true)
	public void initAllUsers() {
		// Each run builds a new adapter, so a refresh replaces the whole list instead of appending
		// to the old one.
		userBeanAdapter = new BeanAdapter<UserDrisVo>(this.getBaseActivity(),
				R.layout.layout_in_gridview_select_member) {

			@Override
			public void bindView(View itemV, int position, UserDrisVo userDris) {
				ViewUtil.bindView(itemV.findViewById(R.id.selMem_profileIV),
						API.ROOT + "/upload/" + userDris.getImagepath(),
						"avator");
				ViewUtil.bindView(itemV.findViewById(R.id.selMem_nameTV),
						userDris.getUserName());
			}
		};

		userBeanAdapter.setOnInViewClickListener(R.id.selMem_profileIV,
				new BeanAdapter.InViewClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						List<UserDrisVo> userList = selectUserBeanAdapter
								.getValues();
						String clickUserId = ((UserDrisVo) values).getUserId();
						// Members are matched by userId against the chosen grid, so a member can
						// be chosen only once; a repeat shows an "already added" toast and changes
						// nothing.
						for (UserDrisVo vo : userList) {
							if (vo.getUserId().equals(clickUserId)) {
								Toast.makeText(getBaseActivity(), "已经添加过", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						UserDrisVo userDris = (UserDrisVo) values;
						selectUserBeanAdapter.add(userDris);
						// The member goes into both the adapter and selectedUser so that the
						// returned list matches the grid.
						selectedUser.add(userDris);
						selectUserBeanAdapter.notifyDataSetChanged();
					}
				});

		// Reads only the members whose groupId matches the stored preference value.
		SqlProxy sqlProxy = SqlProxy.selectSql(UserDrisVo.class,
				"select * from userDris ", ":groupId = ? ", perference.groupId);
		List<UserDrisVo> userList = db.queryList(sqlProxy);
		// A null or empty result leaves the grid empty.
		if(userList!=null&&userList.size()>0)
		userBeanAdapter.addAll(userList);
		selMem_membersGV.setAdapter(userBeanAdapter);

	}

	private void initSelectUsers() {

		selectUserBeanAdapter = new BeanAdapter<UserDrisVo>(
				this.getBaseActivity(),
				R.layout.layout_in_gridview_select_member) {
			@Override
			public void bindView(View itemV, int position, UserDrisVo userDris) {
				ViewUtil.bindView(itemV.findViewById(R.id.selMem_profileIV),
						API.ROOT + "/upload/" + userDris.getImagepath(),
						"avator");
				ViewUtil.bindView(itemV.findViewById(R.id.selMem_nameTV),
						userDris.getUserName());
			}
		};
		selectUserBeanAdapter.setOnInViewClickListener(R.id.selMem_profileIV,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						selectUserBeanAdapter.remove(position);
						// intValue() selects List.remove(int index); passing the Integer would
						// call remove(Object) instead.
						selectedUser.remove(position.intValue());
						selectUserBeanAdapter.notifyDataSetChanged();
					}
				});
		selMem_seledUserGV.setAdapter(selectUserBeanAdapter);
		// Fills the chosen grid from the incoming list, so both hold the same items in the same
		// order.
		selectUserBeanAdapter.addAll(selectedUser);
		selectUserBeanAdapter.notifyDataSetChanged();
	}

	public void toTitleEvent(View view) {
		this.finish();
	}

	public void toAddEvent(View view) {
		// No result is awaited here; the member grid changes only when a "refreshNotice" event
		// reruns initAllUsers.
		Intent intent = new Intent(getBaseActivity(), RecordsActivity.class);
		startActivity(intent);
	}

	private BaseActivity getBaseActivity() {
		return this;
	}

	public void toCommitEvent(View view) {
		if (selectUserBeanAdapter.getCount() > 0) {
			// Reuses the launching intent as the result, so its other extras are returned too,
			// with "userList" set to the current selection.
			Intent intent = this.getBaseActivity().getIntent();
			Bundle dataBundle = new Bundle();
			dataBundle.putSerializable("userList",
					(Serializable) this.selectedUser);

			intent.putExtras(dataBundle);
			this.getBaseActivity().setResult(RESULT_CODE, intent);
			this.finish();
		} else {
			// With nothing chosen, a toast asks for family members and the screen stays open.
			Toast.makeText(this.getBaseActivity(), "请选择家庭成员",
					Toast.LENGTH_SHORT).show();
		}
	}

}
