package cn.selnorex.ledong.UI;

import android.app.Activity;

import kankan.wheel.widget.OnWheelScrollListener;

/** The wheel popup that also tells the caller when it closes. */
public class SelectWheelPopupWindow2 extends SelectWheelPopupWindow
{
	public SelectWheelPopupWindow2(Activity activity, String[] items, int visibleItems, int current,
			OnWheelScrollListener listener, OnDismissListener dismissListener)
	{
		super(activity, items, visibleItems, current, listener);
		setOnDismissListener(dismissListener);
	}
}
