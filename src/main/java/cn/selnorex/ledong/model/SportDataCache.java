package cn.selnorex.ledong.model;

/** One hour of a day's sport as the cloud keeps it: day number, hour, steps, calories, distance. */
public class SportDataCache
{
	/**
	 * 0 to 23; sport_cache holds one row per day and hour.
	 */
	public int sportDataHour;
	public int sportDataSteps;
	public int sportDataCal;
	public float sportDataDis;
	/**
	 * Days since 1970, counted in UTC when the cloud sends them.
	 */
	public long sportDataDate;

	public SportDataCache(long date, int hour, int steps, int cal, float dis)
	{
		this.sportDataDate = date;
		this.sportDataHour = hour;
		this.sportDataSteps = steps;
		this.sportDataCal = cal;
		this.sportDataDis = dis;
	}

	@Override
	public String toString()
	{
		return "SportDataCache[date=" + sportDataDate + ", hour=" + sportDataHour + ", steps=" + sportDataSteps
				+ ", cal=" + sportDataCal + ", dis=" + sportDataDis + "]";
	}
}
