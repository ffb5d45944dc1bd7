package cn.selnorex.ledong.model;

/** One bar of a sleep week or month chart: hours slept and the label of its day. */
public class AllSleepRecordData
{
	/**
	 * Hours rounded to two decimals, e.g. 7.5.
	 */
	public double dsleeps;
	public String date;

	public AllSleepRecordData(double dsleeps, String date)
	{
		this.dsleeps = dsleeps;
		this.date = date;
	}
}
