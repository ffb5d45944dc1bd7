/*
 * Draws a night from a map of SleepTime lists keyed "AWAKE", "LIGHT" and "DEEP"; any other key is
 * ignored. setData stores the map and redraws. setContentSize must be called first, since the
 * drawing is scaled to those sizes and not to the view's measured size. onDraw first finds the
 * earliest start and latest end over all the lists, then maps each interval onto the width.
 */
package cn.selnorex.ledong.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.selnorex.ledong.model.SleepTime;

import java.util.List;
import java.util.Map;

/** A night on a time line: its deep, light and awake intervals as bands of three heights. */
public class SleepRecordView extends View
{
	private static final String[] KEYS = { "AWAKE", "LIGHT", "DEEP" };
	private static final String[] COLORS = { "#F2B134", "#6FA8FF", "#1B3F8B" };
	private int mContentWidth;
	private int mContentHeight;
	private Map<String, List<SleepTime>> mData;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SleepRecordView(Context context)
	{
		super(context);
	}

	public void setContentSize(int width, int height)
	{
		mContentWidth = width;
		mContentHeight = height;
	}

	public void setData(Map<String, List<SleepTime>> data)
	{
		mData = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mData == null)
		{
			return;
		}
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		for (String key : KEYS)
		{
			List<SleepTime> list = mData.get(key);
			for (int i = 0; list != null && i < list.size(); i++)
			{
				start = Math.min(start, list.get(i).startTime);
				end = Math.max(end, list.get(i).endTime);
			}
		}
		// With no intervals, or none ending after the earliest start, there is no span to scale
		// by, so nothing is drawn.
		if (end <= start)
		{
			return;
		}
		for (int k = 0; k < KEYS.length; k++)
		{
			List<SleepTime> list = mData.get(KEYS[k]);
			mPaint.setColor(Color.parseColor(COLORS[k]));
			// Bands start lower the later their key: awake from 1/4 of the height, light from 1/2
			// and deep from 3/4, all down to the bottom, so awake bars are the tallest.
			float top = mContentHeight * (k + 1) / 4f;
			for (int i = 0; list != null && i < list.size(); i++)
			{
				// Example: with a span from 0 to 3600 on 720 px, an interval from 900 to 1800
				// covers x 180 to 360.
				float left = mContentWidth * (list.get(i).startTime - start) / (float) (end - start);
				float right = mContentWidth * (list.get(i).endTime - start) / (float) (end - start);
				// Each bar is at least one pixel wide, so very short intervals still show.
				canvas.drawRect(left, top, Math.max(left + 1, right), mContentHeight, mPaint);
			}
		}
	}
}
