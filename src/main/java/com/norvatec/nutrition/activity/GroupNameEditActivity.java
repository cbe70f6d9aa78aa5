/*
 * Edits the group name. The field is prefilled from the "groupName" extra, and saving sends the
 * new name with the stored group id in a GET request shown with a dialog. On success it returns
 * the name under the "result" extra with result code API.groupNameEdit and closes. Tapping the
 * root view closes the screen without saving.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

public class GroupNameEditActivity extends BaseActivity {

	@InjectView(id = R.id.group_name_et)
	TextView group_name_et;
	
	@InjectView(id = R.id.save_btn,click = "toSave")
	View save_btn;
	
	@InjectView(id = R.id.group_name_edit_root,click = "toBack")
	View group_name_edit_root;
	
	@InjectExtra(name="groupName")
	String groupName;
	
	@Inject
	NutritionPerference perference;
	
	@Inject
	IDialog dialoger;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_name_edit);
		if(!StringUtils.isEmpty(groupName)){
			group_name_et.setText(groupName);
		}
	}

	public void toSave(View v) {
		// An empty name only shows a prompt toast, and nothing is sent.
		if (StringUtils.isEmpty(group_name_et.getText().toString())) {
			dialoger.showToastShort(this, "请输入昵称");
		} else {
			DhNet net = new DhNet(API.URL_GROUP_NAME_UPDATE);
			net.addParam("groupName", group_name_et.getText().toString());
			net.addParam("groupId", perference.groupId);
			net.doGetInDialog(new NetTask(this) {
				@Override
				public void onErray(Response response) {
					super.onErray(response);
					// A failure shows the server message and leaves the screen open for another
					// try.
					dialoger.showToastShort(getActivity(), response.msg);
				}
				
				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					transfer(response, 100);
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100) {
						dialoger.showToastShort(getActivity(), response.msg);
						Intent data = new Intent();
						// The name is read from the field again after the request, so the returned
						// value is whatever the field holds at that moment.
						data.putExtra("result", group_name_et.getText().toString());
						setResult(API.groupNameEdit,data);
						finish();
					}
				}
			});
		}
	}
	
	public void toBack(View v){
		finish();
	}
	
	public BaseActivity getActivity() {
		return this;
	}
}
