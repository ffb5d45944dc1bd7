package cn.selnorex.ledong.UI;

import android.content.Context;

/** The day's calories per hour. */
public class CaloriesRecordDayView extends StepRecordView
{
	public CaloriesRecordDayView(Context context)
	{
		// Draws as StepRecordView does, with the inherited setData methods.
		super(context);
	}
}
