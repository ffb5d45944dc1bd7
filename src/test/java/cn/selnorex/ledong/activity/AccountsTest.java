/*
 * Drives the account screens end to end through Robolectric against the CloudServer that
 * AppTestBase starts fresh for each test: welcome, registration, login and password reset. Each
 * test clicks real views, then uses waitFor on the main looper until a screen finishes or an alert
 * shows the expected message, or it reads the shared-preference keys that HttpResDataService and
 * the login screens write. Tests that need an account call register first, and register fails the
 * test unless a successful sign-up hands over to LoginActivity.
 */
package cn.selnorex.ledong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import apps.utils.ConfigHelper;

import cn.peldadex.ledong.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Welcome, register, log in and reset a password, against the cloud stand-in. */
public class AccountsTest extends AppTestBase {

	/**
	 * Sets the field text directly, so no key events or input filters run; the view must be an
	 * EditText on the given activity.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Starts from the welcome screen and builds RegActivity from the intent that its button
	 * started, so the test follows the path a user takes. Both password fields get the same value,
	 * and the method fails unless registration finishes and starts LoginActivity.
	 */
	private void register(String email, String password) throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.btn_reg).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		final RegActivity reg = Robolectric.buildActivity(RegActivity.class, intent).setup().get();
		type(reg, R.id.reg_email, email);
		type(reg, R.id.reg_password, password);
		type(reg, R.id.reg_password2, password);
		reg.findViewById(R.id.btn_reg).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns as soon as the button is clicked, without running the looper, so each caller chooses
	 * what to wait for.
	 */
	private LoginActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, email);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void aNewAccountRegistersLogsInAndGoesOnToBindABand() throws Exception {
		register("ann@example.com", "secret1");
		final LoginActivity login = login("ann@example.com", "secret1");
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SetUpDeviceActivity.class.getName(), next.getComponent().getClassName());
		// The auth key comes from the login reply, which HttpResDataService saves under
		// CURRENT_AUTHKEY_ITEM for a type "2" call. The saved password is the MD5 of the typed
		// one, not the plain text.
		assertEquals(cloud.account("ann@example.com").authKey,
				ConfigHelper.getSharePref(login, "setting", "CURRENT_AUTHKEY_ITEM", 1));
		assertEquals("ann@example.com", ConfigHelper.getSharePref(login, "setting", "login_username_key", 1));
		assertEquals(new apps.utils.CryptoTool().encryptMD5("secret1"), ConfigHelper.getSharePref(login, "setting", "login_password_key", 1));
		// With the login now saved, a fresh login screen is expected to finish by itself without
		// any typing.
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> again.isFinishing());
	}

	@Test
	public void aLoginWhoseProfileCannotBeFetchedSaysSo() throws Exception {
		register("fay@example.com", "secret1");
		final LoginActivity login = login("fay@example.com", "secret1");
		String key = cloud.account("fay@example.com").authKey;
		// Waits by sleeping only, for ten seconds at most, so the main looper does not advance
		// while it waits. Once the login reply has been stored, the cloud is stopped, so the calls
		// that follow that reply get no answer.
		for (int i = 0; i < 500 && !key.equals(ConfigHelper.getSharePref(login, "setting", "CURRENT_AUTHKEY_ITEM", 1)); i++) {
			Thread.sleep(20);
		}
		cloud.stop();
		final String down = RuntimeEnvironment.getApplication().getString(R.string.serverNotRespond);
		waitFor(() -> down.equals(dialogMessage()));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		register("bob@example.com", "right");
		final LoginActivity login = login("bob@example.com", "wrong");
		waitFor(() -> "Wrong e-mail or password".equals(dialogMessage()));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void anAddressWithoutAtIsRefusedBeforeAnyRequest() throws Exception {
		login("bob.example.com", "whatever");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reg_email_wrong), dialogMessage());
		// The address is refused before any network call: the cloud counts zero requests.
		assertEquals(0, cloud.requests);
	}

	@Test
	public void aPasswordResetForAKnownAddressShowsItsSuccessMessage() throws Exception {
		register("cat@example.com", "old");
		ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		type(forgot, R.id.reset_email, "cat@example.com");
		forgot.findViewById(R.id.btn_reset_pwd).performClick();
		final String success = forgot.getString(R.string.find_pass_success);
		waitFor(() -> success.equals(dialogMessage()));
		// The cloud records each mail it sends, and the first one must begin with the reset
		// address.
		assertTrue(cloud.mails.get(0).startsWith("cat@example.com: your new password is "));
	}

	@Test
	public void registeringATakenAddressShowsTheServersMessage() throws Exception {
		register("dan@example.com", "pw");
		// Built without the welcome intent, because this test only checks the server's refusal.
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.reg_email, "dan@example.com");
		type(reg, R.id.reg_password, "pw");
		type(reg, R.id.reg_password2, "pw");
		reg.findViewById(R.id.btn_reg).performClick();
		waitFor(() -> "This e-mail is already registered".equals(dialogMessage()));
	}

	@Test
	public void withASavedLoginTheWelcomeScreenGoesStraightOnToLogin() {
		ConfigHelper.setSharePref(RuntimeEnvironment.getApplication(), "setting", "login_username_key", "eve@example.com");
		ConfigHelper.setSharePref(RuntimeEnvironment.getApplication(), "setting", "login_password_key", "pw");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(welcome.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterAFailedLoginTheWelcomeScreenStays() {
		ConfigHelper.setSharePref(RuntimeEnvironment.getApplication(), "setting", "login_username_key", "eve@example.com");
		ConfigHelper.setSharePref(RuntimeEnvironment.getApplication(), "setting", "login_password_key", "pw");
		// The mIsLoginFaild extra keeps the welcome screen open even though a login is saved, so
		// no other screen is started.
		WelcomeActivity welcome = Robolectric
				.buildActivity(WelcomeActivity.class, new Intent().putExtra("mIsLoginFaild", true)).setup().get();
		assertTrue(!welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void withTheCloudDownLoginSaysTheServerDoesNotRespond() throws Exception {
		// The cloud stops before any request, so it does not matter that this account was never
		// registered: the dialog shows the no-reply message.
		cloud.stop();
		login("ann@example.com", "secret1");
		final String down = RuntimeEnvironment.getApplication().getString(R.string.serverNotRespond);
		waitFor(() -> down.equals(dialogMessage()));
	}
}
