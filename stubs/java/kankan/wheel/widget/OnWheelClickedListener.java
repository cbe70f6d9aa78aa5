package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel library (not served by any registry): told which item of a
 * WheelView was tapped.
 */
public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
