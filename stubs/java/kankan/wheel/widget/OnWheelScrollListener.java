package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel library (not served by any registry): told when a drag on a
 * WheelView starts and ends.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
