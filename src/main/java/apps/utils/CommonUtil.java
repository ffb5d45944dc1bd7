package apps.utils;

import android.content.Context;

import cn.selnorex.ledong.model.SleepTime;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dates, formats and the range of sport days already fetched from the cloud. */
public class CommonUtil
{
	public static void updateGobalcontext(Context context)
	{
		PublicData.appContext2 = context;
	}

	/**
	 * Forgets the range of days fetched from the cloud when it no longer reaches today, so that the
	 * next login fetches from today backwards.
	 */
	public static void refreshCacheRegion(Context context)
	{
		// Type 3 reads a Long, 0 when the key is missing. A first run therefore counts as out of
		// date and resets the range.
		long end = (Long) ConfigHelper.getSharePref(context, "setting", "END_SYNSPORTDATE", 3);
		// This is days since 1970 counted in UTC, because getUnixDate divides Unix seconds and
		// ignores the local zone.
		long today = TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000);
		if (end < today)
		{
			ConfigHelper.setSharePref(context, "setting", "BEGIN_SYNSPORTDATE", today);
			ConfigHelper.setSharePref(context, "setting", "END_SYNSPORTDATE", today);
		}
	}

	/** Stores the range of days (days since 1970) fetched from the cloud, and the server's day. */
	public static void setSynSportDateToLocal(Context context, long begin, long end, long serverDay)
	{
		ConfigHelper.setSharePref(context, "setting", "BEGIN_SYNSPORTDATE", begin);
		ConfigHelper.setSharePref(context, "setting", "END_SYNSPORTDATE", end);
		ConfigHelper.setSharePref(context, "setting", "SERVER_CURDATE", serverDay);
	}

	public static boolean emailFormat(String email)
	{
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static String formatDate1(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getCurYear(Date date)
	{
		return new SimpleDateFormat("yyyy").format(date);
	}

	public static String getCurMonthOfYear(Date date)
	{
		return new SimpleDateFormat("MM").format(date);
	}

	public static String getCurDayOfMonth(Date date)
	{
		return new SimpleDateFormat("dd").format(date);
	}

	/** The Monday of the date's week. */
	public static Date getFirstDayOfWeek(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this gives the days back to Monday.
		// Monday 2 gives 0, Sunday 1 gives 6, Saturday 7 gives 5.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTime();
	}

	/** The Sunday of the week that starts on the given Monday. */
	public static Date getLastDayOfWeek(Date firstDay)
	{
		Calendar c = Calendar.getInstance();
		// Goes back to the Monday first, so any day of a week gives that week's Sunday.
		c.setTime(getFirstDayOfWeek(firstDay));
		c.add(Calendar.DAY_OF_MONTH, 6);
		return c.getTime();
	}

	/** Whether two times in Unix seconds fall on the same local day. */
	public static boolean isSameDay(long seconds1, long seconds2)
	{
		Calendar a = Calendar.getInstance();
		// Multiplied as a long, so times past 2038 do not overflow.
		a.setTimeInMillis(seconds1 * 1000);
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(seconds2 * 1000);
		// Compares year and day of year in the default time zone.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static double roundDouble(double value, int scale)
	{
		// Going through Double.toString rounds the decimal that is printed. For example, 2.675 at
		// scale 2 gives 2.68, while new BigDecimal(2.675) is 2.67499… and would give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** Adds a night's pieces to the day's map, list by list. */
	public static void myAddPieceSleepData(Map<String, List<SleepTime>> day, HashMap<String, List<SleepTime>> piece)
	{
		for (Map.Entry<String, List<SleepTime>> e : piece.entrySet())
		{
			List<SleepTime> list = day.get(e.getKey());
			// A key new to the day gets its own list. Lists already there are appended to, never
			// replaced.
			if (list == null)
			{
				list = new ArrayList<SleepTime>();
				day.put(e.getKey(), list);
			}
			list.addAll(e.getValue());
		}
	}
}
