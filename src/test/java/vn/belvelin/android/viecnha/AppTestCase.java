package vn.belvelin.android.viecnha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import host.AppHost;
import server.ReplacementServer;
import vn.belvelin.android.viecnha.ui.MainActivity;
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
		server = ReplacementServer.startOnce();
		app = RuntimeEnvironment.getApplication();
		AppHost.install();
		// static caches of the app outlive a test; a new install starts without them
		setStatic(MainActivity.class, "database", null);
		setStatic(SharedPreferenceUtils.class, "prefs", null);
		MainActivity.bannerImageList.clear();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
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
		try {
			return type.cast(AppHost.next(from));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
