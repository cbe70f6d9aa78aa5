package net.norvatec.fw.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.norvatec.fw.adapter.ValueFix;
import net.norvatec.fw.ioc.IocContainer;

/**
 * Shows a value in a view: text in a TextView; an image URL, a drawable id or a Drawable in an
 * ImageView. The app's ValueFix first turns the value into its display form by type.
 */
public class ViewUtil {

	public static void bindView(View v, Object value) {
		bindView(v, value, null);
	}

	public static void bindView(View v, Object value, String type) {
		if (v == null) {
			return;
		}
		ValueFix valueFix = IocContainer.getShare().get(ValueFix.class);
		value = valueFix.fix(value, type);
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (value instanceof Integer) {
				iv.setImageResource((Integer) value);
			} else if (value instanceof Drawable) {
				iv.setImageDrawable((Drawable) value);
			} else {
				// type picks the image options; ValueFix falls back to "default" for an unknown one.
				ImageLoader.getInstance().displayImage(value == null ? null : value.toString(), iv,
						valueFix.imageOptions(type));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setText(value == null ? "" : String.valueOf(value));
		}
	}
}
