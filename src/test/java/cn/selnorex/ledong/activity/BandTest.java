/*
 * Covers binding and unbinding the band and the settings the app sends to it. BandStandIn records
 * each frame the app writes, and lastFrame returns the latest frame for a command byte. Each test
 * first sets the shared preferences that a login or an earlier bind would leave, then drives the
 * screens. It advances the main looper with waitFor, or idles it for long stretches so that timers
 * fire. Values that span two bytes in a frame are read low byte first, and many frames are
 * compared whole against the expected bytes.
 */
package cn.selnorex.ledong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import apps.utils.ConfigHelper;

import cn.peldadex.ledong.activity.R;

import java.time.Duration;

import ledong.stubs.BandStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Binding and unbinding the band, its time format and its base info. */
public class BandTest extends AppTestBase {
	/**
	 * The serial the band advertises, which CURRENT_BIND_ID_ITEM must hold once a bind completes.
	 */
	private static final String SERIAL = "L28S0123456789ABCDEF";

	@Test
	public void bindFindsTheBandSendsTheUserAndTheTimeAndStoresIt() throws Exception {
		ledong.stubs.CloudServer.Account account = loggedIn("hal@example.com", "secret1");
		// Gives the cloud account one stored hour; the test later waits until the account holds
		// none.
		account.hours.put("2026010100", new org.json.JSONObject().put("steps", 5));
		// The profile the bind sends: height "181", weight "72.5" and birth year 1984.
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "info_height", "181");
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "info_weight", "72.5");
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "YEAR_ITEM", 1984);
		BandStandIn band = new BandStandIn("L28S-band", SERIAL);
		TurnOnZefit choose = Robolectric.buildActivity(TurnOnZefit.class).setup().get();
		choose.findViewById(R.id.bt_bind).performClick();
		Intent search = shadowOf(choose).getNextStartedActivity();
		final DeviceSearchingActivity searching = Robolectric.buildActivity(DeviceSearchingActivity.class, search).setup().get();
		band.advertise();
		// Each round also idles a full second, so the search screen's timers advance much faster
		// than they would with the 20 ms steps of waitFor alone.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return SERIAL.equals(ConfigHelper.getSharePref(searching, "setting", "CURRENT_BIND_ID_ITEM", 1));
		});
		assertEquals(BandStandIn.MAC, ConfigHelper.getSharePref(searching, "setting", "MAC_KEY", 1));
		byte[] user = band.lastFrame(0x12);
		// Height fills one byte. The year sits low byte first in bytes 4 and 5: 1984 is 0x07C0, so
		// byte 4 is 0xC0 and byte 5 is 0x07.
		assertEquals(181, user[8] & 0xff);
		assertEquals(1984, (user[4] & 0xff) | (user[5] & 0xff) << 8);
		// Weight is sent multiplied by one hundred, low byte first: 72.5 becomes 7250, which is
		// 0x1C52, so byte 9 is 0x52 and byte 10 is 0x1C.
		assertEquals(7250, (user[9] & 0xff) | (user[10] & 0xff) << 8);
		byte[] time = band.lastFrame(0x15);
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), (time[3] & 0xff) | (time[4] & 0xff) << 8);
		assertArrayEquals(new byte[] { 0x6e, 0x01, 0x21, 0x01, (byte) 0x8f }, band.lastFrame(0x21));
		// The fourth byte 0x00 matches what the 24-hour choice sends in
		// aTimeFormatSyncLeftByPausingCanBeTriedAgain; the 12-hour choice sends 0x01.
		assertArrayEquals(new byte[] { 0x6e, 0x01, 0x34, 0x00, (byte) 0x8f }, band.lastFrame(0x34));
		// Waits until the cloud account holds no hours before moving on to the main screen.
		waitFor(() -> account.hours.isEmpty());
		searching.findViewById(R.id.btn_next).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(searching).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoBandInRangeTheSearchTimesOutToItsFailurePicture() throws Exception {
		// Installs the host again, although AppTestBase already did. No BandStandIn is created, so
		// nothing answers the scan.
		BandStandIn.installHost();
		DeviceSearchingActivity searching = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
		// Advances the looper 61 seconds, past the point where the test expects the search to have
		// given up. It then expects the failure picture and an empty MAC_KEY.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		ImageView result = (ImageView) searching.findViewById(R.id.imgResult);
		assertEquals(R.drawable.pair_error, shadowOf(result.getDrawable()).getCreatedFromResId());
		assertEquals("", ConfigHelper.getSharePref(searching, "setting", "MAC_KEY", 1));
	}

	@Test
	public void unbindingClearsTheBond() {
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "MAC_KEY", BandStandIn.MAC);
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "CURRENT_BIND_ID_ITEM", SERIAL);
		TurnOnZefit screen = Robolectric.buildActivity(TurnOnZefit.class).setup().get();
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.bt_remove).getVisibility());
		screen.findViewById(R.id.bt_remove).performClick();
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The unbind goes ahead only after the confirmation dialog's positive button is clicked.
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		final TurnOnZefit s = screen;
		// waitFor declares Exception and this test method does not, so a timeout is rethrown as an
		// AssertionError.
		try {
			waitFor(() -> "".equals(ConfigHelper.getSharePref(s, "setting", "CURRENT_BIND_ID_ITEM", 1)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.bt_bind).getVisibility());
		// After the unbind, the bind button shows again and PublicData no longer reports a bound
		// pedometer.
		assertTrue(!apps.utils.PublicData.isBindingPedometer(screen));
	}

	@Test
	public void choosing12HourTimeSetsTheBandAndTheSetting() throws Exception {
		BandStandIn band = new BandStandIn("L28S-band", SERIAL);
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "MAC_KEY", BandStandIn.MAC);
		// The dateType extra opens MainActivity on its advanced settings, with MAC_KEY already
		// holding the band's address.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("dateType",
				"settings_advanced_settings_item_key")).setup().get();
		a.findViewById(R.id.layout_timeformat).performClick();
		a.findViewById(R.id.layout_timeformat_12).performClick();
		// The choice takes effect only once it is confirmed.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		final String success = a.getString(R.string.success);
		waitFor(() -> success.equals(dialogMessage()));
		// Both the setting and the band change: the setting reads "12" and the frame's fourth byte
		// is 0x01.
		assertEquals("12", ConfigHelper.getSharePref(a, "setting", "time_format_key", 1));
		assertArrayEquals(new byte[] { 0x6e, 0x01, 0x34, 0x01, (byte) 0x8f }, band.lastFrame(0x34));
	}

	@Test
	public void leavingTheSearchRightAfterTheBandIsFoundConnectsNothing() throws Exception {
		BandStandIn band = new BandStandIn("L28S-band", SERIAL);
		org.robolectric.android.controller.ActivityController<DeviceSearchingActivity> searching =
				Robolectric.buildActivity(DeviceSearchingActivity.class).setup();
		band.advertise();
		// Pauses and stops the screen right after the band advertises, before the looper has run.
		// Two seconds later the band must not have received any 0x03 frame.
		searching.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, band.lastFrame(0x03));
	}

	@Test
	public void aTimeFormatSyncLeftByPausingCanBeTriedAgain() throws Exception {
		BandStandIn band = new BandStandIn("L28S-band", SERIAL);
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "MAC_KEY", BandStandIn.MAC);
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("dateType", "settings_advanced_settings_item_key")).setup();
		MainActivity a = c.get();
		a.findViewById(R.id.layout_timeformat).performClick();
		a.findViewById(R.id.layout_timeformat_12).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued work once, so the 12-hour sync has started before the pause.
		shadowOf(Looper.getMainLooper()).idle();
		c.pause();
		// Thirty seconds pass while the screen is paused. After it resumes, a second choice,
		// 24-hour, must still complete, giving the setting "24" and a fourth byte of 0x00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		c.resume();
		a.findViewById(R.id.layout_timeformat_24).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "24".equals(ConfigHelper.getSharePref(a, "setting", "time_format_key", 1)));
		assertArrayEquals(new byte[] { 0x6e, 0x01, 0x34, 0x00, (byte) 0x8f }, band.lastFrame(0x34));
	}

	@Test
	public void baseInfoReachesTheBandAndReturns333() throws Exception {
		BandStandIn band = new BandStandIn("L28S-band", SERIAL);
		ConfigHelper.setSharePref(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "MAC_KEY", BandStandIn.MAC);
		// The profile reaches SynBaseInfoActivity through extras, all as strings except unit,
		// which is an int.
		Intent info = new Intent().putExtra("sex", "1").putExtra("height", "165").putExtra("weight", "58")
				.putExtra("year", "1990").putExtra("month", "7").putExtra("day", "14").putExtra("unit", 0);
		final SynBaseInfoActivity syn = Robolectric.buildActivity(SynBaseInfoActivity.class, info).setup().get();
		waitFor(() -> syn.isFinishing());
		// The screen is expected to finish with result code 333 once the band has taken the info.
		assertEquals(333, shadowOf(syn).getResultCode());
		byte[] user = band.lastFrame(0x0c);
		// Year 1990 is 0x07C6, sent as 0xC6 then 0x07. Month 7, day 14 and height 165 follow.
		// Weight 58 times one hundred is 5800, which is 0x16A8, sent as 0xA8 then 0x16.
		assertArrayEquals(new byte[] { 0x6e, 0x01, 0x0c, 0x01, (byte) 0xc6, 0x07, 7, 14, (byte) 165, (byte) 0xa8, 0x16,
				(byte) 0x8f }, user);
		assertArrayEquals(new byte[] { 0x6e, 0x01, 0x34, 0x02, (byte) 0x8f }, band.lastFrame(0x34));
	}
}
