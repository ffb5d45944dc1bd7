/*
 * Builds the popup's view in code: a vertical white mContent holding a horizontal row of wheels at
 * index 0 and the OK button at index 1. Subclasses rely on those indexes to add wheels to the row
 * and to reuse the button. Showing and placing the popup are left to the caller.
 */
package cn.selnorex.ledong.UI;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.peldadex.ledong.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * A popup at the bottom of the screen with a wheel of the items and an OK button that closes it.
 * The wheel reports the chosen item through the listener.
 */
public class SelectWheelPopupWindow extends PopupWindow
{
	protected final Activity mActivity;
	protected final LinearLayout mContent;
	protected final WheelView mWheel;

	public SelectWheelPopupWindow(Activity activity, String[] items, int visibleItems, int current,
			OnWheelScrollListener listener)
	{
		super(activity);
		mActivity = activity;
		mContent = new LinearLayout(activity);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);
		LinearLayout wheels = new LinearLayout(activity);
		mContent.addView(wheels);
		// The wheel row is added before the button, so it sits above it.
		mWheel = addWheel(wheels, items, visibleItems, current, listener);
		Button ok = new Button(activity);
		ok.setId(R.id.wheel_ok);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		mContent.addView(ok);
		setContentView(mContent);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events and, with the background drawable set below,
		// close on Back or on a touch outside it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/** The same popup, which also tells the caller when it closes. */
	public SelectWheelPopupWindow(Activity activity, String[] items, int visibleItems, int current,
			OnWheelScrollListener listener, OnDismissListener dismissListener)
	{
		this(activity, items, visibleItems, current, listener);
		// The dismiss listener is also called when the OK button closes the popup.
		setOnDismissListener(dismissListener);
	}

	protected WheelView addWheel(LinearLayout parent, String[] items, int visibleItems, int current,
			OnWheelScrollListener listener)
	{
		WheelView wheel = new WheelView(mActivity);
		wheel.setVisibleItems(visibleItems);
		wheel.setItems(items);
		wheel.setCurrentItem(current);
		if (listener != null)
		{
			wheel.addScrollingListener(listener);
		}
		// A width of 0 with weight 1 shares the row equally among all its wheels, for example a
		// third each for the height popup's three.
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public WheelView getWheel()
	{
		return mWheel;
	}

	public void setWheelCurrentItem(int index)
	{
		mWheel.setCurrentItem(index);
	}
}
