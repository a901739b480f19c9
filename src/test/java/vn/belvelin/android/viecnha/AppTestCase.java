/*
 * Base for the app's Robolectric tests. They run the whole app against one replacement server, the
 * way a real install would. Before each test it takes the shared server, installs AppHost, and
 * clears the static caches that would otherwise carry over between tests. The helpers drive the
 * screens the way a user does: splash, language dialog, intro, main; drawer rows by label; typing;
 * paced taps; sign-up and login. waitFor polls until a condition holds. State shared across tests
 * is the server's data, the "Account" preferences read by prefs(), and the static users counter.
 */
package vn.belvelin.android.viecnha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.AppHost;
import server.ReplacementServer;
import vn.belvelin.android.viecnha.intro.IntroActivity;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.SignupActivity;
import vn.belvelin.android.viecnha.ui.SplashScreenActivity;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.DrawerItem;
import vn.belvelin.android.viecnha.utils.SharedPreferenceUtils;

/**
 * Runs the app against the replacement server, as a device with the app installed would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ReplacementServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// The tests that edit server.data put it back in a finally block, so later tests see the
		// seeded data.
		server = ReplacementServer.startOnce();
		app = RuntimeEnvironment.getApplication();
		AppHost.install();
		// static caches of the app outlive a test; a new install starts without them
		setStatic(MainActivity.class, "database", null);
		// Clearing the cached preferences makes the app read them again from this test's
		// application.
		setStatic(SharedPreferenceUtils.class, "prefs", null);
		// A click time left over from an earlier test would count against the first tap of this
		// one.
		setStatic(DoubleClickChecker.class, "mLastClickTime", 0L);
		MainActivity.bannerImageList.clear();
		MainActivity.successOrderID = 0;
		MainActivity.requireNotification = false;
		MainActivity.requireLoadApplyCoupon = false;
	}

	/**
	 * Writes a private static field through reflection; the null target works because the field is
	 * static. A renamed field throws NoSuchFieldException, and the test fails in setup.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline. Going online installs a connected Wi-Fi network.
		if (!online)
			shadowOf(cm).setActiveNetworkInfo(null);
		else
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					android.net.NetworkInfo.State.CONNECTED));
	}

	protected static void waitFor(BooleanSupplier condition) {
		AppHost.waitFor(condition);
	}

	/** The activity that the given one started, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Any failure, including a ClassCastException when a different activity started, becomes
		// an AssertionError, so tests need no throws clauses.
		try {
			return type.cast(AppHost.next(from));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected SplashScreenActivity splashDone() {
		// Old dialogs are dropped so getLatestDialog below can only be the splash's own dialog.
		ShadowDialog.reset();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// A first launch shows the language dialog; a later launch goes straight to the next
		// activity. The wait accepts either.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
		return splash;
	}

	/** A fresh install started: language, intro, then the main screen. */
	protected MainActivity startApp() {
		SplashScreenActivity splash = splashDone();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_language_vietnamese).performClick();
		IntroActivity intro = next(splash, IntroActivity.class);
		intro.findViewById(R.id.lblSkip).performClick();
		MainActivity main = next(intro, MainActivity.class);
		// as a user would, wait for the home screen to finish loading its banner
		waitFor(() -> main.findViewById(R.id.layout_banner).getVisibility() == View.VISIBLE);
		return main;
	}

	protected static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	protected static String toastText() {
		// Reads the txtToast view inside the toast's custom layout. It returns null when no toast
		// has been shown since the last reset.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString();
	}

	/** Taps the drawer row with this label. */
	protected static void drawer(MainActivity main, int label) {
		ListView list = (ListView) main.findViewById(R.id.lvDrawer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by their label's string resource id, not by displayed text, so the
			// match does not depend on the chosen language.
			if (((DrawerItem) list.getAdapter().getItem(i)).getItemName() == label) {
				list.performItemClick(null, i, i);
				// Idling runs the posted fragment change, so the screen has switched by the time
				// this returns.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no drawer row " + main.getString(label));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view, a moment after the last tap as a person would. */
	protected static void click(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	protected static void tap(View view) {
		// Moving the clock 350 ms ahead keeps taps from looking like a double tap. The idle after
		// the click runs what the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	/**
	 * Counts sign-ups in this JVM. Mixed into the e-mail, it keeps each address new.
	 */
	static int users;

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("Account", 0);
	}

	/** Signs a new user up through the login screen's sign-up button; returns the e-mail. */
	protected String signUp(MainActivity main, String password) {
		String email = "khach" + (++users) + System.nanoTime() % 100000 + "@example.com";
		drawer(main, R.string.login);
		click(main, R.id.btnSignup);
		SignupActivity signup = next(main, SignupActivity.class);
		type(signup, R.id.textSignupEmail, email);
		type(signup, R.id.textSignupPassword, password);
		// "09" plus 8 digits makes 10 digits, which fits the phone check's 0 followed by 9 digits.
		type(signup, R.id.textPhone, "09" + String.valueOf(System.nanoTime()).substring(0, 8));
		click(signup, R.id.btnSignup);
		// The result dialog appears after the server answers, so the test waits for its message
		// view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lblDialogMessage) != null);
		assertEquals(app.getString(R.string.register_successful), dialogText(R.id.lblDialogMessage));
		// Tapping OK has to close the sign-up screen, leaving the caller back on the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
		assertTrue(signup.isFinishing());
		return email;
	}

	/**
	 * Does not wait: the empty-field cases answer at once, and callers wait for whatever outcome
	 * they expect.
	 */
	protected void logIn(Activity main, String email, String password) {
		type(main, R.id.textLoginEmail, email);
		type(main, R.id.textloginPassword, password);
		click(main, R.id.btnEmailLogin);
	}

	protected MainActivity loggedIn(String password) {
		MainActivity main = startApp();
		String email = signUp(main, password);
		logIn(main, email, password);
		waitFor(() -> prefs().getBoolean("login", false));
		return main;
	}

	/** A later launch of the app, with the main screen's controller at hand. */
	ActivityController<MainActivity> laterLaunch() {
		// With the language already chosen, the splash starts the main screen directly; that
		// intent is reused to build a controller the test can destroy.
		Intent intent = shadowOf(splashDone()).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor(() -> controller.get().findViewById(R.id.layout_banner).getVisibility() == View.VISIBLE);
		return controller;
	}

	/**
	 * Makes the request with the server held and closes the activity; the reply comes after the
	 * given seconds, past the screen's timeout or not.
	 */
	void leaveWhileWaiting(Activity activity, int seconds, Runnable request) {
		// While this block holds the server's lock the reply is kept back, so the activity is
		// destroyed and the looper moves on by the given seconds before any answer.
		synchronized (server) {
			request.run();
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
			ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		}
		// After the lock is released, the test waits one real second so the late reply and its
		// callback run; the test fails only if that throws.
		long replied = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > replied);
	}
}
