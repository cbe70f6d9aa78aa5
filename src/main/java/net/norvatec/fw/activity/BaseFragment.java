/*
 * Saves injected fields to preferences on pause and restores them on re-creation, both only when
 * Const.auto_save is on. The store is keyed by the concrete class name, so all instances of one
 * class share an entry.
 */
package net.norvatec.fw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvatec.nutrition.perference.BaseStatePerference;

import net.norvatec.fw.Const;
import net.norvatec.fw.ioc.InjectUtil;

public class BaseFragment extends Fragment{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore runs after super.onCreate and only when saved state comes back, so a fresh start
		// keeps the field defaults.
		if (Const.auto_save && savedInstanceState!=null) {
			BaseStatePerference sp = new BaseStatePerference();
			sp.load(getClass().getName());
			InjectUtil.autoRestore(this,sp);
		}
	};
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (Const.auto_save){
			// This flag gives the saved bundle an entry of its own.
			outState.putBoolean("saveFlg", true);
		}
		super.onSaveInstanceState(outState);
	};
	@Override
	public void onPause() {
		if (Const.auto_save) {
			BaseStatePerference sp = new BaseStatePerference();
			InjectUtil.autoSave(this,sp);
			sp.commit(this.getClass().getName());
		}
		super.onPause();
	}
}
