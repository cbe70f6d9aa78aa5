package net.norvatec.fw.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Toasts and confirm dialogs; the IocContainer hands out the bound implementation.
 */
public interface IDialog {
	void showToastShort(Context ctx, String text);

	void showDialog(Context ctx, String title, String msg, DialogCallBack cb);

	/** A modal "loading" dialog on the screen ctx, or null when ctx is not a running Activity. */
	Dialog showProgressDialog(Context ctx);
}
