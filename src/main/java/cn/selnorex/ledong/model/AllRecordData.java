package cn.selnorex.ledong.model;

/** One bar of a week or month chart: a total and the label of its day. */
public class AllRecordData
{
	public int steps;
	/**
	 * The label: "MM/dd" in the step charts.
	 */
	public String date;

	public AllRecordData(int steps, String date)
	{
		this.steps = steps;
		this.date = date;
	}
}
