/*
 * End-to-end ordering tests drive the app's screens under Robolectric and then read back what the
 * `server` object inherited from `AppTestCase` stored. An order follows one path. A category tap
 * on the main screen opens an order activity. `customerInfo` fills the customer step once its
 * district spinner has an adapter. The details step takes a note, and for cleaning also an area
 * and a photo. `scheduleThenConfirm` waits for a price and moves on to the confirmation, and
 * `lastOrder` reads the newest entry of the server's `orders` array. Other tests cover validation
 * toasts, the schedule's error banner, a saved district, point discounts, screens left mid-request
 * and the provider list.
 */
package vn.belvelin.android.viecnha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import vn.belvelin.android.viecnha.api.Transaction;
import vn.belvelin.android.viecnha.transactions.HomeworkTransactionActivity;
import vn.belvelin.android.viecnha.transactions.RepairTransactionActivity;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ProviderDetailActivity;

public class OrderingTest extends AppTestCase {

	/** Opens the category row and taps its first service. */
	static void orderService(MainActivity main, int label) {
		click(main, label);
		ListView list = (ListView) main.findViewById(R.id.expandedListView);
		// Passing a null view, position 0 and id 0 selects the first service of the expanded list.
		list.performItemClick(null, 0, 0);
	}

	/**
	 * Throws a `ClassCastException` if the id is not a `TextView`, and a `NullPointerException` if
	 * the view is not in the current layout yet, so callers check for null first.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The customer step, once its cities and districts have come. */
	static void customerInfo(FragmentActivity order, String name, String phone, String address) {
		// The null check comes first because the district spinner only exists once the customer
		// step has been inflated, and `&&` stops before the cast when it is missing.
		waitFor(() -> order.findViewById(R.id.spinnerTransactionDistrict) != null
				&& ((Spinner) order.findViewById(R.id.spinnerTransactionDistrict)).getAdapter() != null);
		type(order, R.id.txtTransactionCustomerName, name);
		type(order, R.id.txtTransactionPhone, phone);
		type(order, R.id.txtTransactionAddress, address);
		click(order, R.id.btnTransactionNext);
	}

	static void scheduleThenConfirm(FragmentActivity order) {
		// A non-empty price label marks the schedule step as ready; clicking Next any earlier
		// could act on the previous step.
		waitFor(() -> order.findViewById(R.id.lbl_service_price) != null && text(order, R.id.lbl_service_price).length() > 0);
		click(order, R.id.btnTransactionNext);
		waitFor(() -> order.findViewById(R.id.btnConfirm) != null);
	}

	JsonObject lastOrder() {
		JsonArray orders = server.data.getAsJsonArray("orders");
		// With an empty `orders` array the index is -1 and `JsonArray.get` throws, so this is only
		// called after an order has been placed.
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	@Test
	public void cleaningOrderFromHomeWithAPhoto() throws Exception {
		MainActivity main = loggedIn("matkhau1");
		orderService(main, R.id.labelService1);
		HomeworkTransactionActivity order = next(main, HomeworkTransactionActivity.class);
		customerInfo(order, "Trần Thị Bình", "0987654321", "15 Lý Thường Kiệt");
		// the description of the category shows on its first visit
		assertNotNull(order.getSupportFragmentManager().findFragmentByTag("SERVICE INFO"));
		assertEquals("Dọn dẹp theo giờ", text(order, R.id.lblServiceNameDetail));
		// This single increase tap is what the `Attribute` assertion of "70" below expects.
		click(order, R.id.btnNPSquareIncrease);
		click(order, R.id.btnPickImage);
		// Captures the image-picker intent so that `receiveResult` can answer that same request as
		// if a photo had been chosen.
		Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
		File photo = File.createTempFile("anh", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes an 800×600 JPEG at quality 80, so the app receives a real, decodable image
			// file rather than an empty one.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		click(order, R.id.btnTransactionNext);
		type(order, R.id.txtTransactionNote, "Lau kính cửa sổ");
		click(order, R.id.btnTransactionNext);
		scheduleThenConfirm(order);
		click(order, R.id.btnConfirm);
		waitFor(() -> order.findViewById(R.id.btnFinish) != null);

		JsonObject placed = lastOrder();
		// The order number the app saved in `MainActivity.successOrderID` must equal the `No` the
		// server assigned.
		assertEquals(MainActivity.successOrderID, placed.get("No").getAsInt());
		assertEquals(1801, placed.get("ServiceId").getAsInt());
		assertEquals("Trần Thị Bình", placed.get("AddressFullName").getAsString());
		assertEquals("15 Lý Thường Kiệt", placed.get("AddressString").getAsString());
		assertEquals("Lau kính cửa sổ", placed.get("Description").getAsString());
		assertEquals("70", placed.get("Attribute").getAsString());
		// 70 m² takes 3 hours from 08:00 at the day rate
		assertTrue(placed.get("StartDate").getAsString().endsWith("T08:00:00"));
		assertTrue(placed.get("EndDate").getAsString().endsWith("T11:00:00"));
		// 180,000 over the three hours asserted above works out to 60,000 per hour.
		assertEquals(180000, placed.get("Price").getAsInt());
		// The photo goes up after the order itself, so the test waits until the server lists
		// exactly one picture.
		waitFor(() -> lastOrder().getAsJsonArray("ListPictures").size() == 1);
		click(order, R.id.btnFinish);
		// Finish closes the order activity rather than leaving it on the back stack.
		assertTrue(order.isFinishing());
		// back on the main screen, the history shows the new order among those not finished
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// A pause then resume of the main screen is what makes it reload its order history.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitFor(() -> main.findViewById(R.id.listView1) != null && ((ListView) main.findViewById(R.id.listView1)).getCount() == 1);
		ListView history = (ListView) main.findViewById(R.id.listView1);
		assertEquals(placed.get("No").getAsInt(), ((Transaction) history.getAdapter().getItem(0)).getNo());
	}

	@Test
	public void repairOrderFromHome() {
		MainActivity main = loggedIn("matkhau1");
		orderService(main, R.id.labelService2);
		RepairTransactionActivity order = next(main, RepairTransactionActivity.class);
		customerInfo(order, "Lê Văn Cường", "0912345678", "8 Tràng Tiền");
		assertEquals("Mô tả sự cố điện", text(order, R.id.lblDescription));
		click(order, R.id.btnTransactionNext);
		// An empty note is refused with the `empty_description` toast, and the activity stays on
		// the details step.
		assertEquals(order.getString(R.string.empty_description), toastText());
		type(order, R.id.txtTransactionNote, "Ổ cắm phòng khách bị chập");
		click(order, R.id.btnTransactionNext);
		scheduleThenConfirm(order);
		// back from the confirmation: the progress bar stands at the schedule step, 2 of 4
		order.onBackPressed();
		// The width is computed as the screen width times 2, divided by 4, in integer arithmetic;
		// a 1080-pixel screen, for example, gives 2160 / 4 = 540.
		assertEquals(MainActivity.SCREEN_WITDH * 2 / 4, order.findViewById(R.id.layoutTransactionProgressBar).getLayoutParams().width);
		// After going back, the schedule step can be passed again, and the order still reaches the
		// confirmation.
		scheduleThenConfirm(order);
		click(order, R.id.btnConfirm);
		waitFor(() -> order.findViewById(R.id.btnFinish) != null);
		JsonObject placed = lastOrder();
		assertEquals(1901, placed.get("ServiceId").getAsInt());
		assertEquals("Ổ cắm phòng khách bị chập", placed.get("Description").getAsString());
		// A repair order carries no duration, so its end time equals its start time.
		assertEquals(placed.get("StartDate"), placed.get("EndDate"));
		assertEquals(150000, placed.get("Price").getAsInt());
		assertEquals(MainActivity.successOrderID, placed.get("No").getAsInt());
	}

	@Test
	public void emptyCategoryTakesItsOwnTitleAndRefusesABadScheduleAndBadDetails() {
		MainActivity main = loggedIn("matkhau1");
		// This category is tapped directly, without picking a service from an expanded list, and
		// it still opens the repair flow.
		click(main, R.id.labelService3);
		RepairTransactionActivity order = next(main, RepairTransactionActivity.class);
		// `customerInfo` can be called repeatedly, because each refused attempt leaves the
		// activity on the customer step.
		customerInfo(order, "", "", "");
		assertEquals(order.getString(R.string.empty_fields), toastText());
		// A name of spaces only passes the empty-fields check but fails the name check, so the two
		// rules give different toasts.
		customerInfo(order, "  ", "0912345678", "8 Tràng Tiền");
		assertEquals(order.getString(R.string.invalid_customer_name), toastText());
		customerInfo(order, "Lê Văn Cường", "12345", "8 Tràng Tiền");
		assertEquals(order.getString(R.string.invalid_phone), toastText());
		customerInfo(order, "Lê Văn Cường", "0912345678", "8 Tràng Tiền");
		// The details label shows this category's own prompt.
		assertEquals("Số máy lạnh", text(order, R.id.lblDescription));
		type(order, R.id.txtTransactionNote, "2 máy");
		click(order, R.id.btnTransactionNext);
		waitFor(() -> order.findViewById(R.id.lbl_service_price) != null && text(order, R.id.lbl_service_price).length() > 0);

		click(order, R.id.layout_starttime_circle);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 22:00 is after the 21:00 limit shown in the error, so the banner appears and the Next
		// button is hidden.
		picker.updateTime(22, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> order.findViewById(R.id.btnScheduleError).getVisibility() == View.VISIBLE);
		assertEquals("Chúng tôi chỉ phục vụ từ 7:00 đến 21:00.", text(order, R.id.btnScheduleError));
		assertEquals(View.GONE, order.findViewById(R.id.btnTransactionNext).getVisibility());

		click(order, R.id.lblTransactionDate);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// `Calendar.MONTH` is zero-based, as `updateDate` expects, so the fields pass across
		// unchanged.
		date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(order, R.id.btnScheduleError).startsWith("Thời gian này đã qua"));
	}

	@Test
	public void savedDistrictAndAWholeDayOnALaterDateStay() {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// noon here, past the office's opening hour
		int offset = 12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		// `%+03d` always writes a sign and two digits. For example, at 05:00 UTC the offset is 7,
		// giving `GMT+07:00`; at 20:00 UTC it is -8, giving `GMT-08:00`. The offset stays within
		// -11 to +12 for any UTC hour.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			MainActivity main = loggedIn("matkhau1");
			// `commit()` writes synchronously, so the saved city and district are in place before
			// the order screen reads them.
			prefs().edit().putInt("addressCityId", 1).putInt("addressDistrictId", 103).commit();
			orderService(main, R.id.labelService1);
			HomeworkTransactionActivity order = next(main, HomeworkTransactionActivity.class);
			Spinner district = (Spinner) order.findViewById(R.id.spinnerTransactionDistrict);
			waitFor(() -> district.getAdapter() != null);
			waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("SERVICE INFO") != null);
			// The spinner should preselect the district whose id was saved above.
			assertEquals("Đống Đa", district.getSelectedItem());
			customerInfo(order, "Trần Thị Bình", "0987654321", "15 Lý Thường Kiệt");
			click(order, R.id.btnTransactionNext);
			type(order, R.id.txtTransactionNote, "Lau kính cửa sổ");
			click(order, R.id.btnTransactionNext);
			waitFor(() -> order.findViewById(R.id.lbl_service_price) != null && text(order, R.id.lbl_service_price).length() > 0);
			click(order, R.id.lblTransactionDate);
			Calendar later = Calendar.getInstance();
			later.add(Calendar.DATE, 3);
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
			tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
			String chosen = text(order, R.id.lblTransactionDate);
			click(order, R.id.cbWorkAllDay);
			// Ticking whole-day work must leave the date chosen three days ahead unchanged.
			assertEquals(chosen, text(order, R.id.lblTransactionDate));
		} finally {
			// Restoring the default zone keeps the shifted clock from leaking into later tests.
			java.util.TimeZone.setDefault(zone);
		}
	}

	@Test
	public void leavingTheScheduleWhileItsCheckRunsLeavesNothingBehind() {
		MainActivity main = loggedIn("matkhau1");
		orderService(main, R.id.labelService2);
		RepairTransactionActivity order = next(main, RepairTransactionActivity.class);
		customerInfo(order, "Lê Văn Cường", "0912345678", "8 Tràng Tiền");
		type(order, R.id.txtTransactionNote, "Mất điện tầng 2");
		// 21 seconds is the value the next test uses for a reply that arrives after the step's
		// timeout.
		leaveWhileWaiting(order, 21, () -> click(order, R.id.btnTransactionNext));
	}

	@Test
	public void leavingTheRepairDetailsWhileTheirDescriptionLoadsLeavesNothingBehind() {
		MainActivity main = loggedIn("matkhau1");
		// the reply comes before the details' timeout, then after it
		for (int seconds : new int[]{0, 21}) {
			// the customer step fails to fetch the description, so the details step asks for it
			com.google.gson.JsonElement categories = server.data.remove("categories");
			// The log size is taken before the screen opens, so the wait below only ends on a
			// request made by this screen.
			int logs = server.logs.size();
			orderService(main, R.id.labelService2);
			RepairTransactionActivity order = next(main, RepairTransactionActivity.class);
			waitFor(() -> server.logs.size() > logs);
			// Restoring the categories now lets the details step's own request succeed.
			server.data.add("categories", categories);
			waitFor(() -> ((Spinner) order.findViewById(R.id.spinnerTransactionDistrict)).getAdapter() != null);
			type(order, R.id.txtTransactionCustomerName, "Lê Văn Cường");
			type(order, R.id.txtTransactionPhone, "0912345678");
			type(order, R.id.txtTransactionAddress, "8 Tràng Tiền");
			leaveWhileWaiting(order, seconds, () -> click(order, R.id.btnTransactionNext));
		}
	}

	@Test
	public void pointsLowerTheConfirmedPrice() {
		MainActivity main = loggedIn("matkhau1");
		JsonObject customer = server.customer(prefs().getString("id", ""));
		// Gives the customer 50,000 points to spend on this order.
		customer.addProperty("PointTotal", 50000);
		orderService(main, R.id.labelService2);
		RepairTransactionActivity order = next(main, RepairTransactionActivity.class);
		customerInfo(order, "Lê Văn Cường", "0912345678", "8 Tràng Tiền");
		type(order, R.id.txtTransactionNote, "Mất điện tầng 2");
		click(order, R.id.btnTransactionNext);
		scheduleThenConfirm(order);
		assertEquals("150.000 đ", text(order, R.id.lbl_price));
		click(order, R.id.layoutUseCoupon);
		// Using the points takes 150,000 − 50,000 = 100,000.
		assertEquals("100.000 đ", text(order, R.id.lbl_price));
		click(order, R.id.btnConfirm);
		waitFor(() -> order.findViewById(R.id.btnFinish) != null);
		assertEquals(50000, lastOrder().get("PromoPrice").getAsInt());
		assertEquals(100000, lastOrder().get("TotalPrice").getAsInt());
		// All 50,000 points are spent, leaving none.
		assertEquals(0, customer.get("PointTotal").getAsInt());
	}

	@Test
	public void descriptionShowsOncePerCategory() {
		MainActivity main = loggedIn("matkhau1");
		orderService(main, R.id.labelService2);
		RepairTransactionActivity order = next(main, RepairTransactionActivity.class);
		waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("SERVICE INFO") != null);
		order.finish();
		orderService(main, R.id.labelService2);
		RepairTransactionActivity again = next(main, RepairTransactionActivity.class);
		customerInfo(again, "Lê Văn Cường", "0912345678", "8 Tràng Tiền");
		// A second visit to the same category no longer shows the description dialog.
		assertNull(again.getSupportFragmentManager().findFragmentByTag("SERVICE INFO"));
	}

	@Test
	public void providerOpensItsDetail() {
		MainActivity main = startApp();
		drawer(main, R.string.menu_provider);
		android.widget.GridView gv = (android.widget.GridView) main.findViewById(R.id.gv_provider);
		waitFor(() -> gv.getAdapter().getCount() == 2);
		// Position 1 opens the second of the two providers.
		gv.performItemClick(null, 1, 1);
		ProviderDetailActivity detail = next(main, ProviderDetailActivity.class);
		assertEquals("Thợ Giỏi", text(detail, R.id.lblProviderName));
		click(detail, R.id.btnCall);
		assertEquals("tel:0907654321", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
