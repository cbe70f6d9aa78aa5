package net.norvatec.fw.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The IDialog of the framework: plain Toasts and an AlertDialog with 确定 and 取消.
 */
public class DhDialog implements IDialog {

	@Override
	public void showToastShort(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showDialog(Context ctx, String title, String msg, final DialogCallBack cb) {
		// The button's which (BUTTON_POSITIVE is -1) goes to the callback unchanged.
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cb != null) {
					cb.onClick(which);
				}
			}
		};
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", l).setNegativeButton("取消", l).show();
	}

	@Override
	public Dialog showProgressDialog(Context ctx) {
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			return null;
		}
		return ProgressDialog.show(ctx, null, "加载中...", true, false);
	}
}
