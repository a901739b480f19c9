/*
 * Drives the account flows through the real screens against the replacement server: sign-up,
 * e-mail login, refused logins, taken e-mail, password reset, password change across a token
 * expiry, profile edit, logout, and the hand-off to the external login. Most tests check three
 * places at once: the toast or drawer label, the server's records (server.data, server.customer),
 * and the "Account" preferences. Every flow starts from startApp, so each test begins like a fresh
 * install.
 */
package vn.belvelin.android.viecnha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.belvelin.android.viecnha.transactions.RepairTransactionActivity;
import vn.belvelin.android.viecnha.transactions.TransactionDetailHolder;
import vn.belvelin.android.viecnha.transactions.TransactionLoginFragment;
import vn.belvelin.android.viecnha.ui.ForgotPasswordActivity;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.SignupActivity;

public class AccountsTest extends AppTestCase {
	@Test
	public void signUpThenLogInByEmail() {
		MainActivity main = startApp();
		// signUp leaves the main screen on the login fragment, so logIn types straight into its
		// fields.
		String email = signUp(main, "mậtkhẩu1");
		logIn(main, email, "mậtkhẩu1");
		// The login answer arrives asynchronously, so the test polls the stored flag instead of
		// checking right after the tap.
		waitFor(() -> prefs().getBoolean("login", false));
		// the password reaches the accounts service as typed, not as Latin-1
		JsonObject account = server.data.getAsJsonArray("accounts").asList().stream().map(a -> a.getAsJsonObject())
				.filter(a -> a.get("email").getAsString().equals(email)).findFirst().get();
		assertEquals("mậtkhẩu1", account.get("password").getAsString());
		// The server's customer is found by the id the app stored, which shows the app kept the id
		// that the server assigned.
		JsonObject customer = server.customer(prefs().getString("id", ""));
		assertEquals(email, customer.get("UserName").getAsString());
		assertEquals(email, prefs().getString("email", ""));
		assertEquals(customer.get("Accesskey").getAsString(), prefs().getString("accessKey", ""));
		assertTrue(((TextView) main.findViewById(R.id.lblDrawerName)).getText().toString().contains(email));
		// drawer() throws if the row is missing, so this line checks that the profile row is
		// present once logged in.
		drawer(main, R.string.menu_profile);
	}

	@Test
	public void wrongPasswordEmptyFieldsAndInactiveAccountAreRefused() {
		MainActivity main = startApp();
		String email = signUp(main, "matkhau1");
		logIn(main, "", "");
		// Empty fields are refused before any request is made, so the toast can be read right
		// after the tap.
		assertEquals(app.getString(R.string.empty_email_password), toastText());
		logIn(main, email, "");
		assertEquals(app.getString(R.string.empty_password), toastText());
		logIn(main, email, "sai-mat-khau");
		// A wrong password needs a server answer, so the test waits for the toast.
		waitFor(() -> app.getString(R.string.invalid_email_password).equals(toastText()));
		// This e-mail is one the seed data holds and the server answers with the not-activated
		// reply.
		logIn(main, "chua.kichhoat@example.com", "matkhau1");
		waitFor(() -> app.getString(R.string.account_not_actived).equals(toastText()));
		// None of the refused attempts may set the login flag.
		assertFalse(prefs().getBoolean("login", false));
	}

	@Test
	public void signUpRefusesATakenEmail() {
		MainActivity main = startApp();
		String email = signUp(main, "matkhau1");
		// After the first sign-up the login screen is showing again, so its sign-up button can be
		// tapped.
		click(main, R.id.btnSignup);
		SignupActivity signup = next(main, SignupActivity.class);
		type(signup, R.id.textSignupEmail, email);
		type(signup, R.id.textSignupPassword, "matkhau2");
		type(signup, R.id.textPhone, "0988777666");
		click(signup, R.id.btnSignup);
		// The null check comes first because toastText returns null while no toast exists.
		waitFor(() -> ShadowToast.getLatestToast() != null && app.getString(R.string.username_existed).equals(toastText()));
	}

	@Test
	public void forgotPasswordForKnownAndUnknownEmail() {
		MainActivity main = startApp();
		String email = signUp(main, "matkhau1");
		click(main, R.id.btnForgotPassword);
		ForgotPasswordActivity forgot = next(main, ForgotPasswordActivity.class);
		type(forgot, R.id.text_recovery_email, "khong.co@example.com");
		click(forgot, R.id.btnResetPassword);
		waitFor(() -> app.getString(R.string.email_not_exist).equals(toastText()));
		// An unknown e-mail keeps the reset screen open so the user can retry; a known one closes
		// it.
		assertFalse(forgot.isFinishing());
		type(forgot, R.id.text_recovery_email, email);
		click(forgot, R.id.btnResetPassword);
		waitFor(() -> app.getString(R.string.password_reset_sent).equals(toastText()));
		assertTrue(forgot.isFinishing());
	}

	/**
	 * Types into the profile screen's password fields. Toasts are cleared first, so the wait sees
	 * only the toast from this attempt.
	 */
	void changePassword(MainActivity main, String current, String next) {
		type(main, R.id.textCurrentPassword, current);
		type(main, R.id.textNewPassword, next);
		ShadowToast.reset();
		click(main, R.id.btnUpdateInfo);
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void changePasswordRefusesAWrongOneAndTheNewOneLogsIn() throws Exception {
		MainActivity main = startApp();
		String email = signUp(main, "matkhau1");
		// The lifetime is a server-wide setting; it is lowered only for this login and restored in
		// finally, so later logins get normal tokens.
		server.data.addProperty("tokenLifetimeSeconds", 1);
		try {
			logIn(main, email, "matkhau1");
			waitFor(() -> prefs().getBoolean("login", false));
		} finally {
			server.data.addProperty("tokenLifetimeSeconds", 3600);
		}
		// Real time has to pass 1 s for the token to expire, so this uses 1500 ms of wall-clock
		// sleep, not looper time.
		Thread.sleep(1500);
		drawer(main, R.string.menu_profile);
		// A wrong current password must be refused before anything else happens.
		changePassword(main, "khong-dung", "matkhau2");
		assertEquals(app.getString(R.string.wrong_password), toastText());
		// the token from the login has expired by now: the app refreshes it and goes on
		changePassword(main, "matkhau1", "matkhau2");
		assertEquals(app.getString(R.string.updateInfo_successful), toastText());

		// After logging out, the old password has to fail and the new one has to work, which
		// proves the server stored the change.
		drawer(main, R.string.menu_logout);
		drawer(main, R.string.login);
		logIn(main, email, "matkhau1");
		waitFor(() -> app.getString(R.string.invalid_email_password).equals(toastText()));
		logIn(main, email, "matkhau2");
		waitFor(() -> prefs().getBoolean("login", false));
	}

	@Test
	public void profileEditIsKeptByTheServerAndShownAgain() {
		MainActivity main = loggedIn("matkhau1");
		drawer(main, R.string.menu_profile);
		type(main, R.id.textProfileFullname, "Nguyễn Văn An");
		type(main, R.id.textProfilePhone, "0912345678");
		type(main, R.id.textProfileAddress, "12 Hàng Bài");
		// Toasts are cleared so that the wait below only sees the toast from this update.
		ShadowToast.reset();
		click(main, R.id.btnUpdateInfo);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.updateInfo_successful), toastText());
		JsonObject customer = server.customer(prefs().getString("id", ""));
		assertEquals("Nguyễn Văn An", customer.get("FullName").getAsString());
		assertEquals("12 Hàng Bài", customer.get("AddressStr").getAsString());
		// Going home and back rebuilds the profile screen, so the fields show what was kept rather
		// than what was typed.
		drawer(main, R.string.menu_home);
		drawer(main, R.string.menu_profile);
		assertEquals("Nguyễn Văn An", ((EditText) main.findViewById(R.id.textProfileFullname)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.lblDrawerName)).getText().toString().contains("Nguyễn Văn An"));
	}

	@Test
	public void logOutClearsTheAccount() {
		MainActivity main = loggedIn("matkhau1");
		drawer(main, R.string.menu_logout);
		assertFalse(prefs().getBoolean("login", false));
		// The preference default is also "", so this passes whether the id was removed or emptied.
		assertEquals("", prefs().getString("id", ""));
		assertEquals(app.getString(R.string.app_name), ((TextView) main.findViewById(R.id.lblDrawerName)).getText().toString());
		// The login row reappears; drawer() would throw if it were missing.
		drawer(main, R.string.login);
	}

	@Test
	public void facebookButtonHandsOverToTheSdk() {
		MainActivity main = startApp();
		drawer(main, R.string.login);
		click(main, R.id.btnFacebookLogin);
		// Only the started intent's class is checked; no screen of the SDK runs in the test.
		assertEquals("com.facebook.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void orderStartedLoggedOutAsksForLoginFirst() {
		MainActivity main = startApp();
		String email = signUp(main, "matkhau1");
		drawer(main, R.string.menu_home);
		click(main, R.id.labelService3);
		// Tapping a service while logged out puts the login fragment in mainFrame instead of
		// opening the order.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof TransactionLoginFragment);
		type(main, R.id.textLoginEmail, email);
		type(main, R.id.textloginPassword, "sai-mat-khau");
		click(main, R.id.btnEmailLogin);
		waitFor(() -> app.getString(R.string.invalid_email_password).equals(toastText()));
		type(main, R.id.textloginPassword, "matkhau1");
		click(main, R.id.btnEmailLogin);
		waitFor(() -> prefs().getBoolean("login", false));
		assertEquals(email, prefs().getString("email", ""));
		// once logged in, the order goes on
		next(main, RepairTransactionActivity.class);
		// The order resumes for the tapped service: the static holder carries serviceId "20".
		assertEquals("20", TransactionDetailHolder.serviceId);
	}
}
