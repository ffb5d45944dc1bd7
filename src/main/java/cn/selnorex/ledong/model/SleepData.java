package cn.selnorex.ledong.model;

/**
 * One sleep record from the band: its type (0 deep, 1 light, 2 awake, 3 asleep, 16 sleep start,
 * 17 wake) and the moment it was taken, in milliseconds.
 */
public class SleepData
{
	/**
	 * This is 0 for records read from sleep_cache, which keeps no id.
	 */
	public int sleep_id;
	public int sleep_type;
	/**
	 * The sleep tables order records by this stamp, then by id.
	 */
	public long sleep_time_stamp;

	public SleepData(int sleep_id, int sleep_type, long sleep_time_stamp)
	{
		this.sleep_id = sleep_id;
		this.sleep_type = sleep_type;
		this.sleep_time_stamp = sleep_time_stamp;
	}

	@Override
	public String toString()
	{
		return "SleepData[id=" + sleep_id + ", type=" + sleep_type + ", time=" + sleep_time_stamp + "]";
	}
}
