package net.norvatec.fw.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Turns raw values into display values, and gives the image options, for ViewUtil.bindView.
 */
public interface ValueFix {
	Object fix(Object value, String valueFixType);

	DisplayImageOptions imageOptions(String imageType);
}
