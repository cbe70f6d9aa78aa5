package net.norvatec.fw.util;

import android.content.Context;

public class DhUtil {
	/** dp to pixels on this screen. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
