/*
 * Lets the user pick a three-digit weight on three wheels: the first offers 0 to 2, and the other
 * two offer 0 to 9 and wrap around. OK returns the digits joined as a string under "result" with
 * result code 40. Cancel finishes without setting any result.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvatec.nutrition.R;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.annotation.InjectView;

public class WeightSelectActivity extends BaseActivity {

	@InjectView(click = "toSelect", id = R.id.weight_select_ok)
	View weight_select_ok;
	@InjectView(click = "toSelect", id = R.id.weight_select_cancel)
	View weight_select_cancel;
	@InjectView(id = R.id.weight_select_1)
	WheelView weight_select_1;
	@InjectView(id = R.id.weight_select_2)
	WheelView weight_select_2;
	@InjectView(id = R.id.weight_select_3)
	WheelView weight_select_3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_select);
		weight_select_1.setViewAdapter(new NumericWheelAdapter(this, 0, 2));
		weight_select_2.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		weight_select_2.setCyclic(true);
		weight_select_3.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		weight_select_3.setCyclic(true);
		// Tapping an item scrolls its wheel to that item with animation, so a value can be picked
		// without dragging.
		OnWheelClickedListener click = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};

		weight_select_1.addClickingListener(click);
		weight_select_2.addClickingListener(click);
		weight_select_3.addClickingListener(click);
	}

	public void toSelect(View v) {
		switch (v.getId()) {
		case R.id.weight_select_ok:
			// The digits are joined as text, not added up: wheels at 0, 6, 5 give "065", so the
			// leading zero stays and the range is "000" to "299".
			String result = "" + weight_select_1.getCurrentItem()
					+ weight_select_2.getCurrentItem()
					+ weight_select_3.getCurrentItem();
			Intent data = new Intent();
			data.putExtra("result", result);
			setResult(40, data);
			finish();
			break;
		case R.id.weight_select_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
