/*
 * Startup tests covering the splash, the home screen's categories, and the data loaded into
 * `MainActivity`'s static lists. They run the app online, offline with and without cached data,
 * with a server fault, and with a newer Android version that triggers the update dialog.
 */
package vn.belvelin.android.viecnha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import vn.belvelin.android.viecnha.ui.CheckForUpdateDialog;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.SplashScreenActivity;

public class StartTest extends AppTestCase {

	@Test
	public void firstLaunchChoosesLanguageThenIntroThenHome() {
		MainActivity main = startApp();
		String[] labels = {"GIÚP VIỆC NHÀ", "SỬA CHỮA ĐIỆN NƯỚC", "VỆ SINH MÁY LẠNH", "DIỆT CÔN TRÙNG"};
		int[] ids = {R.id.labelService1, R.id.labelService2, R.id.labelService3, R.id.labelService4};
		for (int i = 0; i < 4; i++)
			assertEquals(labels[i], ((TextView) main.findViewById(ids[i])).getText().toString());
		assertEquals("19001234", MainActivity.HOTLINE);
		assertEquals(2, MainActivity.buildingList.size());
		// The banners arrive after the home screen appears, so they are waited for rather than
		// checked at once.
		waitFor(() -> MainActivity.bannerImageList.size() == 4);
	}

	@Test
	public void backDuringTheLoadLeavesNoDialogBehind() {
		ShadowDialog.reset();
		synchronized (server) {
			// The splash is started and backed out of while this thread holds the `server`
			// object's monitor.
			Robolectric.buildActivity(SplashScreenActivity.class).setup().get().onBackPressed();
		}
		// Running the main looper for 21 seconds lets any pending timers fire, yet no dialog may
		// remain afterwards.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(21, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void laterLaunchOfflineStartsFromTheCache() {
		startApp();
		// Clearing the list means that any buildings seen after the offline relaunch must come
		// from the cache.
		MainActivity.buildingList = null;
		setOnline(false);
		MainActivity main = next(splashDone(), MainActivity.class);
		assertEquals(4, MainActivity.categoryList.size());
		assertEquals(2, MainActivity.buildingList.size());
		// City 1 has three districts in the cache.
		assertEquals(3, MainActivity.districtHashMap.get(1).size());
		assertEquals("GIÚP VIỆC NHÀ", ((TextView) main.findViewById(R.id.labelService1)).getText().toString());
	}

	@Test
	public void offlineWithoutCacheSaysNoConnectionAndServerFaultIsReported() {
		setOnline(false);
		SplashScreenActivity splash = splashDone();
		assertEquals(app.getString(R.string.no_connection), dialogText(R.id.lblDialogMessage));
		// Pressing OK on the no-connection dialog closes the splash.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
		assertTrue(splash.isFinishing());

		setOnline(true);
		JsonElement categories = server.data.remove("categories");
		try {
			splashDone();
			assertEquals(app.getString(R.string.server_notfound), dialogText(R.id.lblDialogMessage));
			waitFor(() -> server.logs.toString().contains("api/Service/CategoryGet"));
		} finally {
			// Restoring the categories in `finally` keeps later tests from starting without them.
			server.data.add("categories", categories);
		}
	}

	@Test
	public void categoryTapOpensItsServiceListAndNewVersionAsksForUpdate() {
		server.data.addProperty("androidVersion", 2);
		try {
			MainActivity main = startApp();
			waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UPDATE") != null);
			CheckForUpdateDialog update = (CheckForUpdateDialog) main.getSupportFragmentManager().findFragmentByTag("UPDATE");
			update.getDialog().findViewById(R.id.btnConfirmDialogOK).performClick();
			// The update button opens the app's store page.
			assertEquals("market://details?id=vn.belvelin.android.viecnha", shadowOf(main).getNextStartedActivity().getDataString());
		} finally {
			// Resetting the version before the second launch stops the update dialog from
			// appearing again.
			server.data.addProperty("androidVersion", 1);
		}
		MainActivity main = next(splashDone(), MainActivity.class);
		main.findViewById(R.id.labelService2).performClick();
		ListView list = (ListView) main.findViewById(R.id.expandedListView);
		// The second category lists three services.
		assertEquals(3, list.getAdapter().getCount());
		assertNotNull(list.getAdapter().getItem(0));
		assertEquals("Sửa điện", ((vn.belvelin.android.viecnha.utils.ServiceItem) list.getAdapter().getItem(0)).getServiceName());
	}
}
