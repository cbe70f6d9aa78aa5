package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the android-wheel library (not served by any registry): a wheel adapter whose items
 * are texts. An item is the given layout (or a plain TextView with NO_RESOURCE) with its text put
 * into the TextView itemTextResource (or into the item itself with NO_RESOURCE).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, NO_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/** Text size in sp. */
	public void setTextSize(int size) {
		textSize = size;
	}

	public void setItemTextResource(int id) {
		itemTextResourceId = id;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			if (itemResourceId == NO_RESOURCE) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(0xFF333333);
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				tv.setPadding(pad, pad, pad, pad);
				view = tv;
			} else {
				view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			}
			// the wheel measures and places its items itself, but a TextView's setText reads its layout params
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		View textView = itemTextResourceId == NO_RESOURCE ? view : view.findViewById(itemTextResourceId);
		if (textView instanceof TextView) {
			CharSequence text = getItemText(index);
			((TextView) textView).setText(text == null ? "" : text);
			((TextView) textView).setTextSize(textSize);
		}
		return view;
	}
}
