package cn.selnorex.ledong.model;

/** The steps and calories of one day. */
public class SportsEveryDate
{
	public int date_steps;
	public int date_cal;
	/**
	 * Local midnight of the day, in milliseconds.
	 */
	public long date_time_stamp;
}
