package cn.selnorex.ledong.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.concurrent.Callable;

import ledong.stubs.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs each test against a fresh cloud stand-in, and waits for the app's background calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		// A new server for each test, so accounts and the request count never carry over.
		cloud = new CloudServer();
		cloud.start();
		ledong.stubs.BandStandIn.installHost();
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	/** An account in the cloud whose login the app has saved, as after a login. */
	protected CloudServer.Account loggedIn(String email, String password) throws Exception {
		// Saves the keys the login flow writes, so a test starts past login. The password goes in
		// as given, whereas a real login saves its MD5.
		CloudServer.Account a = cloud.addAccount(email, password);
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		apps.utils.ConfigHelper.setSharePref(app, "setting", "login_username_key", email);
		apps.utils.ConfigHelper.setSharePref(app, "setting", "login_password_key", password);
		apps.utils.ConfigHelper.setSharePref(app, "setting", "CURRENT_AUTHKEY_ITEM", a.authKey);
		apps.utils.ConfigHelper.setSharePref(app, "setting", "CURRENT_USERID_ITEM", a.userId);
		return a;
	}

	/** Runs the main looper on until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round advances the looper's clock 20 ms, then sleeps 20 ms of real time so
		// background threads can answer. 500 rounds give ten seconds of each, and the condition is
		// checked only after idling.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The message of the alert dialog shown last, or null. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf lets a CharSequence message compare with equals; a dialog without a
		// message yields "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
