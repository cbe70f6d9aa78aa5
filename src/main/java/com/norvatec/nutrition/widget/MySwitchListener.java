/*
 * Turns views in an activity on or off when a switch toggles. Row 0 of the id array holds
 * TextViews, which also turn black or gray; row 1 holds other views whose clickability follows.
 * setArrayId must be called before the first toggle, and isState returns the last checked value.
 */
package com.norvatec.nutrition.widget;

import android.app.Activity;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

public class MySwitchListener implements CompoundButton.OnCheckedChangeListener {

	private Activity ac;
	private boolean state;// 开启状态
	private int[][] arrayId;// arrayId[0][]是textView的id，arrayId[1][]是其他要设置clickable的控件

	public MySwitchListener(Activity ac) {
		this.ac = ac;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The row-1 loop sits inside the row-0 loop, so it runs once per TextView. With an empty
		// row 0, the row-1 views are never changed.
		if (!isChecked) {
			for (int id : getArrayId()[0]) {
				TextView tv = (TextView) ac.findViewById(id);
				tv.setClickable(false);
				tv.setTextColor(Color.GRAY);

				for (int i : getArrayId()[1]) {
					ac.findViewById(i).setClickable(false);
				}
			}

		} else {
			for (int id : getArrayId()[0]) {
				TextView tv = (TextView) ac.findViewById(id);
				tv.setClickable(true);
				tv.setTextColor(Color.BLACK);

				for (int i : getArrayId()[1]) {
					ac.findViewById(i).setClickable(true);
				}
			}
		}
		state = isChecked;
	}

	public boolean isState() {
		return state;
	}

	public int[][] getArrayId() {
		return arrayId;
	}

	public void setArrayId(int[][] arrayId) {
		this.arrayId = arrayId;
	}

}
