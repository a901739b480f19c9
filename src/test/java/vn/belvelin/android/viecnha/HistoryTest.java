/*
 * Exercises order history with the seeded customer, whose orders 901 to 907 sit in different
 * states. history() logs in and opens the list; numbers() reads the order numbers in row order;
 * open() taps a row by number and waits for the loaded detail; order() reads the server's copy of
 * an order. The tests cancel, complete and rate, and reopen orders, then check the status on
 * screen, the tab each order lands in, and the server record. Others cover recycled rows, the
 * offline cache, and leaving while the list loads.
 */
package vn.belvelin.android.viecnha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import vn.belvelin.android.viecnha.api.Transaction;
import vn.belvelin.android.viecnha.ui.EmployeeDetailActivity;
import vn.belvelin.android.viecnha.ui.HistoryDetailActivity;
import vn.belvelin.android.viecnha.ui.MainActivity;

public class HistoryTest extends AppTestCase {

	/** The seeded customer, who has orders in every status, logged in on the history screen. */
	MainActivity history() {
		MainActivity main = startApp();
		drawer(main, R.string.login);
		// This seeded account already exists on the server, so no sign-up is needed.
		logIn(main, "khachhang@example.com", "matkhau1");
		waitFor(() -> prefs().getBoolean("login", false));
		drawer(main, R.string.menu_history);
		// as a person would, wait for the list to finish loading before switching tabs
		waitFor(() -> numbers(main).size() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/**
	 * Returns the number of each row in adapter order. An empty list means the list view is not on
	 * screen.
	 */
	static List<Integer> numbers(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listView1);
		List<Integer> numbers = new ArrayList<>();
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
			numbers.add(((Transaction) list.getAdapter().getItem(i)).getNo());
		return numbers;
	}

	HistoryDetailActivity open(MainActivity main, int no) {
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// The row position comes from numbers, so orders are tapped by number and not by place.
		list.performItemClick(null, numbers(main).indexOf(no), 0);
		HistoryDetailActivity detail = next(main, HistoryDetailActivity.class);
		// layout_content turns visible only after the order detail has loaded.
		waitFor(() -> detail.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
		return detail;
	}

	JsonObject order(int no) {
		// get() throws if the seed data holds no order with that number.
		return server.data.getAsJsonArray("orders").asList().stream().map(e -> e.getAsJsonObject())
				.filter(o -> o.get("No").getAsInt() == no).findFirst().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailWithoutAnOrderCloses() {
		startApp();
		// Started without any order to show, the detail screen has to close itself.
		HistoryDetailActivity detail = org.robolectric.Robolectric.buildActivity(HistoryDetailActivity.class).setup().get();
		waitFor(detail::isFinishing);
	}

	@Test
	public void leavingTheHistoryWhileItLoadsLeavesNothingBehind() {
		history();
		// history() sets the login and language; the later launch then starts from those saved
		// settings.
		org.robolectric.android.controller.ActivityController<MainActivity> later = laterLaunch();
		// The history request is made and the screen destroyed before the reply, with no extra
		// seconds; the test passes if the late reply causes no error.
		leaveWhileWaiting(later.get(), 0, () -> drawer(later.get(), R.string.menu_history));
	}

	@Test
	public void cancelMovesAWaitingOrderToTheFinishedTab() {
		MainActivity main = history();
		// not finished: waiting, confirmed, in progress and reopened orders
		assertTrue(numbers(main).containsAll(List.of(901, 902)));
		// Finished orders must not show in the default tab.
		for (int finished : new int[]{905, 906, 907})
			assertTrue(!numbers(main).contains(finished));
		HistoryDetailActivity detail = open(main, 901);
		assertEquals("DỌN DẸP THEO GIỜ", text(detail, R.id.lblServiceName));
		assertEquals(app.getString(R.string.status_wait), text(detail, R.id.lblStatus));
		click(detail, R.id.layoutHotline);
		// The hotline row starts a dial intent to the hotline number.
		assertEquals("tel:19001234", shadowOf(detail).getNextStartedActivity().getDataString());
		click(detail, R.id.btnTransactionCancel);
		((DialogFragment) detail.getSupportFragmentManager().getFragments().get(0)).getDialog()
				.findViewById(R.id.btnConfirmDialogOK).performClick();
		waitFor(() -> app.getString(R.string.status_cancel).equals(text(detail, R.id.lblStatus)));
		// The server now stores StatusID 5 for the order, the status the screen shows as
		// cancelled.
		assertEquals(5, order(901).get("StatusID").getAsInt());
		// Closing the detail brings the main screen back to the front for the tab switch.
		detail.finish();
		click(main, R.id.btnFinishedOrder);
		// The finished tab loads asynchronously, so the test waits for one known order before
		// checking that 901 moved there.
		waitFor(() -> numbers(main).contains(905));
		assertTrue(numbers(main).containsAll(List.of(901, 906, 907)));
	}

	@Test
	public void doneThenRatingStoresTheStarsAndTheCleanersPageShowsThem() {
		MainActivity main = history();
		HistoryDetailActivity detail = open(main, 903);
		// Tapping the attached picture opens a dialog fragment tagged "IMAGE"; it is dismissed so
		// the done button can be reached.
		click(detail, R.id.imgAttached1);
		waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("IMAGE") != null);
		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("IMAGE")).dismiss();
		click(detail, R.id.btnTransactionDone);
		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("CONFIRMATION")).getDialog()
				.findViewById(R.id.btnConfirmDialogOK).performClick();
		waitFor(() -> app.getString(R.string.status_done).equals(text(detail, R.id.lblStatus)));
		// the rating dialog opens at once; no star is refused
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSendRating) != null);
		android.app.Dialog rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.btnSendRating).performClick();
		// Sending with zero stars is refused at once with a toast, without a request.
		assertEquals(app.getString(R.string.invalid_rating), toastText());
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) rating.findViewById(R.id.txtComment)).setText("Sạch sẽ, đúng giờ");
		rating.findViewById(R.id.btnSendRating).performClick();
		waitFor(() -> app.getString(R.string.rating_success_mess).equals(toastText()));
		// Once rated, the rating button is hidden, so an order cannot be rated twice.
		assertEquals(View.GONE, detail.findViewById(R.id.btnTransactionRating).getVisibility());
		assertEquals(4, order(903).get("Point").getAsInt());

		// the cleaner's picture has the thumbnail's size already
		int size = MainActivity.SCREEN_WITDH * 2 / 5;
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		// The first employee's first picture is replaced before the cleaner page is opened, so the
		// page loads this PNG.
		server.data.getAsJsonArray("employees").get(0).getAsJsonObject().getAsJsonArray("ListPictures").get(0).getAsJsonObject()
				.addProperty("ImgData", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
		ViewGroup cleaners = (ViewGroup) detail.findViewById(R.id.layoutEmployee);
		// The child at index 2 of layoutEmployee is the row whose name opens the cleaner page.
		cleaners.getChildAt(2).findViewById(R.id.tv_employee_name).performClick();
		EmployeeDetailActivity cleaner = next(detail, EmployeeDetailActivity.class);
		// The page is ready once both reviews are listed, including the one just sent.
		waitFor(() -> ((ViewGroup) cleaner.findViewById(R.id.layout_rating_list)).getChildCount() == 2);
		assertEquals("Nguyễn Thị Lan", text(cleaner, R.id.lblFullName));
		android.graphics.drawable.Drawable picture = ((android.widget.ImageView) cleaner.findViewById(R.id.imgEmployee)).getDrawable();
		// The picture shown must not be a recycled bitmap, even when no resizing was needed.
		assertFalse(((android.graphics.drawable.BitmapDrawable) picture).getBitmap().isRecycled());
		assertEquals(4f, ((RatingBar) cleaner.findViewById(R.id.ratingBar1)).getRating(), 0.01);
		ViewGroup reviews = (ViewGroup) cleaner.findViewById(R.id.layout_rating_list);
		String all = "";
		// The messages are joined with ';' so that a failure prints every review that was found.
		for (int i = 0; i < reviews.getChildCount(); i++)
			all += ((TextView) reviews.getChildAt(i).findViewById(R.id.txt_empRating_Message)).getText() + ";";
		assertTrue(all, all.contains("Sạch sẽ, đúng giờ"));
	}

	@Test
	public void aFinishedOrderReopens() {
		MainActivity main = history();
		click(main, R.id.btnFinishedOrder);
		waitFor(() -> numbers(main).contains(904));
		HistoryDetailActivity detail = open(main, 904);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnTransactionRating).getVisibility());
		// Tapping the circle on a finished order's detail reopens it.
		click(detail, R.id.layout_circle_history_detal);
		waitFor(() -> app.getString(R.string.status_reopen).equals(text(detail, R.id.lblStatus)));
		// The server stores StatusID 7 for the order, the status the screen shows as reopened.
		assertEquals(7, order(904).get("StatusID").getAsInt());
	}

	@Test
	public void aRecycledRowShowsItsCleanerAgain() {
		// Only order 905 gets a description; it is reset in finally so other tests see the seed
		// data.
		order(905).addProperty("Description", "Sạch sẽ");
		try {
			MainActivity main = history();
			click(main, R.id.btnFinishedOrder);
			waitFor(() -> numbers(main).containsAll(List.of(905, 906)));
			ListView list = (ListView) main.findViewById(R.id.listView1);
			// A new row for 905 has the cleaner's name hidden.
			View row = list.getAdapter().getView(numbers(main).indexOf(905), null, list);
			assertEquals(View.GONE, row.findViewById(R.id.text_employeeName).getVisibility());
			// Reusing that same row for 906 must show the name again, so the adapter has to reset
			// the visibility on every call.
			row = list.getAdapter().getView(numbers(main).indexOf(906), row, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.text_employeeName).getVisibility());
		} finally {
			order(905).addProperty("Description", "");
		}
	}

	@Test
	public void offlineHistoryShowsTheCachedList() {
		MainActivity main = history();
		List<Integer> online = numbers(main);
		// Offline, the list has to come from what the app kept from the online load. Going home
		// and back forces it to reload.
		setOnline(false);
		drawer(main, R.string.menu_home);
		drawer(main, R.string.menu_history);
		waitFor(() -> numbers(main).size() > 0);
		// The cached list must match the online one in content and in order.
		assertEquals(online, numbers(main));
	}
}
