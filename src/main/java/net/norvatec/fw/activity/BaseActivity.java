package net.norvatec.fw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norvatec.nutrition.perference.BaseStatePerference;

import net.norvatec.fw.Const;
import net.norvatec.fw.ioc.InjectUtil;

/**
 * A plain Activity whose setContentView fills the annotated fields, and which keeps its
 * @InjectAutoSave fields as BaseFragment does.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the activity is recreated, reading what onPause stored under this
		// class name.
		if (Const.auto_save && savedInstanceState != null) {
			BaseStatePerference sp = new BaseStatePerference();
			sp.load(getClass().getName());
			InjectUtil.autoRestore(this, sp);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		InjectUtil.inject(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		InjectUtil.inject(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (Const.auto_save) {
			outState.putBoolean("saveFlg", true);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		if (Const.auto_save) {
			BaseStatePerference sp = new BaseStatePerference();
			InjectUtil.autoSave(this, sp);
			sp.commit(getClass().getName());
		}
		super.onPause();
	}
}
