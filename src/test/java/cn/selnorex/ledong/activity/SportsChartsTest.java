/*
 * Puts two hours of steps into the cloud account before each test and checks what MainActivity
 * shows for them. The checks cover the overview after login, the day charts of steps ("1101"),
 * distance ("2201") and calories ("3301"), and the week and month totals. Data reaches the screens
 * through background loads, so tests poll with waitFor on one shown value before asserting the
 * rest. Further tests cover a goal change, paging past today, swiping up to the week chart, and
 * Bluetooth staying on when the overview closes.
 */
package cn.selnorex.ledong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.peldadex.ledong.activity.R;
import cn.selnorex.ledong.UI.StepRecordView;
import cn.selnorex.ledong.service.DBService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;

import ledong.stubs.BandStandIn;
import ledong.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sports overview and the day, week and month charts of steps, distance and calories. */
public class SportsChartsTest extends AppTestBase {
	/**
	 * Set in the setup and written by hour, so a test can add more hours before it opens a screen.
	 */
	private CloudServer.Account account;

	/**
	 * The date back days ago as yyyyMMdd; hour keys append a two-digit hour, as in day(0) + "08".
	 */
	private static String day(int back) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -back);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	private void hour(String key, int steps, int cal) throws Exception {
		// Distance is 0.75 per step, so 1000 steps store 750.0, which the distance chart shows as
		// 0.75.
		account.hours.put(key, new JSONObject().put("steps", steps).put("cal", cal).put("dist", steps * 0.75));
	}

	@Before
	public void hoursInTheCloud() throws Exception {
		account = loggedIn("jo@example.com", "secret1");
		hour(day(0) + "08", 1000, 40);
		hour(day(0) + "09", 2000, 80);
	}

	private static MainActivity main(String dateType) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("dateType", dateType)).setup().get();
	}

	private static TextView text(MainActivity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static float[] chart(MainActivity a) {
		return ((StepRecordView) ((ViewGroup) a.findViewById(R.id.common_show_layout)).getChildAt(0)).getValues();
	}

	/**
	 * A 24-slot day chart with only 08:00 and 09:00 set, matching the setup's two hours.
	 */
	private static float[] hours(float eight, float nine) {
		float[] h = new float[24];
		h[8] = eight;
		h[9] = nine;
		return h;
	}

	@Test
	public void afterLoginTheOverviewShowsTodaysTotals() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// A bound band id is set first; the login screen then opens with nothing typed.
		ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_ID_ITEM", "L28S0123456789ABCDEF");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final DBService db = new DBService(app);
		// While the login screen finishes, today's local total must reach 1000 + 2000 = 3000 steps
		// copied from the cloud hours.
		waitFor(() -> login.isFinishing() && db.getSportsEveryDate(Calendar.getInstance()).date_steps == 3000);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		MainActivity a = main("");
		waitFor(() -> text(a, R.id.tv_bar_real_steps).getText().toString().equals("3000" + a.getString(R.string.steps)));
		// Calories add up the same way: 40 + 80 = 120.
		assertEquals("120" + a.getString(R.string.kcal), text(a, R.id.tv_bar_real_calories).getText().toString());
		assertTrue(((ViewGroup) a.findViewById(R.id.ll_steps_sub)).getChildAt(0).getBackground() instanceof BitmapDrawable);
		a.findViewById(R.id.ll_steps).performClick();
		// The steps block opens the step day chart.
		assertEquals("1101", shadowOf(a).getNextStartedActivity().getStringExtra("dateType"));
	}

	@Test
	public void theStepDayChartShowsTheHoursAndTheGoalShare() throws Exception {
		final MainActivity a = main("1101");
		waitFor(() -> "3000".equals(text(a, R.id.common_day_tv_left01).getText().toString()));
		// The 3000 steps are also shown as a whole-number percent of the goal.
		assertEquals("42%", text(a, R.id.common_day_tv_right01).getText().toString());
		assertArrayEquals(hours(1000, 2000), chart(a), 0f);
	}

	@Test
	public void distanceAndCaloriesShowTheSameHoursConverted() throws Exception {
		final MainActivity d = main("2201");
		// The distance total is 750 + 1500 = 2250, shown as "2.2".
		waitFor(() -> "2.2".equals(text(d, R.id.common_day_tv_left01).getText().toString()));
		assertArrayEquals(hours(0.75f, 1.5f), chart(d), 0f);
		// A finished download makes the screen reload behind a dialog. Once the dialog closes, the
		// total must be unchanged and not counted twice.
		d.sendBroadcast(new Intent("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2.2", text(d, R.id.common_day_tv_left01).getText().toString());
		final MainActivity c = main("3301");
		waitFor(() -> "120".equals(text(c, R.id.common_day_tv_left01).getText().toString()));
		assertArrayEquals(hours(40, 80), chart(c), 0f);
	}

	@Test
	public void weekAndMonthSumTheDays() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday is in this Monday-start week unless it was a Sunday, and in this month unless
		// today is the first. Yesterday's 500 steps and 20 calories count only in those cases.
		boolean sameWeek = yesterday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
		boolean sameMonth = yesterday.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
		hour(day(1) + "20", 500, 20);
		final MainActivity w = main("1102");
		// Example: on a Tuesday the week shows 3500, and on a Monday it shows 3000.
		final String week = "" + (3000 + (sameWeek ? 500 : 0));
		waitFor(() -> week.equals(text(w, R.id.common_weekAndMonth_tv_center01).getText().toString()));
		final MainActivity m = main("3303");
		final String month = "" + (120 + (sameMonth ? 20 : 0));
		waitFor(() -> month.equals(text(m, R.id.common_weekAndMonth_tv_center01).getText().toString()));

		Calendar monday = Calendar.getInstance();
		// Days back to Monday: a Thursday (5) gives 10 % 7 = 3.
		monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		Calendar sunday = (Calendar) monday.clone();
		sunday.add(Calendar.DAY_OF_MONTH, 6);
		SimpleDateFormat d = new SimpleDateFormat("MMMM dd");
		assertEquals(w.getString(R.string.week), text(w, R.id.textview_top).getText().toString());
		// The week label runs from Monday to Sunday, followed by the current year.
		assertEquals(d.format(monday.getTime()) + " - " + d.format(sunday.getTime()) + " "
				+ Calendar.getInstance().get(Calendar.YEAR), text(w, R.id.textview_bottom).getText().toString());
		assertEquals(m.getString(R.string.months), text(m, R.id.textview_top).getText().toString());
		assertEquals(new SimpleDateFormat("MMM yyyy").format(new Date()), text(m, R.id.textview_bottom).getText().toString());
		// Stepping back once changes the month label to the previous month.
		m.findViewById(R.id.imagebutton_sub).performClick();
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("MMM yyyy").format(before.getTime()), text(m, R.id.textview_bottom).getText().toString());
	}

	@Test
	public void theOverviewShowsTheGoalChosenOnGoalsOnceTheWeekChartHasLoaded() throws Exception {
		// Saves the MAC and creates a BandStandIn before the goals screen opens.
		ConfigHelper.setSharePref(RuntimeEnvironment.getApplication(), "setting", "MAC_KEY", BandStandIn.MAC);
		new BandStandIn("L28S-band", "L28S0123456789ABCDEF");
		MainActivity goals = main("settings_goals_item_key");
		goals.findViewById(R.id.rl_step).performClick();
		// The step wheel is the first child of the popup content's first child, and item 9 is
		// stored as 10000.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0)).setCurrentItem(9);
		popup.getContentView().findViewById(R.id.wheel_ok).performClick();
		// The change is confirmed in an alert dialog, and the stored goal is polled for because it
		// is written later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Integer.valueOf(10000).equals(ConfigHelper.getSharePref(goals, "setting", "total_target_steps_key", 2)));

		final MainActivity a = main("");
		Thread.sleep(500); // both loaders are done before the screen takes their results
		// The goal line is read only after the week chart has drawn into all_layout.
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.all_layout)).getChildCount() > 0);
		assertEquals(a.getString(R.string.goal) + 10000 + a.getString(R.string.steps),
				text(a, R.id.textview_tagert_steps).getText().toString());
	}

	@Test
	public void leavingTheOverviewLeavesBluetoothOn() {
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		Context app = RuntimeEnvironment.getApplication();
		// Destroying MainActivity must leave the adapter enabled.
		assertTrue(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled());
	}

	@Test
	public void steppingToAFutureDayIsRefused() throws Exception {
		MainActivity a = main("1101");
		String shown = text(a, R.id.textview_bottom).getText().toString();
		// The day chart opens on today, so stepping forward is refused with a toast and the date
		// label stays as it was.
		a.findViewById(R.id.imagebutton_add).performClick();
		assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, text(a, R.id.textview_bottom).getText().toString());
	}

	@Test
	public void swipingUpOnADayChartOpensItsWeek() {
		MainActivity a = main("1101");
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 700 and comes up at y 300 100 ms later, an upward swipe of 400
		// pixels.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals("1102", shadowOf(a).getNextStartedActivity().getStringExtra("dateType"));
	}
}
