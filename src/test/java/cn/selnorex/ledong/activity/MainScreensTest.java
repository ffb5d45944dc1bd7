/*
 * Drives MainActivity through Robolectric to check the tabs, the back-key prompt, the settings
 * list, profile and password edits, help, about and advanced settings. Each test builds a fresh
 * activity whose "dateType" extra picks the screen, acts on its views, and then checks the next
 * started intent, the toast or dialog, the shared preferences or the CloudServer account. Cloud
 * writes finish in the background, so tests poll with waitFor before checking them. Wheel popups
 * are driven through choose, which relies on wheels finding the wheels in layout order.
 */
package cn.selnorex.ledong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.peldadex.ledong.activity.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import ledong.stubs.CloudServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The main screen's tabs, the settings list, the profile, help and about. */
public class MainScreensTest extends AppTestBase {

	/**
	 * Builds, creates, starts and resumes the activity with the given "dateType" extra; the tests
	 * pass an empty string for the sports tab and settings keys for the other screens.
	 */
	private static MainActivity main(String dateType) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("dateType", dateType)).setup().get();
	}

	/**
	 * Takes the next started intent off the queue, so each call reads a new one. A relaunch of
	 * MainActivity yields its "dateType" extra and any other screen yields its full class name, so
	 * one list of strings covers both. With nothing started, next is null and the call throws.
	 */
	private static String startedDateType(MainActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent().getShortClassName().endsWith("MainActivity") ? next.getStringExtra("dateType")
				: next.getComponent().getClassName();
	}

	/**
	 * Collects WheelViews depth first in child order, so a list index matches the wheel's place in
	 * the layout. A WheelView that is found is not searched further, and out is filled in place
	 * and returned for chaining.
	 */
	private static List<WheelView> wheels(View v, List<WheelView> out) {
		if (v instanceof WheelView) {
			out.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				wheels(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Turns the popup's wheels to the given items, the last (the unit) first, then presses its button with the id. */
	private static void choose(int buttonId, int... items) {
		// The popup is the one the last click opened, read from the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<WheelView> w = wheels(popup.getContentView(), new ArrayList<WheelView>());
		// Example: choose(R.id.HeightWheelSave, 91, 5, 1) sets wheel 2 to item 1, then wheel 1 to
		// item 5, then wheel 0 to item 91. If the popup holds fewer wheels than items, get throws.
		for (int i = items.length - 1; i >= 0; i--) {
			w.get(i).setCurrentItem(items[i]);
		}
		// The button is looked up in the popup's content view, not in the activity.
		popup.getContentView().findViewById(buttonId).performClick();
	}

	@Test
	public void theTabsSwitch() {
		MainActivity a = main("");
		// The sports tab is the fragment shown at start.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof TabSportsNewActivity);
		a.findViewById(R.id.tab_rb_b).performClick();
		// Lets the work that the tab click posted to the main looper run, such as a committed
		// fragment transaction, before visibility is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.fragments.get(1).isVisible());
		assertTrue(a.fragments.get(1) instanceof TabRemindsActivity);
		assertTrue(a.fragments.get(0).isHidden());
		// The third tab swaps no fragment; it relaunches MainActivity on the settings list.
		a.findViewById(R.id.tab_rb_c).performClick();
		assertEquals("settings_item_key", startedDateType(a));
	}

	@Test
	public void theFirstBackAsksForASecond() {
		MainActivity a = main("");
		// Only one back press is sent, so the activity must show the prompt toast and stay open.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void eachSettingsRowOpensItsScreen() {
		// Rows 0 to 5 in order. The last row opens SetUpDeviceActivity, so its entry is a class
		// name, which is what startedDateType returns for screens other than MainActivity.
		String[] expected = { "settings_my_profile_item_key", "settings_goals_item_key",
				"settings_advanced_settings_item_key", "settings_help_item_key", "settings_about_us_item_key",
				SetUpDeviceActivity.class.getName() };
		for (int i = 0; i < expected.length; i++) {
			// A new activity for each row keeps each click's started intent apart from the others.
			MainActivity a = main("settings_item_key");
			ListView list = (ListView) a.findViewById(R.id.settings_list);
			// No row view is passed; the list's click handling gets only the position and id.
			list.performItemClick(null, i, i);
			assertEquals(expected[i], startedDateType(a));
		}
	}

	@Test
	public void aChangedProfileIsStoredSentAndShownAgain() throws Exception {
		// loggedIn comes from AppTestBase and returns the cloud account whose profile the save
		// writes to.
		CloudServer.Account account = loggedIn("fay@example.com", "secret1");
		MainActivity a = main("settings_my_profile_item_key");
		((EditText) a.findViewById(R.id.edittext_name)).setText("Fay");
		a.findViewById(R.id.layout_gender).performClick();
		// Gender wheel item 1 is stored as "1" and shown as female when the profile is opened
		// again below.
		choose(R.id.wheel_ok, 1);
		a.findViewById(R.id.layout_height).performClick();
		choose(R.id.HeightWheelSave, 91, 5, 1); // 181.5 cm
		a.findViewById(R.id.layout_weight).performClick();
		choose(R.id.WeightWheelSave, 42, 0, 1); // 72.0 kg
		a.findViewById(R.id.tv_save).performClick();
		final String saved = a.getString(R.string.revisedsuccessfully);
		// The save answers from a background call, so the test polls for the success dialog's text
		// instead of asserting at once.
		waitFor(() -> saved.equals(dialogMessage()));
		assertEquals("Fay", account.profile.getString("name"));
		assertEquals("1", account.profile.getString("sex"));
		assertEquals("181.5", account.profile.getString("height"));
		assertEquals("72.0", account.profile.getString("weight"));
		// Height is kept both in the cloud profile and locally under "info_height" in the
		// "setting" preferences.
		assertEquals("181.5", ConfigHelper.getSharePref(a, "setting", "info_height", 1));

		// A second activity reads the stored values back and shows them with their unit suffixes.
		MainActivity again = main("settings_my_profile_item_key");
		assertEquals(a.getString(R.string.female), ((TextView) again.findViewById(R.id.tvgender1)).getText().toString());
		assertEquals("181.5 cm", ((TextView) again.findViewById(R.id.height_textview)).getText().toString());
		assertEquals("72.0 kg", ((TextView) again.findViewById(R.id.weight_textview)).getText().toString());
	}

	@Test
	public void aProfileSavedJustBeforeLeavingIsStillStored() throws Exception {
		CloudServer.Account account = loggedIn("gus@example.com", "secret1");
		// The controller is kept so the activity can be torn down right after the save click.
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("dateType", "settings_my_profile_item_key")).setup();
		((EditText) c.get().findViewById(R.id.edittext_name)).setText("Gus");
		c.get().findViewById(R.id.layout_height).performClick();
		choose(R.id.HeightWheelSave, 91, 5, 1); // 181.5 cm
		c.get().findViewById(R.id.tv_save).performClick();
		// The activity is destroyed before the test waits, and both the local and the cloud write
		// must still land.
		c.pause().stop().destroy();
		waitFor(() -> "181.5".equals(ConfigHelper.getSharePref(RuntimeEnvironment.getApplication(), "setting", "info_height", 1)));
		assertEquals("181.5", account.profile.getString("height"));
	}

	@Test
	public void aPickedBirthdayReachesTheCloudAndShowsAgain() throws Exception {
		// The account is created bare, and the login screen then fetches its profile, unlike
		// loggedIn.
		CloudServer.Account account = cloud.addAccount("ida@example.com", "secret1");
		logIn("ida@example.com", "secret1");
		MainActivity a = main("settings_my_profile_item_key");
		a.findViewById(R.id.layout_birthdate).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 8 is September. The date is stored as "1986-9-14"
		// with an unpadded month and shown as "Sep 14 1986".
		picker.updateDate(1986, 8, 14);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted before save is pressed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(R.id.tv_save).performClick();
		final String saved = a.getString(R.string.revisedsuccessfully);
		waitFor(() -> saved.equals(dialogMessage()));
		assertEquals("1986-9-14", account.profile.getString("birthday"));

		MainActivity again = main("settings_my_profile_item_key");
		assertEquals("Sep 14 1986", ((TextView) again.findViewById(R.id.tv_date_show)).getText().toString());
	}

	@Test
	public void anImperialProfileKeepsItsUnitsAfterANewLogin() throws Exception {
		cloud.addAccount("jo@example.com", "secret1");
		logIn("jo@example.com", "secret1");
		MainActivity a = main("settings_my_profile_item_key");
		a.findViewById(R.id.layout_height).performClick();
		// The last wheel is at item 0 here, against 1 in the metric tests, and the values are read
		// back below as feet and inches and as pounds.
		choose(R.id.HeightWheelSave, 2, 10, 0); // 5'10"
		a.findViewById(R.id.layout_weight).performClick();
		choose(R.id.WeightWheelSave, 107, 5, 0); // 173.5 lbs
		a.findViewById(R.id.tv_save).performClick();
		final String saved = a.getString(R.string.revisedsuccessfully);
		waitFor(() -> saved.equals(dialogMessage()));

		// Logging in again fetches the profile from the cloud, so the units shown next must come
		// back from what was saved.
		logIn("jo@example.com", "secret1");
		MainActivity again = main("settings_my_profile_item_key");
		assertEquals("5'10'' ft in", ((TextView) again.findViewById(R.id.height_textview)).getText().toString());
		assertEquals("173.5 lbs", ((TextView) again.findViewById(R.id.weight_textview)).getText().toString());
	}

	/** Logs in through the login screen, which fetches the cloud's profile. */
	private static void logIn(String email, String password) throws Exception {
		// The login itself runs in the background; the method returns only once the login screen
		// finishes.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
	}

	private static void changePassword(MainActivity a, String old, String now, String repeat) {
		// Opens the password form on the profile screen, fills the old, new and repeated
		// passwords, then submits.
		a.findViewById(R.id.modify_password).performClick();
		((EditText) a.findViewById(R.id.oldpassword)).setText(old);
		((EditText) a.findViewById(R.id.newpassword)).setText(now);
		((EditText) a.findViewById(R.id.repeatedpassword)).setText(repeat);
		a.findViewById(R.id.btn_modify_pwd).performClick();
	}

	@Test
	public void aPasswordChangeNeedsAMatchingRepeatAndThenLogsIn() throws Exception {
		CloudServer.Account account = loggedIn("gus@example.com", "secret1");
		MainActivity a = main("settings_my_profile_item_key");
		changePassword(a, "secret1", "better22", "better23");
		// A repeat that does not match is refused at once with the notconformity message, and the
		// cloud still holds the MD5 of the old password.
		assertEquals(a.getString(R.string.notconformity), dialogMessage());
		assertEquals(CloudServer.md5("secret1"), account.password);

		changePassword(a, "secret1", "better22", "better22");
		final String saved = a.getString(R.string.revisedsuccessfully);
		waitFor(() -> saved.equals(dialogMessage()));
		// This returns only once the login screen finishes with the new password.
		logIn("gus@example.com", "better22");
	}

	@Test
	public void helpOpensTheFaqPage() {
		MainActivity a = main("settings_help_item_key");
		a.findViewById(R.id.layout_frequently_asked_questions).performClick();
		// The FAQ row passes its address in the "loadingUrl" extra.
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18089/support/", web.getStringExtra("loadingUrl"));
		// Building ShowWebActivity from that intent checks that the same address is loaded into
		// its WebView.
		ShowWebActivity page = Robolectric.buildActivity(ShowWebActivity.class, web).setup().get();
		ShadowWebView shadow = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview));
		assertEquals("http://127.0.0.1:18089/support/", shadow.getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		MainActivity a = main("settings_about_us_item_key");
		// The version line is the version label, a space and "1.0".
		assertEquals(a.getString(R.string.version) + " 1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void theUnitsAndTheCountryAreChosenInAdvancedSettings() {
		MainActivity a = main("settings_advanced_settings_item_key");
		a.findViewById(R.id.layout_weightunits).performClick();
		// The first weight-unit row only opens the choices; the second row makes the choice.
		assertEquals(View.VISIBLE, a.findViewById(R.id.sv_weightunits).getVisibility());
		a.findViewById(R.id.layout_weightunits2).performClick();
		// The chosen weight unit is stored as the localized pounds text.
		assertEquals(a.getString(R.string.pounds), ConfigHelper.getSharePref(a, "setting", "weight_unit_key", 1));
		a.findViewById(R.id.layout_lengthunits2).performClick();
		// The second length-unit row stores true under "is_feetmiles_key".
		assertEquals(true, ConfigHelper.getSharePref(RuntimeEnvironment.getApplication(), "setting", "is_feetmiles_key", 4));
		a.findViewById(R.id.layout_country).performClick();
		CountryActivity country = Robolectric.buildActivity(CountryActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) country.findViewById(R.id.lv_country);
		// The ListView has no children until the shadow lays out its items, so populateItems must
		// run before getChildAt.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Row position 2 is stored as an integer.
		assertEquals(2, ConfigHelper.getSharePref(country, "setting", "country_position_key", 2));

		// A sticky broadcast stays with the system, so the screen built next receives level 45 of
		// scale 100 when it registers, which it shows as "45%".
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
		CountryActivity again = Robolectric.buildActivity(CountryActivity.class).setup().get();
		assertEquals("45%", ((TextView) again.findViewById(R.id.top_title_battery)).getText().toString());
		ListView rows = (ListView) again.findViewById(R.id.lv_country);
		shadowOf(rows).populateItems();
		// Child indexes count from the first visible row, so the index of row 2 is found by
		// subtracting it.
		int saved = 2 - rows.getFirstVisiblePosition();
		// The stored row shows an image in its ItemImage, and the row after it has none.
		assertTrue(((ImageView) rows.getChildAt(saved).findViewById(R.id.ItemImage)).getDrawable() != null);
		assertTrue(((ImageView) rows.getChildAt(saved + 1).findViewById(R.id.ItemImage)).getDrawable() == null);
	}
}
