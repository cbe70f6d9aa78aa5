package net.norvatec.fw.dialog;

import android.content.Context;

/**
 * Toasts and confirm dialogs; the IocContainer hands out the bound implementation.
 */
public interface IDialog {
	void showToastShort(Context ctx, String text);

	void showDialog(Context ctx, String title, String msg, DialogCallBack cb);
}
