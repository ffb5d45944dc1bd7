package cn.selnorex.ledong.model;

/** One hour of steps and calories read from the band and not yet uploaded. */
public class SportsData
{
	/**
	 * The row id in sports; deleteSportsData(sid) removes only that row.
	 */
	public int sid;
	public int sport_steps;
	public int sport_cal;
	public long sport_time_stamp;
}
