/*
 * Stand-in for the kankan wheel widget library, which no registry serves: a small working wheel
 * that shows its current item between its neighbours. Dragging it up or down by a row's height, or
 * setCurrentItem, moves to another item and tells the scroll listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends TextView
{
	private String[] items = new String[0];
	private int current = 0;
	private int visibleItems = 5;
	private float downY;
	private final List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setItems(String[] items)
	{
		this.items = items == null ? new String[0] : items;
		current = Math.max(0, Math.min(current, this.items.length - 1));
		show();
	}

	public void setVisibleItems(int count)
	{
		visibleItems = count;
		setLines(Math.max(1, Math.min(count, 3)));
		show();
	}

	public void addScrollingListener(OnWheelScrollListener listener)
	{
		listeners.add(listener);
	}

	public int getCurrentItem()
	{
		return current;
	}

	/** Moves to the item as a finished scroll does. */
	public void setCurrentItem(int index)
	{
		if (items.length == 0)
		{
			return;
		}
		for (OnWheelScrollListener l : listeners)
		{
			l.onScrollingStarted(this);
		}
		// An index out of range is clamped here, unlike the kankan wheel, which ignores it when
		// not cyclic.
		current = Math.max(0, Math.min(index, items.length - 1));
		show();
		for (OnWheelScrollListener l : listeners)
		{
			l.onScrollingFinished(this);
		}
	}

	private void show()
	{
		if (items.length == 0)
		{
			setText("");
			return;
		}
		StringBuilder sb = new StringBuilder();
		int around = Math.min(visibleItems, 3) / 2;
		for (int i = current - around; i <= current + around; i++)
		{
			if (i > current - around)
			{
				sb.append('\n');
			}
			sb.append(i >= 0 && i < items.length ? items[i] : "");
		}
		setText(sb.toString());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downY = event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			int rows = (int) ((downY - event.getY()) / Math.max(1, getLineHeight()));
			if (rows != 0)
			{
				setCurrentItem(current + rows);
			}
		}
		return true;
	}
}
