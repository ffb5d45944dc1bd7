/*
 * Turns a list of AllRecordData into the parallel values and labels of StepRecordView, one bar per
 * element in list order, with steps as the height and date as the label.
 */
package cn.selnorex.ledong.UI;

import android.content.Context;

import cn.selnorex.ledong.model.AllRecordData;

import java.util.List;

/** Days of steps against the goal, labelled with their dates. */
public class AllRecordView extends StepRecordView
{
	public AllRecordView(Context context)
	{
		super(context);
	}

	public void setData(List<AllRecordData> list)
	{
		float[] values = new float[list.size()];
		String[] labels = new String[list.size()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = list.get(i).steps;
			labels[i] = list.get(i).date;
		}
		setData(values, labels);
	}
}
