package cn.selnorex.ledong.UI;

import android.content.Context;

/** The hours slept on the days of a month, against the sleep goal. */
public class AllMonthSleepRecordView extends AllSleepRecordView
{
	public AllMonthSleepRecordView(Context context)
	{
		// Adds nothing to AllSleepRecordView and draws the same way.
		super(context);
	}
}
