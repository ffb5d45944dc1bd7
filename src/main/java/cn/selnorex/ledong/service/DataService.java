/*
 * Computes chart and summary figures from step records and from ordered sleep-state records. The
 * sports methods either spread a day's numbers over 24 hourly slots or sum a list's steps or
 * calories. The sleep parsers walk records in order and turn each pair of neighbours into a
 * SleepTime interval, filed under "AWAKE", "LIGHT", "DEEP", "SLEEP" (and "AWAKE2") by the earlier
 * record's type. The total* and awakeTimes methods then read those maps back. The ByDate methods
 * first cut a longer list into segments between type-16 and type-17 markers, parse each segment
 * and tag it with a "datetime" entry.
 */
package cn.selnorex.ledong.service;

import android.content.Context;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.Logger;

import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.model.SportsData;
import cn.selnorex.ledong.model.SportsEveryDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataService
{

	private static final String TAG = "DataService";
	/**
	 * Static, so every DataService instance shares one context; of the sleep methods, only
	 * getOneDaySleepTimeList2 reads it, to store its wake count.
	 */
	private static Context mContext;
	/**
	 * Overwrites the shared static context for all callers, not just this instance.
	 */
	public DataService(Context context)
	{
		mContext = context;
	}

	/**
	 * 获取单天的24小时数据
	 */
	public static int[] get24HourSportsData(List<SportsData> mDaySportsDataList)
	{
		int[] data = new int[24];
		// Uses the default Calendar time zone and reads each timestamp as milliseconds, so records
		// are bucketed by hour of day alone, whatever their date. The list is rescanned once per
		// hour, 24 passes in all. Example: 300 steps at 08:10 and 200 at 08:50 give data[8] = 500.
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 24; i++)
		{
			data[i] = 0;
			for (SportsData mSportsData : mDaySportsDataList)
			{
				// The hour is recomputed for every record on every pass, because the one Calendar
				// is reused.
				calendar.setTime(new Date(mSportsData.sport_time_stamp));
				if (i == calendar.get(Calendar.HOUR_OF_DAY))
				{
					data[i] += mSportsData.sport_steps;
				}
			}
		}
		return data;
	}
	
	/**
	 * Puts the whole-day step total into the single slot for the hour of date_time_stamp and
	 * leaves the other 23 at zero. Example: a stamp at 14:05 with 8000 steps gives data[14] =
	 * 8000.
	 */
	public static int[] get24HourSportsData2(SportsEveryDate sportsEveryDate)
	{
		int[] data = new int[24];
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
		// Holds the same hour the loop tests and is used only in the log line.
		int date =calendar.get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < 24; i++)
		{
			data[i] = 0;
			if (i ==calendar.get(Calendar.HOUR_OF_DAY))
			{
				data[i] += sportsEveryDate.date_steps;
				Logger.i(TAG, "i="+i+" date="+date);
			}
		}
		return data;
	}
	
	/**
	 * Same single-slot layout as get24HourSportsData2, but the value is a distance in kilometres
	 * derived from the step count.
	 */
	public static float[] get24HourSportsData2_Distance(SportsEveryDate sportsEveryDate)
	{
		float[] data = new float[24];
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
		int date =calendar.get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < 24; i++)
		{
			data[i] = 0;
			if (i ==calendar.get(Calendar.HOUR_OF_DAY))
			{
				// Assumes 0.75 per step, divides by 1000 and rounds to two decimals. Example:
				// 12345 steps → 9258.75 → 9.25875 → ×100 = 925.875 → Math.round 926 → 9.26.
				float distance = Math.round(((float) sportsEveryDate.date_steps * 0.75)/1000 * 100) / 100f;
				data[i] += distance;
				Logger.i(TAG, "i="+i+" date="+date);
			}
		}
		return data;
	}
	
	/**
	 * Same single-slot layout, filled with the day's date_cal value instead of steps.
	 */
	public static int[] get24HourSportsData2_Calories(SportsEveryDate sportsEveryDate)
	{
		int[] data = new int[24];
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
		int date =calendar.get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < 24; i++)
		{
			data[i] = 0;
			if (i ==calendar.get(Calendar.HOUR_OF_DAY))
			{
				data[i] += sportsEveryDate.date_cal;
				Logger.i(TAG, "i="+i+" date="+date);
			}
		}
		return data;
	}

	/**
	 * 获取指定一天内全部步数
	 */
	public static int getCurrentDaySteps(List<SportsData> mSportsDataList)
	{
		// Plain sum of sport_steps; an empty list gives 0.
		int i = 0;
		for (SportsData mSportsData : mSportsDataList)
		{
			i = i + mSportsData.sport_steps;
		}
		return i;
	}
	
	/**
	 * Plain sum of sport_cal across the list; an empty list gives 0.
	 */
	public static int getCurrentDayEner(List<SportsData> mSportsDataList)
	{
		int i = 0;
		for (SportsData mSportsData : mSportsDataList)
		{
			i = i + mSportsData.sport_cal;
		}
		return i;
	}
	/********************** >>睡眠<< ********************/
	public static long totalLightSleep(Map<String, List<SleepTime>> mMapDatas)
	{
		// Sums endTime − startTime over the "LIGHT" list. A null map or missing key gives 0. Maps
		// from the parsers below always carry one extra 60-unit LIGHT interval appended after the
		// last record, and it is counted here too.
		long result = 0 ;
		if (mMapDatas!=null) {
			List<SleepTime>	mDatas = mMapDatas.get("LIGHT");
			if (mDatas!=null) {
				for(SleepTime mData : mDatas){
					result += mData.endTime - mData.startTime;
				}
			}
		}
		return result;
	}
	
	public static long getFirstBedTime(Map<String, List<SleepTime>> mMapDatas){
		long result = 0 ;
		
		return result;
	}
	
	public static long getLastWakeUpTime(Map<String, List<SleepTime>> mMapDatas){
		long result = 0 ;
		
		return result;
	}
	
	
	public static long totalDeepSleep(Map<String, List<SleepTime>> mMapDatas)
	{
		// Sums durations in the "DEEP" list, including the appended 60-unit DEEP interval; a null
		// map or missing key gives 0.
		long result = 0 ;
		if (mMapDatas!=null) {
			List<SleepTime>	mDatas = mMapDatas.get("DEEP");
			if (mDatas!=null) {
				for(SleepTime mData : mDatas){
					result += mData.endTime - mData.startTime;
				}
			}
		}
		return result;
	}
			
	public static long totalAwakeTime(Map<String, List<SleepTime>> mMapDatas)
	{
		// Sums durations in the "AWAKE" list. For parser output this includes the two appended
		// 60-unit AWAKE intervals.
		long result = 0 ;
		if (mMapDatas!=null) {
			List<SleepTime>	mDatas = mMapDatas.get("AWAKE");
			if (mDatas!=null) {
				for(SleepTime mData : mDatas){
					result += mData.endTime - mData.startTime;
				}
			}
		}
		return result;
	}
	
	public static long totalSleepTime(Map<String, List<SleepTime>> mMapDatas)
	{
		// Sums durations in the "SLEEP" list. The parsers fill it when the earlier record of a
		// pair has type 3.
		long result = 0 ;
		if (mMapDatas!=null) {
			List<SleepTime>	mDatas = mMapDatas.get("SLEEP");
			if (mDatas!=null) {
				for(SleepTime mData : mDatas){
					result += mData.endTime - mData.startTime;
				}
			}
		}
		return result;
	}
	
	public static long EnterSleepTime(Map<String, List<SleepTime>> mMapDatas)
	{
		// Reads the same "SLEEP" list the same way as totalSleepTime, so the two return identical
		// values.
		long result = 0 ;
		if (mMapDatas!=null) {
			List<SleepTime>	mDatas = mMapDatas.get("SLEEP");
			if (mDatas!=null) {
				for(SleepTime mData : mDatas){
					result += mData.endTime - mData.startTime;
				}
			}
		}
		return result;
	}
	
	public static int awakeTimes(Map<String, List<SleepTime>> mMapDatas)
	{
		// Counts AWAKE intervals, not their length; a null map or missing key gives 0.
		int result = 0 ;
		if (mMapDatas!=null) {
			List<SleepTime>	mDatas = mMapDatas.get("AWAKE");
			if (mDatas!=null) {
				
				// The parsers always append exactly two AWAKE intervals after the last record, so
				// subtracting 2 leaves only the intervals found in the data. The floor at 0 covers
				// maps built elsewhere with fewer entries.
				result= mDatas.size()-2;
				if (result<0) {
					result=0;
				}
			}
		}
		return result;
	}
	
	public static int awakeTimes2(Map<String, List<SleepTime>> mMapDatas)
	{
		// Counts "AWAKE2" entries. Only getOneDaySleepTimeListlocal fills that key, once per
		// awake-to-awake pair, so maps from the other parsers give 0.
		int result = 0 ;
		if (mMapDatas!=null) {
			List<SleepTime>	mDatas = mMapDatas.get("AWAKE2");
			if (mDatas!=null) {
				
				result= mDatas.size();
				if (result<0) {
					result=0;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 按入睡(16)/醒来(17)标记把睡眠数据分段，每段解析为一个睡眠时间表，
	 * 并以 "datetime" 记录该段醒来的时间点
	 */
	public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate(List<SleepData> mSleepDataList)
	{
		// Logs the size before the length check, so the list is dereferenced first.
		Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:"+mSleepDataList.size());
		// Fewer than two records gives null. Otherwise the result is a list, which stays empty if
		// no segment qualifies.
		if (mSleepDataList == null || mSleepDataList.size() < 2)
		{
			return null;
		}
		
		// Set below any real index, so the first segment's start passes the startIndex >
		// lastStartindex test.
		int lastStartindex = -100;
		
	
		List<HashMap<String, List<SleepTime>>> mMapListSleepTimes = new ArrayList<HashMap<String, List<SleepTime>>>();
		Map<String, List<SleepTime>> mMapSleepTimes = null;
		
		
		// Starts at 0, so a type-17 record seen before any type-16 record forms a segment from the
		// head of the list.
		int startIndex = 0;
		int endIndex = 0;
		
		/**遍历上传过来的集合，拿到入睡时间，醒来时间，与睡眠数据。拿到一天睡眠相关数据**/
		for (SleepData msleepdata : mSleepDataList)
		{
			if (msleepdata.sleep_type == 16)
			{//如果这条数据为入睡时间开始。
				
				// indexOf returns the first element equal to this record, so the position depends
				// on how SleepData compares for equality.
				startIndex = mSleepDataList.indexOf(msleepdata);//当前存储查询角标为开始时间角标
				// A record just before the marker with the same timestamp is pulled into the
				// segment. The startIndex != 0 guard keeps get(startIndex-1) in range.
				if (startIndex !=0 && msleepdata.sleep_time_stamp == mSleepDataList.get(startIndex-1).sleep_time_stamp) {//遇到时间相同的开始时间
					startIndex = startIndex - 1;
				}
				continue;
			}
			else if (msleepdata.sleep_type == 17)
			{//如果当前数据是醒来
				endIndex = mSleepDataList.indexOf(msleepdata);
				// Likewise, a following record with the same timestamp is pulled in; the size
				// check keeps get(endIndex+1) in range.
				if(mSleepDataList.size()>endIndex+1&&msleepdata.sleep_time_stamp == mSleepDataList.get(endIndex+1).sleep_time_stamp){//遇到时间相同的醒来时间
					endIndex = endIndex + 1;
				}
				
				mMapSleepTimes = new HashMap<String, List<SleepTime>>();
				// The end must follow the start, and each start index is used once. A second 17
				// with no new 16 in between fails startIndex > lastStartindex and is dropped.
				if(startIndex>-1&&endIndex>startIndex && startIndex > lastStartindex){
					
					/**
					 * 取出这一段数据放入新的集合，去掉其中的入睡/醒来标记，
					 * 作为解析数据的参数。
					 */
					List<SleepData> mmSleepDataList = new ArrayList<SleepData>();
					// Inclusive end, so both markers land in the copy. Copying lets the removals
					// below leave the caller's list untouched.
					mmSleepDataList.addAll(mSleepDataList.subList(startIndex, endIndex+1));
					
					// Each of the two passes removes only the first 16 or 17 it finds and then
					// stops, so at most two markers go. Any other marker stays, and
					// getOneDaySleepTimeListlocal skips it through its default branch.
					for (int i=0;i<mmSleepDataList.size();i++)
					{
						if (mmSleepDataList.get(i).sleep_type == 16 || mmSleepDataList.get(i).sleep_type == 17) {
							mmSleepDataList.remove(i);
							break;
						}
					}
					for (int i=0;i<mmSleepDataList.size();i++)
					{
						if (mmSleepDataList.get(i).sleep_type == 16 || mmSleepDataList.get(i).sleep_type == 17) {
							mmSleepDataList.remove(i);
							break;
						}
					}
					// Example: [16@t0, 1@t1, 0@t2, 17@t3] becomes [1@t1, 0@t2], which yields LIGHT
					// (t1, t2) plus the appended intervals. A slice left with under two records
					// gives null.
					mMapSleepTimes = getOneDaySleepTimeListlocal(mmSleepDataList);
					// Advanced even when parsing returned null, so that start cannot be reused by
					// a later 17.
					lastStartindex = startIndex;
					if (mMapSleepTimes!=null) {
						// Stores the wake marker's timestamp as a zero-length interval under
						// "datetime", so callers can tell the segments apart.
						mMapSleepTimes.put("datetime", new ArrayList<SleepTime>(Arrays.asList(new SleepTime(msleepdata.sleep_time_stamp, msleepdata.sleep_time_stamp))));
						// The cast holds because getOneDaySleepTimeListlocal builds its result as
						// a HashMap.
						mMapListSleepTimes.add((HashMap<String, List<SleepTime>>) mMapSleepTimes); 
					}
				}
			}
		}
		
		return mMapListSleepTimes;
	}
	
	
	/**
	 * 按入睡(16)/醒来(17)标记把睡眠数据分段，每段用 getOneDaySleepTimeList2local 解析，
	 * 并以 "datetime" 记录该段醒来的时间点
	 */
	public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate2(List<SleepData> mSleepDataList)
	{
		// Segments are found exactly as in getOneDaySleepTimeListByDate; only the slicing and the
		// parser differ.
		Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:"+mSleepDataList.size());
		if (mSleepDataList == null || mSleepDataList.size() < 2)
		{
			return null;
		}
		
		int lastStartindex = -100;
		
	
		List<HashMap<String, List<SleepTime>>> mMapListSleepTimes = new ArrayList<HashMap<String, List<SleepTime>>>();
		Map<String, List<SleepTime>> mMapSleepTimes = null;
		
		
		int startIndex = 0;
		int endIndex = 0;
		for (SleepData msleepdata : mSleepDataList)
		{
			if (msleepdata.sleep_type == 16)
			{
				startIndex = mSleepDataList.indexOf(msleepdata);
				if (startIndex !=0 && msleepdata.sleep_time_stamp == mSleepDataList.get(startIndex-1).sleep_time_stamp) {
					startIndex = startIndex - 1;
				}
				continue;
			}
			else if (msleepdata.sleep_type == 17)
			{
				endIndex = mSleepDataList.indexOf(msleepdata);
				if(mSleepDataList.size()>endIndex+1&&msleepdata.sleep_time_stamp == mSleepDataList.get(endIndex+1).sleep_time_stamp){
					endIndex = endIndex + 1;
				}
				
				mMapSleepTimes = new HashMap<String, List<SleepTime>>();
				if(startIndex>-1&&endIndex>startIndex && startIndex > lastStartindex){
					// The end is exclusive, so the 17 record at endIndex is left out unless
					// endIndex was bumped to a same-timestamp neighbour. The 16 marker is kept and
					// becomes the first "previous" record, which opens no interval. The slice is a
					// view over the caller's list. Example: [16@t0, 1@t1, 0@t2, 17@t3] → [16, 1,
					// 0] → LIGHT (t1, t2).
					mMapSleepTimes = getOneDaySleepTimeList2local(mSleepDataList.subList(startIndex, endIndex));
					lastStartindex = startIndex;
					if (mMapSleepTimes!=null) {
						// Same "datetime" tagging as the first ByDate method, taken from the wake
						// marker.
						mMapSleepTimes.put("datetime", new ArrayList<SleepTime>(Arrays.asList(new SleepTime(msleepdata.sleep_time_stamp, msleepdata.sleep_time_stamp))));
						mMapListSleepTimes.add((HashMap<String, List<SleepTime>>) mMapSleepTimes); 
					}
				}
			}
		}
		
		return mMapListSleepTimes;
	}
	
	// 睡眠类型：0 深睡，1 浅睡，2 清醒，3 睡眠
	public static Map<String, List<SleepTime>> getOneDaySleepTimeListlocal(List<SleepData> mSleepDataList)
	{
		// Each record of type 0, 1 or 2 closes the interval that began at the previous such
		// record, filed under the previous record's type. Example: [1@100, 0@200, 2@500, 1@600]
		// gives LIGHT (100, 200), DEEP (200, 500) and AWAKE (500, 600).
		Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:"+mSleepDataList.size());
		if (mSleepDataList == null || mSleepDataList.size() < 2)
		{
			return null;
		}
		Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<String, List<SleepTime>>();
		
		List<SleepTime> mAwakeTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mLightSleepTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mDeepSleepTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mSleepSleepTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mAwakeTimeList2 = new ArrayList<SleepTime>();
		
		// The first record only seeds the state; it opens the first interval but is never filed
		// itself.
		int pre_sleep_type = mSleepDataList.get(0).sleep_type;
		long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;
		Log.d(TAG, "===前一个状态的类型为："+pre_sleep_type);
		Log.d(TAG, "===前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
		for (int i = 1; i < mSleepDataList.size(); i++)
		{
			Log.d(TAG, "======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
			Log.d(TAG, "======<<前一个状态的类型为："+pre_sleep_type);
			Log.d(TAG, "======<<前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
			// Only types 0, 1 and 2 have cases here. Any other type, including 3, 16 and 17, falls
			// to default and leaves the previous state untouched, so that record is skipped
			// entirely. The previous type can therefore be 3 only when the first record has type
			// 3.
			switch (mSleepDataList.get(i).sleep_type)
			{
				case 0:
					// A previous type of -1 opens no interval; the current record still becomes
					// the new state.
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->深睡
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->深睡
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->深睡
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						}
						else if (pre_sleep_type == 3)
						{
							// 睡眠->深睡
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						}
					}
					// Every handled record becomes the start of the next interval, whichever
					// branch ran.
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;

				case 1:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->浅睡
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->浅睡
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
					
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->浅睡
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						}
						else if (pre_sleep_type == 3)
						{
							// 睡眠->浅睡
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						}
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					
					break;

				case 2:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->清醒
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->清醒
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->清醒
							SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
							// The same SleepTime object goes into both AWAKE and AWAKE2, so AWAKE2
							// counts awake-to-awake pairs.
							mAwakeTimeList.add(mSleepTime);
							mAwakeTimeList2.add(mSleepTime);
							
							
						}
						else if (pre_sleep_type == 3)
						{
							// 睡眠->清醒
							SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
							// A SLEEP-to-awake interval is filed under both AWAKE and SLEEP, so it
							// counts toward both totals.
							mAwakeTimeList.add(mSleepTime);
							mSleepSleepTimeList.add(mSleepTime);
							
							
						}
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;
				default:
					break;
			}
			// Runs once, on the final iteration, after the last record has updated
			// pre_sleep_time_stamp.
			if (i == (mSleepDataList.size() - 1))
			{
				Log.d(TAG, "<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
				
				// 在最后一个时间点之后追加各状态的固定短时间段
				// These four entries are added once, on the last iteration. They are offsets from
				// the last timestamp that changed the state, each one 60 timestamp units long.
				// Example: with pre_sleep_time_stamp = 1000 they are AWAKE 1060–1120, LIGHT
				// 1180–1240, DEEP 1300–1360 and AWAKE 1420–1480. Each map therefore always has at
				// least one LIGHT, one DEEP and two AWAKE entries.
				mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp + 1 * 60, pre_sleep_time_stamp + 2 * 60));
				mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp + 3 * 60, pre_sleep_time_stamp + 4 * 60));
				mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp + 5 * 60, pre_sleep_time_stamp + 6 * 60));
				mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp + 7 * 60, pre_sleep_time_stamp + 8 * 60));
				

			}
		}

		// AWAKE2 is produced only by this parser; the other parsers return the four remaining
		// keys.
		mMapSleepTimes.put("AWAKE", mAwakeTimeList);
		mMapSleepTimes.put("LIGHT", mLightSleepTimeList);
		mMapSleepTimes.put("DEEP", mDeepSleepTimeList);
		mMapSleepTimes.put("SLEEP", mSleepSleepTimeList);
		mMapSleepTimes.put("AWAKE2", mAwakeTimeList2);
		return mMapSleepTimes;
	}
	public static Map<String, List<SleepTime>> getOneDaySleepTimeList2local(List<SleepData> mSleepDataList)
	{
		Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:"+mSleepDataList.size());
		// Differs from getOneDaySleepTimeListlocal in three ways: type 3 has its own case, so
		// SLEEP records chain like the others. No AWAKE2 list is kept. A SLEEP-to-awake interval
		// is filed under SLEEP only, not AWAKE.
		if (mSleepDataList == null || mSleepDataList.size() < 2)
		{
			return null;
		}
		Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<String, List<SleepTime>>();
		
		List<SleepTime> mAwakeTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mLightSleepTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mDeepSleepTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mSleepSleepTimeList = new ArrayList<SleepTime>();
		
		
		// As in the local parser, the first record only seeds the state, and a 16 marker here
		// opens nothing because no branch matches it.
		int pre_sleep_type = mSleepDataList.get(0).sleep_type;
		long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;
		Log.d(TAG, "===前一个状态的类型为："+pre_sleep_type);
		Log.d(TAG, "===前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
		for (int i = 1; i < mSleepDataList.size(); i++)
		{
			Log.d(TAG, "======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
			Log.d(TAG, "======<<前一个状态的类型为："+pre_sleep_type);
			Log.d(TAG, "======<<前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
			switch (mSleepDataList.get(i).sleep_type)
			{
				case 0:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->深睡
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->深睡
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->深睡
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 3)
						{
							// 睡眠->深睡
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
				
					break;

				case 1:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->浅睡
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->浅睡
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->浅睡
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 3)
						{
							// 睡眠->浅睡
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					
					break;

				case 2:
					// With 3 as the previous type, this branch files the interval under SLEEP
					// alone.
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->清醒
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->清醒
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->清醒
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
						else if (pre_sleep_type == 3)
						{
							// 睡眠->清醒
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;
					
				// Type 3 records update the state here, so later records can close intervals
				// opened by a SLEEP record.
				case 3:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->睡眠
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->睡眠
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->睡眠
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
						else if (pre_sleep_type == 3)
						{
							// 睡眠->睡眠
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;
				default:
					break;
			}
			
			// Appends the same four 60-unit intervals as the local parser, after the last handled
			// record.
			if (i == (mSleepDataList.size() - 1))
			{
				Log.d(TAG, "<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
				
				// 在最后一个时间点之后追加各状态的固定短时间段
				mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp + 1 * 60, pre_sleep_time_stamp + 2 * 60));
				mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp + 3 * 60, pre_sleep_time_stamp + 4 * 60));
				mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp + 5 * 60, pre_sleep_time_stamp + 6 * 60));
				mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp + 7 * 60, pre_sleep_time_stamp + 8 * 60));
			}
		}

		mMapSleepTimes.put("AWAKE", mAwakeTimeList);
		mMapSleepTimes.put("LIGHT", mLightSleepTimeList);
		mMapSleepTimes.put("DEEP", mDeepSleepTimeList);
		mMapSleepTimes.put("SLEEP", mSleepSleepTimeList);
		
		return mMapSleepTimes;
	}
	public static Map<String, List<SleepTime>> getOneDaySleepTimeList2(List<SleepData> mSleepDataList)
	{
		Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:"+mSleepDataList.size());
		// Like getOneDaySleepTimeList2local, but with a case for type 17 and a count of wake-ups
		// that it saves to shared preferences.
		if (mSleepDataList == null || mSleepDataList.size() < 2)
		{
			return null;
		}
		Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<String, List<SleepTime>>();
		
		List<SleepTime> mAwakeTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mLightSleepTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mDeepSleepTimeList = new ArrayList<SleepTime>();
		List<SleepTime> mSleepSleepTimeList = new ArrayList<SleepTime>();
		
		
		int pre_sleep_type = mSleepDataList.get(0).sleep_type;
		long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;
		Log.d(TAG, "===前一个状态的类型为："+pre_sleep_type);
		Log.d(TAG, "===前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
		// Counts only awake-to-light pairs (type 2 followed by 1); awake-to-deep or awake-to-sleep
		// pairs are not counted.
		int awakeTimes = 0;
		for (int i = 1; i < mSleepDataList.size(); i++)
		{
			Log.d(TAG, "======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
			Log.d(TAG, "======<<前一个状态的类型为："+pre_sleep_type);
			Log.d(TAG, "======<<前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
			switch (mSleepDataList.get(i).sleep_type)
			{
				case 0:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->深睡
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->深睡
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->深睡
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 3)
						{
							// 睡眠->深睡
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;

				case 1:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->浅睡
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->浅睡
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->浅睡，计一次醒来
							awakeTimes++;
							System.out.println("******************time:"+awakeTimes+"|cur:"+i+"|count:"+mSleepDataList.size());
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
							
						} else if (pre_sleep_type == 3)
						{
							// 睡眠->浅睡
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					
					break;

				case 2:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->清醒
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->清醒
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->清醒
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 3)
						{
							// 睡眠->清醒
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;
					
				case 3:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->睡眠
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->睡眠
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
							
							
						} else if (pre_sleep_type == 2)
						{
							// 清醒->睡眠
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 3)
						{
							// 睡眠->睡眠
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;

				// A 17 marker closes the running interval under the previous type. Since the state
				// then becomes 17, the next record opens nothing until a 0 to 3 record restarts
				// the chain.
				case 17:
					if(pre_sleep_type != -1){
						if (pre_sleep_type == 0)
						{
							// 深睡->醒来
							mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 1)
						{
							// 浅睡->醒来
							mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 2)
						{
							// 清醒->醒来
							mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} else if (pre_sleep_type == 3)
						{
							// 睡眠->醒来
							mSleepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp));
						} 
					}
					pre_sleep_type = mSleepDataList.get(i).sleep_type;
					pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
					break;
				default:
					break;
			}
			
			if (i == (mSleepDataList.size() - 1))
			{
				Log.d(TAG, "<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
				
				// 在最后一个时间点之后追加各状态的固定短时间段
				mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp + 1 * 60, pre_sleep_time_stamp + 2 * 60));
				mLightSleepTimeList.add(new SleepTime(pre_sleep_time_stamp + 3 * 60, pre_sleep_time_stamp + 4 * 60));
				mDeepSleepTimeList.add(new SleepTime(pre_sleep_time_stamp + 5 * 60, pre_sleep_time_stamp + 6 * 60));
				mAwakeTimeList.add(new SleepTime(pre_sleep_time_stamp + 7 * 60, pre_sleep_time_stamp + 8 * 60));
			}
		}

		mMapSleepTimes.put("AWAKE", mAwakeTimeList);
		mMapSleepTimes.put("LIGHT", mLightSleepTimeList);
		mMapSleepTimes.put("DEEP", mDeepSleepTimeList);
		mMapSleepTimes.put("SLEEP", mSleepSleepTimeList);
		Log.e(TAG, "************************awakeTimes:"+awakeTimes);
		// Stores the count as a string under "total_sleep_awaketimes_key" in "setting", using
		// whatever context the constructor or setmContext last stored in the static field.
		ConfigHelper.setSharePref(mContext, "setting", "total_sleep_awaketimes_key", awakeTimes+"");
		return mMapSleepTimes;
	}

	/**
	 * Returns the shared static context, not a per-instance one.
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * Writes through to the static field, so the change is seen by every instance and by the
	 * static methods.
	 */
	public void setmContext(Context mContext) {
		DataService.mContext = mContext;
	}
	

}
