package cn.selnorex.ledong.UI;

import android.content.Context;
import android.view.View;

/** A circular range bar the overview screens keep a field of; none of them draws one. */
public class CircularRangeSeekBar extends View
{
	public CircularRangeSeekBar(Context context)
	{
		// Sets no size and has no onDraw, so it shows nothing.
		super(context);
	}
}
