/*
 * Lets the user pick a height on three digit wheels and returns it to the caller. The first wheel
 * covers 0–2 and starts at 1, and the second covers 0–9 and starts at 6. The third covers 0–9, and
 * the last two wheels wrap around. Clicking a wheel item scrolls it into place. OK joins the three
 * current digits into a string sent back under "result" with result code 30, while cancel just
 * finishes.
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

public class HeightSelectActivity extends BaseActivity {

	@InjectView(id = R.id.height_select_1)
	WheelView height_select_1;
	@InjectView(id = R.id.height_select_2)
	WheelView height_select_2;
	@InjectView(id = R.id.height_select_3)
	WheelView height_select_3;
	@InjectView(click = "toSelect", id = R.id.height_select_ok)
	View height_select_ok;
	@InjectView(click = "toSelect", id = R.id.height_select_cancel)
	View height_select_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_height_select);

		height_select_1.setViewAdapter(new NumericWheelAdapter(this, 0, 2));
		height_select_1.setCurrentItem(1);
		height_select_2.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		height_select_2.setCyclic(true);
		height_select_2.setCurrentItem(6);
		height_select_3.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		height_select_3.setCyclic(true);

		// One listener serves all three wheels; it animates whichever wheel was clicked to the
		// tapped index.
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		height_select_1.addClickingListener(click);
		height_select_2.addClickingListener(click);
		height_select_3.addClickingListener(click);
	}

	public void toSelect(View v) {
		switch (v.getId()) {
		case R.id.height_select_cancel:
			HeightSelectActivity.this.finish();
			break;
		case R.id.height_select_ok:
			// The leading empty string makes this string concatenation rather than integer
			// addition: digits 1, 7 and 2 give "172", not 10.
			String result = "" + height_select_1.getCurrentItem() + height_select_2.getCurrentItem() + height_select_3.getCurrentItem();
			
			Intent it = new Intent();
			it.putExtra("result", result);
			// The caller must test for result code 30, not RESULT_OK; the cancel branch never
			// calls setResult.
			HeightSelectActivity.this.setResult(30, it); 
			HeightSelectActivity.this.finish();
			break;
		default:
			break;
		}

	}
}
