package cn.selnorex.ledong.UI;

import android.content.Context;

import cn.selnorex.ledong.model.AllSleepRecordData;

import java.util.List;

/** The hours slept on the days of a week, against the sleep goal. */
public class AllSleepRecordView extends StepRecordView
{
	public AllSleepRecordView(Context context)
	{
		super(context);
	}

	public void setData(List<AllSleepRecordData> list)
	{
		float[] values = new float[list.size()];
		String[] labels = new String[list.size()];
		for (int i = 0; i < values.length; i++)
		{
			// dsleeps is drawn as a float, so the value over the bar shows up to two decimals.
			values[i] = (float) list.get(i).dsleeps;
			labels[i] = list.get(i).date;
		}
		setData(values, labels);
	}
}
