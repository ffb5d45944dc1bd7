package cn.selnorex.ledong.model;

/** How many sport records are being uploaded now. */
public class SportDataSendInfo
{
	/**
	 * Static, so shared by every screen and service of the process.
	 */
	public static int curCount = 0;
	public static int curTodayCount = 0;
}
