package cn.selnorex.ledong.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.selnorex.ledong.model.AllRecordData;
import cn.selnorex.ledong.model.AllSleepRecordData;
import cn.selnorex.ledong.model.RemindNotesData;
import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.model.SportDataCache;
import cn.selnorex.ledong.model.SportsData;
import cn.selnorex.ledong.model.SportsEveryDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's SQLite store. sports and sleep hold the band's records until they are uploaded;
 * sport_cache holds the hours of each day (from the band or the cloud) that the charts show;
 * sleep_cache holds the sleep records the charts show; remind_notes holds the reminders.
 * A query of the caches that finds nothing sets re[0] to 2000: the caller then asks the cloud.
 */
public class DBService
{
	public static final int NOT_IN_LOCAL = 2000;
	private static final String DAY = "yyyy-MM-dd";
	/**
	 * 24 × 3600 × 1000 = 86 400 000 ms.
	 */
	private static final long DAY_MS = 24 * 3600 * 1000L;
	private static Helper helper;
	private static Context helperContext;

	private static class Helper extends SQLiteOpenHelper
	{
		Helper(Context context)
		{
			super(context, "ledong.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE sports (sid INTEGER PRIMARY KEY AUTOINCREMENT, steps INTEGER, cal INTEGER, time_stamp INTEGER)");
			db.execSQL("CREATE TABLE sleep (sid INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, time_stamp INTEGER)");
			// day is "yyyy-MM-dd" text; the (day, hour) key allows one row per hour.
			db.execSQL("CREATE TABLE sport_cache (day TEXT, hour INTEGER, steps INTEGER, cal INTEGER, dis REAL, PRIMARY KEY (day, hour))");
			// The key (type, time_stamp) keeps a record from being cached twice.
			db.execSQL("CREATE TABLE sleep_cache (type INTEGER, time_stamp INTEGER, PRIMARY KEY (type, time_stamp))");
			db.execSQL("CREATE TABLE remind_notes (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, hours INTEGER, minutes INTEGER, week TEXT, set_ok INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	public DBService(Context context)
	{
		synchronized (DBService.class)
		{
			// one open helper for the running application
			if (helper == null || helperContext != context.getApplicationContext())
			{
				helperContext = context.getApplicationContext();
				helper = new Helper(helperContext);
			}
		}
	}

	protected SQLiteDatabase db()
	{
		// SQLiteOpenHelper keeps returning the same open database, so callers do not close it.
		return helper.getWritableDatabase();
	}

	private static String day(long ms)
	{
		// SimpleDateFormat is not thread-safe, so a new one is made per call.
		return new SimpleDateFormat(DAY).format(new Date(ms));
	}

	private static long dayStart(String day)
	{
		try
		{
			return new SimpleDateFormat(DAY).parse(day).getTime();
		}
		catch (ParseException e)
		{
			// An unparsable day gives 0, the start of 1970 in UTC.
			return 0;
		}
	}

	private static long dayStart(Calendar calendar)
	{
		// Local midnight of the calendar's day: formatting to yyyy-MM-dd drops the time.
		return dayStart(day(calendar.getTimeInMillis()));
	}

	// ---------------------------------------------------------------- band records to upload

	public void saveSportsData(SportsData data)
	{
		ContentValues v = new ContentValues();
		v.put("steps", data.sport_steps);
		v.put("cal", data.sport_cal);
		v.put("time_stamp", data.sport_time_stamp);
		db().insert("sports", null, v);
	}

	public void saveSleepData(SleepData data)
	{
		ContentValues v = new ContentValues();
		v.put("type", data.sleep_type);
		v.put("time_stamp", data.sleep_time_stamp);
		db().insert("sleep", null, v);
	}

	public int getSportsDataCount()
	{
		return count("sports");
	}

	public int getSleepDataCount()
	{
		return count("sleep");
	}

	private int count(String table)
	{
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
		try
		{
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
		finally
		{
			c.close();
		}
	}

	public List<SportsData> getSportsDataList()
	{
		return sports(db().rawQuery("SELECT sid, steps, cal, time_stamp FROM sports ORDER BY time_stamp", null));
	}

	/** The band's records of the calendar's day. */
	public List<SportsData> getSportsDataList(Calendar calendar)
	{
		long start = dayStart(calendar);
		// From midnight up to, not including, the next midnight.
		return sports(db().rawQuery("SELECT sid, steps, cal, time_stamp FROM sports WHERE time_stamp >= ? AND time_stamp < ? ORDER BY time_stamp",
				new String[] { "" + start, "" + (start + DAY_MS) }));
	}

	private List<SportsData> sports(Cursor c)
	{
		List<SportsData> list = new ArrayList<SportsData>();
		while (c.moveToNext())
		{
			SportsData d = new SportsData();
			d.sid = c.getInt(0);
			d.sport_steps = c.getInt(1);
			d.sport_cal = c.getInt(2);
			d.sport_time_stamp = c.getLong(3);
			list.add(d);
		}
		c.close();
		return list;
	}

	public List<SleepData> getSleepDataList()
	{
		// For records with the same stamp, the older row comes first.
		return sleep(db().rawQuery("SELECT sid, type, time_stamp FROM sleep ORDER BY time_stamp, sid", null));
	}

	/** The band's sleep records from noon of the day before the calendar's day to its end. */
	public List<SleepData> getSleepDataList(Calendar calendar)
	{
		long start = dayStart(calendar);
		return sleep(db().rawQuery("SELECT sid, type, time_stamp FROM sleep WHERE time_stamp >= ? AND time_stamp < ? ORDER BY time_stamp, sid",
				new String[] { "" + (start - DAY_MS / 2), "" + (start + DAY_MS) }));
	}

	private List<SleepData> sleep(Cursor c)
	{
		List<SleepData> list = new ArrayList<SleepData>();
		while (c.moveToNext())
		{
			list.add(new SleepData(c.getInt(0), c.getInt(1), c.getLong(2)));
		}
		c.close();
		return list;
	}

	public void deleteSportsData()
	{
		db().delete("sports", null, null);
	}

	public void deleteSportsData(int sid)
	{
		db().delete("sports", "sid = ?", new String[] { "" + sid });
	}

	public void deleteSleepData()
	{
		db().delete("sleep", null, null);
	}

	public void deleteSleepData(int sid)
	{
		db().delete("sleep", "sid = ?", new String[] { "" + sid });
	}

	// ---------------------------------------------------------------- hours of sport per day

	/** Adds the hours to the days' cache; an hour already there is replaced. */
	public void saveSportsCacheData(String day, int hour, int steps, int cal, float dis)
	{
		ContentValues v = new ContentValues();
		v.put("day", day);
		v.put("hour", hour);
		v.put("steps", steps);
		v.put("cal", cal);
		v.put("dis", dis);
		// With (day, hour) as the key, a second save of an hour replaces the first.
		db().insertWithOnConflict("sport_cache", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Replaces the cached hours of the days from start to end (yyyy-MM-dd) with the cloud's. */
	public void upDateSportsCacheData(List<SportDataCache> list, String start, String end)
	{
		// the days arrive as days since 1970 (UTC)
		SimpleDateFormat gmt = new SimpleDateFormat(DAY);
		// Day number d is d × 86 400 000 ms after 1970 UTC; formatted in GMT, it gives that UTC
		// date rather than the local one.
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		SQLiteDatabase db = db();
		db.beginTransaction();
		try
		{
			// db() returns the same database, so this delete and the saves below join the
			// transaction and are undone together on failure.
			delSportsCacheData(start, end);
			for (SportDataCache d : list)
			{
				saveSportsCacheData(gmt.format(new Date(d.sportDataDate * DAY_MS)), d.sportDataHour, d.sportDataSteps, d.sportDataCal,
						d.sportDataDis);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public void delSportsCacheData(String start, String end)
	{
		// "yyyy-MM-dd" text sorts in date order, so this is the day range with end included.
		db().delete("sport_cache", "day >= ? AND day <= ?", new String[] { start, end });
	}

	public void delAllSportsCacheData()
	{
		db().delete("sport_cache", null, null);
	}

	public List<SportDataCache> getCacheDataByHours(String start, String end, int[] re)
	{
		List<SportDataCache> list = new ArrayList<SportDataCache>();
		Cursor c = db().rawQuery("SELECT day, hour, steps, cal, dis FROM sport_cache WHERE day >= ? AND day <= ? ORDER BY day, hour",
				new String[] { start, end });
		while (c.moveToNext())
		{
			// Local midnight divided by DAY_MS turns the cached day back into a day number.
			list.add(new SportDataCache(dayStart(c.getString(0)) / DAY_MS, c.getInt(1), c.getInt(2), c.getInt(3), c.getFloat(4)));
		}
		c.close();
		// An empty range gives an empty list and 2000.
		re[0] = list.isEmpty() ? NOT_IN_LOCAL : 0;
		return list;
	}

	/** The steps and calories of the calendar's day, from its cached hours. */
	public SportsEveryDate getSportsEveryDate(Calendar calendar)
	{
		SportsEveryDate d = new SportsEveryDate();
		String day = day(calendar.getTimeInMillis());
		Cursor c = db().rawQuery("SELECT SUM(steps), SUM(cal) FROM sport_cache WHERE day = ?", new String[] { day });
		if (c.moveToFirst())
		{
			d.date_steps = c.getInt(0);
			d.date_cal = c.getInt(1);
		}
		c.close();
		d.date_time_stamp = dayStart(day);
		return d;
	}

	/** The step totals of count days, oldest first, ending offset days before today. */
	public List<AllRecordData> getAllRecordDataList(int offset, int count)
	{
		List<AllRecordData> list = new ArrayList<AllRecordData>();
		Calendar c = Calendar.getInstance();
		// The walk starts at the first day: offset 0 and count 7 start six days ago and end today.
		c.add(Calendar.DAY_OF_MONTH, -(offset + count - 1));
		SimpleDateFormat label = new SimpleDateFormat("MM/dd");
		for (int i = 0; i < count; i++)
		{
			list.add(new AllRecordData(getSportsEveryDate(c).date_steps, label.format(c.getTime())));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	// ---------------------------------------------------------------- sleep records of the charts

	public void saveSleepCacheData(SleepData data)
	{
		ContentValues v = new ContentValues();
		v.put("type", data.sleep_type);
		v.put("time_stamp", data.sleep_time_stamp);
		// A record already cached is kept as it is.
		db().insertWithOnConflict("sleep_cache", null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void delAllSleepCacheData()
	{
		db().delete("sleep_cache", null, null);
	}

	/** The cached sleep records of the days from start to end (yyyy-MM-dd). */
	public List<SleepData> getSleepCacheDataList(String start, String end, int[] re)
	{
		List<SleepData> list = sleep(db().rawQuery(
				"SELECT 0, type, time_stamp FROM sleep_cache WHERE time_stamp >= ? AND time_stamp < ? ORDER BY time_stamp, type = 17, type <> 16",
				new String[] { "" + dayStart(start), "" + (dayStart(end) + DAY_MS) }));
		re[0] = list.isEmpty() ? NOT_IN_LOCAL : 0;
		return list;
	}

	/** Hours of light and deep sleep of the nights that end on the day. */
	private double sleepHours(Date day)
	{
		String d = day(day.getTime());
		int[] re = new int[1];
		// The day before is read too, so a night begun that evening is whole.
		List<SleepData> list = getSleepCacheDataList(day(dayStart(d) - DAY_MS), d, re);
		List<HashMap<String, List<SleepTime>>> nights = DataService.getOneDaySleepTimeListByDate(list);
		double ms = 0;
		if (nights != null)
		{
			for (HashMap<String, List<SleepTime>> night : nights)
			{
				// A night counts only for the day its first interval ends on.
				if (d.equals(day(night.get("datetime").get(0).endTime)))
				{
					ms += DataService.totalLightSleep(night) + DataService.totalDeepSleep(night);
				}
			}
		}
		// Milliseconds to hours, two decimals: 27 000 000 / 36 000 = 750, rounded and divided by
		// 100 gives 7.5.
		return Math.round(ms / 36000.0) / 100.0;
	}

	/** The hours slept on count days from firstDay, labelled with their dates. */
	public List<AllSleepRecordData> getAllSleepRecordDataList(int offset, int count, Date firstDay)
	{
		return sleepDays(firstDay, count, "MM/dd");
	}

	/** The hours slept on the days of a month from its first day, labelled with the day of the month. */
	public List<AllSleepRecordData> getAllMonthSleepRecordDataList(int offset, int days, Date firstDayOfMonth)
	{
		return sleepDays(firstDayOfMonth, days, "d");
	}

	private List<AllSleepRecordData> sleepDays(Date firstDay, int count, String labelFormat)
	{
		List<AllSleepRecordData> list = new ArrayList<AllSleepRecordData>();
		Calendar c = Calendar.getInstance();
		c.setTime(firstDay);
		SimpleDateFormat label = new SimpleDateFormat(labelFormat);
		for (int i = 0; i < count; i++)
		{
			// Each day runs its own sleepHours query.
			list.add(new AllSleepRecordData(sleepHours(c.getTime()), label.format(c.getTime())));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	// ---------------------------------------------------------------- reminders

	public int getRemindNotesCount()
	{
		return count("remind_notes");
	}

	public List<RemindNotesData> getRemindNotesList()
	{
		List<RemindNotesData> list = new ArrayList<RemindNotesData>();
		// Highest id first, so the newest reminder heads the list.
		Cursor c = db().rawQuery("SELECT id, type, hours, minutes, week, set_ok FROM remind_notes ORDER BY id DESC", null);
		while (c.moveToNext())
		{
			RemindNotesData d = new RemindNotesData();
			d.remind_id = c.getInt(0);
			d.remind_type = c.getInt(1);
			d.remind_time_hours = c.getInt(2);
			d.remind_time_minutes = c.getInt(3);
			d.remind_week = c.getString(4);
			d.remind_set_ok = c.getInt(5);
			list.add(d);
		}
		c.close();
		return list;
	}

	/** Stores a new reminder (remind_id 0, which then gets its id; the list shows it first) or updates the one with its id. */
	public void saveRemindNotesData(RemindNotesData data)
	{
		ContentValues v = new ContentValues();
		v.put("type", data.remind_type);
		v.put("hours", data.remind_time_hours);
		v.put("minutes", data.remind_time_minutes);
		v.put("week", data.remind_week);
		v.put("set_ok", data.remind_set_ok);
		// If the id has no row, the reminder falls through to an insert and gets a new id.
		if (data.remind_id > 0 && db().update("remind_notes", v, "id = ?", new String[] { "" + data.remind_id }) > 0)
		{
			return;
		}
		data.remind_id = (int) db().insert("remind_notes", null, v);
	}

	public void deleteRemindNoteByID(int id)
	{
		db().delete("remind_notes", "id = ?", new String[] { "" + id });
	}

	public void deleteRemindNotesTableData()
	{
		db().delete("remind_notes", null, null);
	}
}
