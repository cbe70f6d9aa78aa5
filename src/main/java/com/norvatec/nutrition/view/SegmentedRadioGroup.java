package com.norvatec.nutrition.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.norvatec.nutrition.R;

/**
 * A RadioGroup drawn as one segmented bar: the first, middle and last buttons get the left,
 * middle and right segment backgrounds.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int bg = i == 0 ? R.drawable.segment_radio_left : i == count - 1 ? R.drawable.segment_radio_right
					: R.drawable.segment_radio_middle;
			getChildAt(i).setBackgroundResource(bg);
		}
	}
}
