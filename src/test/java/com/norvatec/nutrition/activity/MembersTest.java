/*
 * Robolectric tests of the family member screens: the member list with its needs, edit, add and
 * delete actions, the diner chooser, the group name editor and the person picker. Helpers read
 * GridView rows through the adapter, and started() checks the next started intent and builds that
 * screen from it, so the new screen receives the same extras. saveNewMember fills
 * RecordsActivity's form and waits until it finishes. newChild uses it to add a second member and
 * then reads that member back from the local database. Most tests first call Family.start() and
 * use the member it returns.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.vo.UserDrisVo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/**
	 * Passing no view to reuse asks the adapter for a row directly, so listeners can be clicked
	 * without waiting for the grid's layout. Each call fetches a fresh row, which is why tests
	 * call item() again after data changes.
	 */
	static View item(Activity a, int grid, int position) {
		GridView g = a.findViewById(grid);
		return g.getAdapter().getView(position, null, g);
	}

	static int count(Activity a, int grid) {
		return ((GridView) a.findViewById(grid)).getAdapter().getCount();
	}

	/**
	 * The next started intent is consumed, the class is asserted, and setup() takes the new
	 * activity through create, start and resume.
	 */
	static <T extends Activity> T started(Activity from, Class<T> c) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/** Fills the form that "+" opens with a boy's data and saves it. */
	static void saveNewMember(RecordsActivity form, String name) {
		((TextView) form.findViewById(R.id.register_username_et)).setText(name);
		((TextView) form.findViewById(R.id.register_birth_tv)).setText("2015-03-04");
		((TextView) form.findViewById(R.id.person_height_et)).setText("120");
		((TextView) form.findViewById(R.id.weight_et)).setText("22");
		form.findViewById(R.id.register_people_tv).performClick();
		((TextView) form.findViewById(R.id.register_stress_tv)).setText("中度");
		// The commit finishes the form asynchronously, so the method polls isFinishing. Callers
		// rely on the member being saved once it returns.
		form.findViewById(R.id.reForm_cmtIV).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
	}

	/** The family's second member, a child added through that form. */
	static UserDris newChild() {
		// The form is built with no intent extras.
		saveNewMember(Robolectric.buildActivity(RecordsActivity.class).setup().get(), "宝宝");
		// The child is looked up by name. If two rows share the name, queryFrist's match decides
		// which one comes back.
		return Family.db().queryFrist(UserDris.class, ":userName = ?", "宝宝");
	}

	@Test
	public void J51MemberListOpensNeedsAndTheFormAndShowsTheEdit() {
		UserDris first = Family.start();
		MembershipActivity list = Robolectric.buildActivity(MembershipActivity.class).setup().get();
		// The whole-window text dump shows the title bar, the tabs and exactly one member, the one
		// Family.start() seeded.
		assertEquals("返回\n家庭档案\n管理\n需求\n" + first.userName + "\n", TestSupport.texts(list.getWindow().getDecorView()));
		// The option icon starts NutritionDemandActivity and passes the member's userId as the
		// "userId" extra.
		item(list, R.id.membershipCrewGridView, 0).findViewById(R.id.adapterMembershipItemOptionIv).performClick();
		Intent needs = shadowOf(list).getNextStartedActivity();
		assertEquals(NutritionDemandActivity.class.getName(), needs.getComponent().getClassName());
		assertEquals(first.userId, needs.getStringExtra("userId"));

		// The row's bottom area opens the edit form. Only the name is changed before the commit.
		item(list, R.id.membershipCrewGridView, 0).findViewById(R.id.adapterMembershipBottomFL).performClick();
		RecordsActivity form = started(list, RecordsActivity.class);
		((TextView) form.findViewById(R.id.register_username_et)).setText("爸爸");
		form.findViewById(R.id.reForm_cmtIV).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		// The freshly fetched row shows "爸爸", so the list reloaded after the form finished.
		assertEquals("需求\n爸爸\n", TestSupport.texts(item(list, R.id.membershipCrewGridView, 0)));

		list.findViewById(R.id.titlebarContainsOptionsBtn).performClick();
		// The popup is reached through the activity's popupMenu field. Adding a member starts the
		// form and also finishes the list.
		list.popupMenu.getContentView().findViewById(R.id.member_add_ll).performClick();
		assertEquals(RecordsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void J51DeleteAsksThenRemovesOnTheServerAndLocally() {
		UserDris first = Family.start();
		MembershipActivity list = Robolectric.buildActivity(MembershipActivity.class).setup().get();
		list.findViewById(R.id.titlebarContainsOptionsBtn).performClick();
		list.popupMenu.getContentView().findViewById(R.id.member_delete_ll).performClick();
		// After the menu's delete entry is chosen, each row's delete mark becomes visible.
		View mark = item(list, R.id.membershipCrewGridView, 0).findViewById(R.id.adapterMembershipDeleteUserIv);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该用户全部信息将要被删除，确认要删除吗?", shadowOf(ask).getMessage().toString());
		// Confirming runs the deletion. The test then waits for the toast that names the member
		// before checking the database.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ShadowToast.showedToast(first.userName + "已经删除！"));
		// Both the member row and its history rows are gone for that userId.
		assertNull(Family.db().queryFrist(UserDris.class, ":userId = ? ", first.userId));
		assertNull(Family.db().queryFrist(UserDrisHistory.class, ":userId = ? ", first.userId));
		// With the only member removed, the empty-list hint image is shown.
		assertEquals(View.VISIBLE, list.findViewById(R.id.membershipHideHintIv).getVisibility());
		TestSupport.waitFor(() -> ShadowToast.showedToast("删除成功！"));
	}

	@Test
	public void J15ChooseDinersAndAddOneThroughTheForm() {
		Family.start();
		SelectMemberActivity select = Robolectric.buildActivity(SelectMemberActivity.class).setup().get();
		// Committing with nobody chosen gives a toast and returns no result.
		select.findViewById(R.id.selMem_commitBtn).performClick();
		assertEquals("请选择家庭成员", TestSupport.toast());
		View me = item(select, R.id.selMem_membersGV, 0).findViewById(R.id.selMem_profileIV);
		me.performClick();
		// A second tap on the same member gives the "已经添加过" toast instead of a duplicate, so the
		// chosen grid still holds one entry.
		me.performClick();
		assertEquals("已经添加过", TestSupport.toast());
		assertEquals(1, count(select, R.id.selMem_seledUserGV));

		select.findViewById(R.id.selMem_addUserIV).performClick();
		saveNewMember(started(select, RecordsActivity.class), "宝宝");
		// After the form saves, the members grid holds two entries, so the chooser reloaded on
		// return.
		assertEquals(2, count(select, R.id.selMem_membersGV));

		// A tap on a chosen member takes it out again.
		item(select, R.id.selMem_seledUserGV, 0).findViewById(R.id.selMem_profileIV).performClick();
		assertEquals(0, count(select, R.id.selMem_seledUserGV));
		// Index 1 is the new child. The commit returns result code 40 with the chosen list under
		// "userList".
		item(select, R.id.selMem_membersGV, 1).findViewById(R.id.selMem_profileIV).performClick();
		select.findViewById(R.id.selMem_commitBtn).performClick();
		assertEquals(40, shadowOf(select).getResultCode());
		@SuppressWarnings("unchecked")
		List<UserDrisVo> chosen = (List<UserDrisVo>) shadowOf(select).getResultIntent().getSerializableExtra("userList");
		assertEquals(1, chosen.size());
		assertEquals("宝宝", chosen.get(0).userName);

		// started with other extras only, none is chosen yet
		select = Robolectric.buildActivity(SelectMemberActivity.class, new Intent().putExtra("meal", "1")).setup().get();
		item(select, R.id.selMem_membersGV, 0).findViewById(R.id.selMem_profileIV).performClick();
		assertEquals(1, count(select, R.id.selMem_seledUserGV));
	}

	@Test
	public void J52RenameTheGroup() {
		Family.start();
		// The cast picks putExtra's CharSequence overload, so the name is stored as a CharSequence
		// extra.
		Intent it = new Intent().putExtra("groupName", (CharSequence) "我家");
		GroupNameEditActivity edit = Robolectric.buildActivity(GroupNameEditActivity.class, it).setup().get();
		TextView name = edit.findViewById(R.id.group_name_et);
		assertEquals("我家", name.getText().toString());
		name.setText("");
		// An empty name is rejected with a toast, and the screen stays open.
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入昵称", TestSupport.toast());
		name.setText("幸福之家");
		edit.findViewById(R.id.save_btn).performClick();
		// Saving is asynchronous. It ends with a toast, result code 60, and the new name under
		// "result".
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", TestSupport.toast());
		assertEquals(60, shadowOf(edit).getResultCode());
		assertEquals("幸福之家", shadowOf(edit).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void recordsPersonPickerReturnsTheMemberOrLeadsToTheForm() {
		// Family.start() has not run yet, so there are no members and the no-user image is
		// visible. Tapping it opens the form and finishes the picker.
		NutritionObjectSelectActivity empty = Robolectric.buildActivity(NutritionObjectSelectActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ntrObjNoUserIv).getVisibility());
		empty.findViewById(R.id.ntrObjNoUserIv).performClick();
		started(empty, RecordsActivity.class);
		assertTrue(empty.isFinishing());

		UserDris first = Family.start();
		NutritionObjectSelectActivity pick = Robolectric.buildActivity(NutritionObjectSelectActivity.class).setup().get();
		// Once seeded, tapping the avatar returns result code 20 with the member's userId and
		// birthday.
		item(pick, R.id.nutrition_object_gv, 0).findViewById(R.id.object_avator_iv).performClick();
		assertEquals(20, shadowOf(pick).getResultCode());
		assertEquals(first.userId, shadowOf(pick).getResultIntent().getStringExtra("userId"));
		assertEquals(first.birthday, shadowOf(pick).getResultIntent().getStringExtra("birthDay"));
	}
}
