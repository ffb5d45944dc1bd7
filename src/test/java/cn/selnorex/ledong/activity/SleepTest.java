/*
 * Uploads one night of sleep records through UploadDataService before each test, then checks
 * MainActivity's sleep day, detail, week and month views and the SleptActivity summary against
 * that night. The day ("4401") and detail ("440101") screens load in the background, so each test
 * polls with waitFor on one shown value before asserting the rest. The uploaded list is kept in
 * night so the last test can build its summary from the same records.
 */
package cn.selnorex.ledong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peldadex.ledong.activity.R;
import cn.selnorex.ledong.UI.SleepRecordView;
import cn.selnorex.ledong.UI.StepRecordView;
import cn.selnorex.ledong.application.GlobalApp;
import cn.selnorex.ledong.model.SerializableMap;
import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.service.DataService;
import cn.selnorex.ledong.service.UploadDataService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ledong.stubs.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The sleep charts of a night uploaded to the cloud: day, detail, week and month. */
public class SleepTest extends AppTestBase {
	/**
	 * Milliseconds per minute, used to turn the record offsets into times.
	 */
	private static final long MIN = 60000;
	private List<SleepData> night;

	/** Last night, 23:00 to 07:00 today: light, deep, light, a 10-minute wake, light. */
	@Before
	public void aNightInTheCloud() throws Exception {
		CloudServer.Account account = loggedIn("kim@example.com", "secret1");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Each record is {minutes from wake, type}. The offset -480 puts the first record at 23:00
		// the day before, and 0 is 07:00 today.
		long wake = c.getTimeInMillis();
		long[][] records = { { -480, 16 }, { -480, 3 }, { -450, 1 }, { -360, 0 }, { -240, 1 }, { -120, 2 }, { -110, 1 },
				{ 0, 17 } };
		night = new ArrayList<SleepData>();
		for (long[] r : records) {
			night.add(new SleepData(0, (int) r[1], wake + r[0] * MIN));
		}
		// The service is created but never started. saveCloudSleepData is called directly, and the
		// test waits until the cloud holds the night.
		Robolectric.buildService(UploadDataService.class).create().get().saveCloudSleepData(night);
		waitFor(() -> account.nights.size() == 1);
	}

	private static MainActivity main(String dateType) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("dateType", dateType)).setup().get();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theSleepDayShowsTheNightsHoursAndPhases() throws Exception {
		final MainActivity a = main("4401");
		// Seven hours and twenty minutes of sleep, split over two fields.
		waitFor(() -> "7".equals(text(a, R.id.textview_slept_hours)));
		assertEquals("20", text(a, R.id.textview_slept_mins));
		ViewGroup chart = (ViewGroup) a.findViewById(R.id.sleep_layout);
		assertTrue(chart.getChildAt(0) instanceof SleepRecordView);
	}

	@Test
	public void theDetailShowsLightDeepAndAwakeMinutes() throws Exception {
		final MainActivity a = main("440101");
		waitFor(() -> "3".equals(text(a, R.id.textview_light_sleep_h)));
		assertEquals("30", text(a, R.id.textview_light_sleep_m));
		assertEquals("2", text(a, R.id.textview_deep_sleep_h));
		assertEquals("0", text(a, R.id.textview_deep_sleep_m));
		assertEquals("10", text(a, R.id.textview_awake_time_m).trim());
		assertEquals("1", text(a, R.id.textview_awake_times_h));
	}

	@Test
	public void fromYesterdayLateInTheDayNextIsToday() throws Exception {
		Calendar late = Calendar.getInstance();
		// The app's calendar is set to the day before at 23:59, so stepping forward must land on
		// today and show the today label instead of a date.
		late.add(Calendar.DATE, -1);
		late.set(Calendar.HOUR_OF_DAY, 23);
		late.set(Calendar.MINUTE, 59);
		((GlobalApp) RuntimeEnvironment.getApplication()).setCalendar(late);
		MainActivity a = main("4401");
		a.findViewById(R.id.imagebutton_add).performClick();
		assertEquals(a.getString(R.string.today), text(a, R.id.textview_top));
	}

	private static int today(String dateType) {
		Calendar c = Calendar.getInstance();
		// Today's slot in the chart. Weeks start on Monday, so (DAY_OF_WEEK + 5) % 7 maps Monday
		// (2) to 0 and Sunday (1) to 6, while months use the day of the month counted from 0.
		// Example: a Wednesday (4) gives 9 % 7 = 2.
		return "4402".equals(dateType) ? (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 : c.get(Calendar.DAY_OF_MONTH) - 1;
	}

	@Test
	public void theWeekAndMonthPutTheNightOnItsDay() throws Exception {
		for (final String dateType : new String[] { "4402", "4403" }) {
			final MainActivity a = main(dateType);
			final ViewGroup chart = (ViewGroup) a.findViewById(R.id.common_show_layout);
			// The night ends today, so its 5.5 lands in today's slot; polling on that slot waits
			// out the background load.
			waitFor(() -> chart.getChildCount() > 0 && ((StepRecordView) chart.getChildAt(0)).getValues()[today(dateType)] == 5.5f);
			float[] values = ((StepRecordView) chart.getChildAt(0)).getValues();
			for (int i = 0; i < values.length; i++) {
				// Every other slot must be exactly 0, with no tolerance.
				assertEquals(dateType + " day " + i, i == today(dateType) ? 5.5f : 0f, values[i], 0f);
			}
		}
	}

	@Test
	public void sleptShowsTheNightItIsGiven() {
		SerializableMap map = new SerializableMap();
		// The first day map from DataService is wrapped in a SerializableMap so it can travel in
		// the intent.
		map.setMap(DataService.getOneDaySleepTimeListByDate(night).get(0));
		Intent intent = new Intent().putExtra("calendar", "2026-03-03").putExtra("slept", map);
		SleptActivity slept = Robolectric.buildActivity(SleptActivity.class, intent).setup().get();
		// The title is the "calendar" extra exactly as passed, not a date taken from the records.
		assertEquals("2026-03-03", ((TextView) slept.findViewById(R.id.title)).getText().toString());
		// 210, 120 and 10 are the minutes the detail screen shows as 3 h 30, 2 h 0 and 10.
		assertEquals(slept.getString(R.string.slept_detail, 210L, 120L, 10L),
				((TextView) slept.findViewById(R.id.textview_slept)).getText().toString());
	}
}
