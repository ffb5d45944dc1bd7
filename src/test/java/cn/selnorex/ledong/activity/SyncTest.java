/*
 * Runs a full band sync followed by an upload, then an upload of records already stored, and
 * checks where the records end up on screen, in the cloud and in the local tables. The first test
 * goes from MainActivity to SynDataActivity2, back to MainActivity with the result, and then to
 * the UploadDataService start that MainActivity issued. The second fills DBService directly and
 * checks that only a finished night is uploaded and removed.
 */
package cn.selnorex.ledong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.peldadex.ledong.activity.R;
import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SportsData;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.UploadDataService;

import java.util.Calendar;

import ledong.stubs.BandStandIn;
import ledong.stubs.CloudServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Syncing the band's steps and sleep, keeping them, and uploading them. */
public class SyncTest extends AppTestBase {

	/**
	 * Today at the given hour and minute, with seconds and milliseconds zeroed so that records
	 * fall on exact times.
	 */
	private static long today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void theBandsRecordsAreSyncedShownAndUploaded() throws Exception {
		CloudServer.Account account = loggedIn("ida@example.com", "secret1");
		android.content.Context app = RuntimeEnvironment.getApplication();
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", BandStandIn.MAC);
		ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_ID_ITEM", "L28S0123456789ABCDEF");
		BandStandIn band = new BandStandIn("L28S-band", "L28S0123456789ABCDEF");
		// Each sport record is {time, steps, calories}: 300 + 450 = 750 steps and 12 + 20 = 32
		// kcal, the totals checked below.
		band.sportRecords.add(new long[] { today(0, 0), 300, 12 });
		band.sportRecords.add(new long[] { today(1, 0), 450, 20 });
		// The night starts two hours before midnight, at 22:00 yesterday, and the sleep offsets
		// count minutes from there.
		long night = today(0, 0) - 2 * 3600 * 1000L;
		long[][] sleep = { { 0, 16 }, { 0, 3 }, { 30, 1 }, { 90, 0 }, { 150, 2 }, { 160, 1 }, { 240, 17 } };
		for (long[] s : sleep) {
			band.sleepRecords.add(new long[] { night + s[0] * 60000, s[1] });
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Bluetooth button starts the sync screen with the saved MAC.
		main.findViewById(R.id.btn_right_bluetooth).performClick();
		Intent sync = shadowOf(main).getNextStartedActivity();
		assertEquals(BandStandIn.MAC, sync.getStringExtra("mac"));
		final SynDataActivity2 syn = Robolectric.buildActivity(SynDataActivity2.class, sync).setup().get();
		waitFor(() -> syn.isFinishing());
		// The sync screen finishes with result code 333 and stores the step total.
		assertEquals(333, shadowOf(syn).getResultCode());
		assertEquals(750, ConfigHelper.getSharePref(app, "setting", "cur_steps_total", 2));

		// Robolectric does not deliver the sync screen's result on its own, so the test hands it
		// to MainActivity here.
		shadowOf(main).receiveResult(sync, 333, new Intent());
		final TextView steps = (TextView) main.findViewById(R.id.tv_bar_real_steps);
		waitFor(() -> steps.getText().toString().startsWith("750"));
		assertEquals("32" + main.getString(R.string.kcal), ((TextView) main.findViewById(R.id.tv_bar_real_calories)).getText().toString());

		Intent upload = null;
		// The last UploadDataService start is kept; its "now" extra must be 1.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (UploadDataService.class.getName().equals(started.getComponent().getClassName())) {
				upload = started;
			}
		}
		assertEquals(1, upload.getIntExtra("now", 0));
		// Robolectric only records started services, so the service is run here explicitly.
		Robolectric.buildService(UploadDataService.class, upload).create().startCommand(0, 1);
		final DBService db = new DBService(app);
		// The local sleep table is empty once the night is in the cloud.
		waitFor(() -> account.nights.size() == 1 && db.getSleepDataCount() == 0);
		assertEquals(2, account.hours.size());
		// The last hour holds 450 steps.
		assertEquals(450, account.hours.lastEntry().getValue().getInt("steps"));
		assertEquals(0, db.getSportsDataCount());
		// All 7 records go up as pointers, and deepDuration 60 matches the 60 minutes between the
		// records at minutes 90 and 150.
		assertEquals(7, account.nights.get(0).getJSONArray("pointers").length());
		assertTrue(account.nights.get(0).getInt("deepDuration") == 60);
	}

	@Test
	public void onlyTheUploadedNightLeavesThePhone() throws Exception {
		CloudServer.Account account = loggedIn("jo@example.com", "secret1");
		final DBService db = new DBService(RuntimeEnvironment.getApplication());
		SportsData hour = new SportsData();
		hour.sport_time_stamp = today(1, 0);
		hour.sport_steps = 300;
		db.saveSportsData(hour);
		// a whole night two days ago, then last night's, which the band has not ended yet
		long start = today(0, 0) - 26 * 3600 * 1000L;
		// start is midnight minus 26 hours, which is 22:00 two days ago, and 1440 minutes later is
		// 22:00 yesterday.
		long[][] sleep = { { 0, 16 }, { 30, 1 }, { 90, 0 }, { 240, 17 }, { 1440, 16 }, { 1470, 1 } };
		for (long[] s : sleep) {
			db.saveSleepData(new SleepData(0, (int) s[1], start + s[0] * 60000));
		}
		Robolectric.buildService(UploadDataService.class, new Intent().putExtra("now", 1)).create().startCommand(0, 1);
		// The four records of the ended night are uploaded and removed, and the two records of the
		// night still open remain.
		waitFor(() -> account.nights.size() == 1 && db.getSleepDataCount() < 6);
		assertEquals(1, account.hours.size());
		assertEquals(2, db.getSleepDataCount());
	}
}
