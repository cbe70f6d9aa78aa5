package com.norvatec.nutrition.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A drop-down menu under its anchor. While it shows, the activity's window is dimmed to alpha;
 * a tap outside or dismiss() closes it and lifts the dimming.
 */
public class CustomPopupMenu extends PopupWindow {

	private float alpha = 1f;
	private Activity activity;

	public CustomPopupMenu(Context context) {
		super(context);
	}

	public CustomPopupMenu(Context context, float alpha) {
		super(context);
		this.alpha = alpha;
	}

	public void init(Activity activity, View contentView) {
		this.activity = activity;
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	/**
	 * Shows the menu under anchor, or closes it when it already shows.
	 */
	public void showPopupWindow(View anchor, int xoff, int yoff) {
		if (isShowing()) {
			dismiss();
			return;
		}
		setWindowAlpha(alpha);
		showAsDropDown(anchor, xoff, yoff);
	}

	private void setWindowAlpha(float value) {
		if (activity != null) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = value;
			activity.getWindow().setAttributes(lp);
		}
	}
}
