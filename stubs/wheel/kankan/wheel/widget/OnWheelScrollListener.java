/*
 * Stand-in for the kankan wheel widget library, which no registry serves: the listener that the
 * app's popups hand to a WheelView.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener
{
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
