/*
 * Checks that goals are stored and sent to a band that boundBand sets up as bound, whether they
 * are picked on wheel popups or typed by hand. It does the same for step periods and timed
 * reminders. Screens are MainActivity sections chosen by a dateType extra, or the reminders tab.
 * The yes helper answers confirmation dialogs, and frames the band received are read back with
 * lastFrame and decoded by value. A reminder's state is read from DBService; RemindNotesAdapter
 * turns its remind_set_ok into the row's switch.
 */
package cn.selnorex.ledong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import apps.utils.ConfigHelper;

import cn.peldadex.ledong.activity.R;
import cn.selnorex.ledong.service.DBService;

import kankan.wheel.widget.WheelView;

import ledong.stubs.BandStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Goals on wheels and reminders, sent to a bound band. */
public class GoalsRemindsTest extends AppTestBase {
	private BandStandIn band;

	@Before
	public void boundBand() throws Exception {
		loggedIn("lea@example.com", "secret1");
		android.content.Context app = RuntimeEnvironment.getApplication();
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", BandStandIn.MAC);
		ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_ID_ITEM", "L28S0123456789ABCDEF");
		// Created after MAC_KEY holds its address; every test reads the frames this band received.
		band = new BandStandIn("L28S-band", "L28S0123456789ABCDEF");
	}

	private static MainActivity main(String dateType) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("dateType", dateType)).setup().get();
	}

	/**
	 * Kept so that addReminder can stop and restart the reminders screen around RemindActivity.
	 * Only reminds sets it, so addReminder must follow reminds.
	 */
	private org.robolectric.android.controller.ActivityController<MainActivity> controller;

	/** The reminders tab. */
	private MainActivity reminds() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		a.findViewById(R.id.tab_rb_b).performClick();
		// Runs the tab switch before the caller looks up its views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return a;
	}

	private static void yes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Resets the dialogs so that the next getLatestAlertDialog, and with it dialogMessage,
		// cannot return this dialog again after it has been answered.
		ShadowAlertDialog.reset();
	}

	private static WheelView wheel(PopupWindow popup) {
		ViewGroup content = (ViewGroup) popup.getContentView();
		// The wheel is the first child of the first child of the popup's content view; a change to
		// that layout order breaks this lookup.
		return (WheelView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Reads n bytes starting at index from, low byte first: 0x10 0x27 0x00 0x00 gives 0x2710,
	 * which is 10000.
	 */
	private static int value(byte[] f, int from, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = v << 8 | (f[from + i] & 0xff);
		}
		return v;
	}

	@Test
	public void aStepGoalChosenOnTheWheelReachesTheBand() throws Exception {
		final MainActivity a = main("settings_goals_item_key");
		a.findViewById(R.id.rl_step).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Item 9 on the step wheel is expected to give a goal of 10000 steps.
		wheel(popup).setCurrentItem(9);
		popup.getContentView().findViewById(R.id.wheel_ok).performClick();
		yes();
		waitFor(() -> Integer.valueOf(10000).equals(ConfigHelper.getSharePref(a, "setting", "total_target_steps_key", 2)));
		assertEquals(10000, value(band.lastFrame(0x0d), 3, 4));
	}

	@Test
	public void goalsEditedByHandSurviveAWheelSync() throws Exception {
		final MainActivity a = main("settings_goals_item_key");
		a.findViewById(R.id.btn_notes_edit).performClick();
		((EditText) a.findViewById(R.id.et_goal_bar_step_val)).setText("150000");
		((EditText) a.findViewById(R.id.et_goal_bar_distance_val)).setText("");
		((EditText) a.findViewById(R.id.et_goal_bar_calories_val)).setText("400");
		a.findViewById(R.id.btn_notes_edit_ok).performClick();
		// The distance field was left empty, and the test expects distance to be saved as 5.
		assertEquals(5, ConfigHelper.getSharePref(a, "setting", "total_target_distance_key", 2));
		a.findViewById(R.id.rl_distance).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Confirms the distance wheel without moving it. Afterwards the typed 150000 steps must be
		// stored as 100000 and the band must get 99999, while the typed calories stay at 400.
		popup.getContentView().findViewById(R.id.wheel_ok).performClick();
		yes();
		waitFor(() -> Integer.valueOf(100000).equals(ConfigHelper.getSharePref(a, "setting", "total_target_steps_key", 2)));
		assertEquals(400, ConfigHelper.getSharePref(a, "setting", "total_target_calories_key", 2));
		assertEquals(99999, value(band.lastFrame(0x0d), 3, 4));
	}

	private RemindActivity addReminder(MainActivity a) {
		a.findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		// The main screen is paused and stopped while RemindActivity is in front, then restarted
		// afterwards, as when a user leaves it and comes back.
		controller.pause().stop();
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, add).setup().get();
		TimePicker time = (TimePicker) remind.findViewById(R.id.remind_time);
		time.setHour(8);
		time.setMinute(30);
		for (int id : new int[] { R.id.remind_week_1, R.id.remind_week_2, R.id.remind_week_3, R.id.remind_week_4,
				R.id.remind_week_5 }) {
			((CheckBox) remind.findViewById(id)).setChecked(true);
		}
		// Saves through the button handler directly. The next line then hands its result code and
		// intent to the main screen with receiveResult.
		remind.btn_save_clicked(null);
		shadowOf(a).receiveResult(add, shadowOf(remind).getResultCode(), shadowOf(remind).getResultIntent());
		controller.restart().resume();
		return remind;
	}

	@Test
	public void aWeekdayReminderIsListedSentAndDeleted() throws Exception {
		final MainActivity a = reminds();
		addReminder(a);
		// Confirms the dialog that follows adding the reminder.
		yes();
		waitFor(() -> band.lastFrame(0x40) != null);
		byte[] add = band.lastFrame(0x40);
		assertEquals(8, add[4]);
		assertEquals(30, add[5]);
		// The test expects 0xf8 in byte 6 for the five weekdays checked in addReminder.
		assertEquals((byte) 0xf8, add[6]);
		final DBService db = new DBService(a);
		// The stored reminder must reach remind_set_ok 1, which the adapter shows as the switch
		// turned on.
		waitFor(() -> db.getRemindNotesList().get(0).remind_set_ok == 1);
		ListView list = (ListView) a.findViewById(R.id.listview_remind_notes);
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());

		// Edit mode makes the rows show their delete button; populateItems rebuilds the rows so
		// that the button exists to click.
		a.findViewById(R.id.btn_notes_edit).performClick();
		shadowOf(list).populateItems();
		View del = list.getChildAt(0).findViewById(R.id.remind_item_del);
		del.performClick();
		yes();
		waitFor(() -> db.getRemindNotesCount() == 0);
		// The delete must send a frame that carries the reminder's 8:30 in bytes 3 and 4.
		byte[] clear = band.lastFrame(0x09);
		assertNotNull(clear);
		assertEquals(8, clear[3]);
		assertEquals(30, clear[4]);
	}

	@Test
	public void switchingAReminderOffIsStored() throws Exception {
		final MainActivity a = reminds();
		addReminder(a);
		yes();
		final DBService db = new DBService(a);
		waitFor(() -> db.getRemindNotesList().get(0).remind_set_ok == 1);
		ListView list = (ListView) a.findViewById(R.id.listview_remind_notes);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.remind_item_toggle).performClick();
		yes();
		// Switching a reminder off is stored as remind_set_ok 2, not 0.
		waitFor(() -> db.getRemindNotesList().get(0).remind_set_ok == 2);
	}

	@Test
	public void theStepPeriodsReachTheBand() throws Exception {
		final MainActivity a = reminds();
		a.findViewById(R.id.radiobutton_steps_remind).performClick();
		a.findViewById(R.id.togglebutton_time1).performClick();
		a.findViewById(R.id.textview_steps1).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Picks item 2 on the steps wheel. The test then expects byte 3 of the frame to be 100 and
		// the two bytes from index 11 to read 3000.
		wheel(popup).setCurrentItem(2);
		popup.dismiss();
		a.findViewById(R.id.btn_steps_commit).performClick();
		waitFor(() -> band.lastFrame(0x17) != null);
		byte[] periods = band.lastFrame(0x17);
		assertEquals(100, periods[3] & 0xff);
		assertEquals(3000, value(periods, 11, 2));
	}

	@Test
	public void aSleepGoalChosenOnTheWheelIsStored() {
		SleepGoalActivity goal = Robolectric.buildActivity(SleepGoalActivity.class).setup().get();
		TextView hours = (TextView) goal.findViewById(R.id.textview_time_hour);
		// The goal screen starts at 8 hours. Choosing item 6 shows 7, yet SLEEP_ITEM stores 6
		// rather than the hours shown.
		assertEquals("8", hours.getText().toString());
		hours.performClick();
		wheel(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).setCurrentItem(6);
		assertEquals("7", hours.getText().toString());
		assertEquals(6, ConfigHelper.getSharePref(goal, "setting", "SLEEP_ITEM", 2));
	}
}
