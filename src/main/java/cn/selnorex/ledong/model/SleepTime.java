package cn.selnorex.ledong.model;

import java.io.Serializable;

/** One interval of a night, from startTime to endTime. */
public class SleepTime implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Milliseconds. The end of a night's first interval decides which day the night counts for.
	 */
	public long startTime;
	public long endTime;

	public SleepTime(long startTime, long endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
