package apps.utils;

import java.util.Calendar;

/** Day arithmetic on Unix times. */
public class TimesrUtils
{
	/** The first second (Unix seconds) of the calendar's day, in its time zone. */
	public static long getTimesMorning(Calendar calendar)
	{
		// Works on a clone, so the caller's calendar is left as it was.
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** The number of whole days since 1970-01-01 of a time in Unix seconds. */
	public static long getUnixDate(long seconds)
	{
		// Whole days in UTC, e.g. 86400 gives 1. Times before 1970 round toward zero.
		return seconds / (24 * 3600);
	}
}
