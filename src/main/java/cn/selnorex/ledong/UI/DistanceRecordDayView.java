package cn.selnorex.ledong.UI;

import android.content.Context;

/** The day's distance per hour, in km. */
public class DistanceRecordDayView extends StepRecordView
{
	public DistanceRecordDayView(Context context)
	{
		super(context);
	}

	public void setData(float[] data)
	{
		// The values are copied, so later changes to the caller's array leave the chart unchanged.
		setData(data.clone(), hourLabels(data.length));
	}
}
