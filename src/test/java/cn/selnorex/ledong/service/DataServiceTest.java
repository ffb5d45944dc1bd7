/*
 * Checks two DataService conversions. The first puts step records into 24 local-hour buckets and a
 * day total. The second cuts a list of band sleep records, which run from a type-16 start marker
 * to a type-17 wake marker, into nights whose light, deep and awake totals and awake count are
 * then asserted. The helpers build every timestamp on one fixed local day, so the expected values
 * are plain minute sums.
 */
package cn.selnorex.ledong.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.model.SportsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules for hourly step sums and for cutting the band's sleep records into nights. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest
{
	/**
	 * One minute in milliseconds; the sleep expectations are written as multiples of it.
	 */
	private static final long MIN = 60 * 1000L;

	/**
	 * Builds a timestamp in the default time zone on a single fixed day, so records differ only by
	 * the hour and minute given.
	 */
	private static long at(int hour, int minute)
	{
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, 3, hour, minute, 0);
		// Seconds and milliseconds are zeroed so the gap between any two timestamps is an exact
		// multiple of MIN.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Builds a sport record with only its timestamp and step count set; all other fields keep
	 * their defaults.
	 */
	private static SportsData sport(long time, int steps)
	{
		SportsData d = new SportsData();
		d.sport_time_stamp = time;
		d.sport_steps = steps;
		return d;
	}

	@Test
	public void stepsAreSummedIntoTheirLocalHour()
	{
		// Two records fall in hour 8, and one at 23:59, the day's last minute, lands in the top
		// bucket, index 23.
		List<SportsData> day = Arrays.asList(sport(at(8, 5), 100), sport(at(8, 40), 50), sport(at(23, 59), 7));
		int[] hours = DataService.get24HourSportsData(day);
		int[] expected = new int[24];
		// 100 + 50 steps from the two records at 8:05 and 8:40.
		expected[8] = 150;
		expected[23] = 7;
		assertArrayEquals(expected, hours);
		// The day total is the bucket sum, 150 + 7 = 157.
		assertEquals(157, DataService.getCurrentDaySteps(day));
	}

	@Test
	public void aNightIsCutBetweenItsStartAndWakeMarkers()
	{
		long t = at(1, 0);
		List<SleepData> records = new ArrayList<SleepData>(Arrays.asList(
				new SleepData(1, 16, t),
				new SleepData(2, 1, t + 10 * MIN),
				new SleepData(3, 0, t + 40 * MIN),
				new SleepData(4, 2, t + 100 * MIN),
				new SleepData(5, 1, t + 110 * MIN),
				new SleepData(6, 17, t + 130 * MIN)));
		List<HashMap<String, List<SleepTime>>> nights = DataService.getOneDaySleepTimeListByDate(records);
		assertEquals(1, nights.size());
		Map<String, List<SleepTime>> night = nights.get(0);
		// light 10..40 and 110..130 is not closed (the wake marker is dropped), plus the fixed tail pieces
		assertEquals(30 * MIN + 60, DataService.totalLightSleep(night));
		// The 0-type record at 40 min and the 2-type record at 100 min bound the 60 minutes
		// expected as deep.
		assertEquals(60 * MIN + 60, DataService.totalDeepSleep(night));
		// The 2-type span from 100 to 110 min gives 10 minutes of awake time. The test counts it
		// as a single awake period.
		assertEquals(10 * MIN + 120, DataService.totalAwakeTime(night));
		assertEquals(1, DataService.awakeTimes(night));
		// The night's end time is expected to be the wake marker's own timestamp, 130 minutes
		// after the start.
		assertEquals(t + 130 * MIN, night.get("datetime").get(0).endTime);
	}

	@Test
	public void fallingAsleepIsNotCountedAsAwake()
	{
		// This is the only test that builds a DataService instance, using the Robolectric
		// application, before it calls the static methods.
		new DataService(RuntimeEnvironment.getApplication());
		long t = at(1, 0);
		// The type-3 record shares the start marker's timestamp. Light runs 30 to 60 min, and deep
		// runs from 60 min to the wake marker at 90.
		List<SleepData> records = Arrays.asList(new SleepData(1, 16, t), new SleepData(2, 3, t),
				new SleepData(3, 1, t + 30 * MIN), new SleepData(4, 0, t + 60 * MIN), new SleepData(5, 17, t + 90 * MIN));
		Map<String, List<SleepTime>> night = DataService.getOneDaySleepTimeListByDate2(records).get(0);
		// only the fixed tail pieces are awake
		assertEquals(120, DataService.totalAwakeTime(night));
		// Only the 30 minutes from 30 to 60 min count as sleep; the deep span ending at the wake
		// marker adds nothing, as in the previous test.
		assertEquals(30 * MIN, DataService.totalSleepTime(night));
		// The list variant is expected to give the same awake total as the first night from the
		// by-date variant.
		assertEquals(120, DataService.totalAwakeTime(DataService.getOneDaySleepTimeList2(records)));
	}

	@Test
	public void tooFewSleepRecordsGiveNoNight()
	{
		// A lone start marker with no wake marker yields null, not an empty list.
		assertNull(DataService.getOneDaySleepTimeListByDate(new ArrayList<SleepData>(Arrays.asList(new SleepData(1, 16, 0)))));
		// An empty record list given to the local variant is also expected to yield null.
		assertNull(DataService.getOneDaySleepTimeListlocal(new ArrayList<SleepData>()));
	}
}
