/*
 * Tests for the points, share-code, contact, about and terms screens, all reached through the main
 * screen's drawer. The points test logs in from the offer, then applies codes through `applyCode`
 * and checks the toast each one produces and the points stored on the server. The share-code tests
 * open the code dialog with a raw touch-up event via `changeCode`, then check the server's copy
 * and the SMS and email intents. One test leaves each screen while its request is still pending,
 * and another checks that the share dialog survives a recreation.
 */
package vn.belvelin.android.viecnha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.SignupActivity;
import vn.belvelin.android.viecnha.ui.TermsActivity;
import vn.belvelin.android.viecnha.ui.VipAccountFragment;

public class PointsShareContactTest extends AppTestCase {

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void applyCode(MainActivity main, String code, String expected) {
		type(main, R.id.text_coupon_code, code);
		click(main, R.id.btnApplyCoupon);
		// The wait ends only once this exact toast appears, so each call confirms its own outcome
		// before the next code is typed.
		waitFor(() -> expected.equals(toastText()));
	}

	@Test
	public void giftCodeFromTheLoginOfferRaisesThePointsOnce() {
		MainActivity main = startApp();
		String email = signUp(main, "matkhau1");
		drawer(main, R.string.menu_vip);
		click(main, R.id.btnCouponLogin);
		logIn(main, email, "matkhau1");
		// after the login the points screen comes back, now with the code entry
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof VipAccountFragment
				&& main.findViewById(R.id.layout_coupon) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_coupon).getVisibility());
		applyCode(main, "quatang50", app.getString(R.string.apply_coupon_success) + " 50.000 đ");
		waitFor(() -> text(main, R.id.lblCurrentPoint).endsWith("50.000 đ"));
		// The same code in capitals counts as already used, so codes match regardless of case.
		applyCode(main, "QUATANG50", app.getString(R.string.error_coupon_used));
		applyCode(main, "KHONGCO", app.getString(R.string.error_coupon_not_existed));
		applyCode(main, "HETHAN2024", app.getString(R.string.error_coupon_invalid));
		// The refused codes leave the 50,000 from the first code untouched.
		assertEquals(50000, server.customer(prefs().getString("id", "")).get("PointTotal").getAsInt());
	}

	@Test
	public void shareCodeLoadsChangesAndGoesOutBySmsAndEmail() {
		MainActivity main = loggedIn("matkhau1");
		JsonObject customer = server.customer(prefs().getString("id", ""));
		drawer(main, R.string.menu_share);
		waitFor(() -> text(main, R.id.textShareCode).equals(customer.get("GiftCode").getAsString()));

		EditText code = (EditText) main.findViewById(R.id.textShareCode);
		// The new code is built from the customer's ID, so no other customer already holds it.
		String mine = "NHA" + customer.get("ID").getAsString() + "X";
		changeCode(main, code, "HOA2025");
		waitFor(() -> app.getString(R.string.giftcode_duplicate).equals(toastText()));
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SHARE COUPON")).dismiss();
		// The lowercase value comes back in capitals, both on screen and on the server.
		changeCode(main, code, mine.toLowerCase());
		waitFor(() -> text(main, R.id.textShareCode).equals(mine));
		assertEquals(mine, customer.get("GiftCode").getAsString());

		click(main, R.id.imgShareSMS);
		Intent sms = shadowOf(main).getNextStartedActivity();
		// The spaces on both sides check that the code appears as a whole word in the message.
		assertTrue(sms.getStringExtra("sms_body").contains(" " + mine + " "));
		click(main, R.id.imgShareEmail);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" " + mine + " "));
	}

	void changeCode(MainActivity main, EditText code, String value) {
		long now = SystemClock.uptimeMillis();
		// The code field opens its dialog on a touch-up event rather than on a click, so a bare
		// `ACTION_UP` is sent at (0, 0).
		code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SHARE COUPON") != null);
		Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SHARE COUPON")).getDialog();
		((EditText) dialog.findViewById(R.id.textDialogShareCode)).setText(value);
		tap(dialog.findViewById(R.id.btnDialogOK));
	}

	@Test
	public void contactMessageReachesTheServerAndAShortOneIsRefused() {
		MainActivity main = startApp();
		drawer(main, R.string.menu_contact);
		// a tap on the form's background with no field focused
		click(main, R.id.layoutBackground);
		type(main, R.id.textFullname, "Đỗ Thu Trang");
		type(main, R.id.textEmail, "trang@example.com");
		type(main, R.id.textContent, "Quá ngắn");
		click(main, R.id.btnSendQuestion);
		// Content this short is refused locally with a toast.
		assertEquals(app.getString(R.string.invalid_contact_description), toastText());
		type(main, R.id.textContent, "Tôi muốn đặt dịch vụ định kỳ mỗi tuần.");
		click(main, R.id.btnSendQuestion);
		waitFor(() -> app.getString(R.string.send_contact_successful).equals(toastText()));
		JsonObject contact = server.data.getAsJsonArray("contacts").get(0).getAsJsonObject();
		assertEquals("Đỗ Thu Trang", contact.get("FullName").getAsString());
		assertEquals("Tôi muốn đặt dịch vụ định kỳ mỗi tuần.", contact.get("Description").getAsString());
		click(main, R.id.layoutHotline);
		assertEquals("tel:19001234", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavingContactShareCodePointsOrProfileWhileTheyWaitLeavesNothingBehind() {
		loggedIn("matkhau1");
		// Each part launches its own `MainActivity`, so a screen abandoned in one part cannot
		// affect the next.
		ActivityController<MainActivity> contact = laterLaunch();
		drawer(contact.get(), R.string.menu_contact);
		type(contact.get(), R.id.textFullname, "Đỗ Thu Trang");
		type(contact.get(), R.id.textEmail, "trang@example.com");
		type(contact.get(), R.id.textContent, "Tôi muốn đặt dịch vụ định kỳ mỗi tuần.");
		leaveWhileWaiting(contact.get(), 21, () -> click(contact.get(), R.id.btnSendQuestion));

		// the share code's reply is a server error
		JsonObject me = server.customer(prefs().getString("id", ""));
		com.google.gson.JsonElement code = me.remove("GiftCode");
		ActivityController<MainActivity> share = laterLaunch();
		leaveWhileWaiting(share.get(), 0, () -> drawer(share.get(), R.string.menu_share));
		me.add("GiftCode", code);

		// the point total requested as the screen opens waits too
		ActivityController<MainActivity> points = laterLaunch();
		leaveWhileWaiting(points.get(), 21, () -> {
			drawer(points.get(), R.string.menu_vip);
			waitFor(() -> points.get().findViewById(R.id.text_coupon_code) != null);
			type(points.get(), R.id.text_coupon_code, "KHONGCO");
			click(points.get(), R.id.btnApplyCoupon);
		});

		// The profile update is left at once, before any reply.
		ActivityController<MainActivity> profile = laterLaunch();
		drawer(profile.get(), R.string.menu_profile);
		type(profile.get(), R.id.textProfileFullname, "Nguyễn Văn An");
		leaveWhileWaiting(profile.get(), 0, () -> click(profile.get(), R.id.btnUpdateInfo));
	}

	@Test
	public void shareCodeDialogOutlivesARotation() {
		loggedIn("matkhau1");
		ActivityController<MainActivity> controller = laterLaunch();
		drawer(controller.get(), R.string.menu_share);
		EditText code = (EditText) controller.get().findViewById(R.id.textShareCode);
		waitFor(() -> code.getText().length() > 0);
		String mine = code.getText().toString();
		long now = SystemClock.uptimeMillis();
		code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("SHARE COUPON") != null);
		// `recreate` destroys and rebuilds the activity; the fragment manager restores the `SHARE
		// COUPON` dialog under the same tag.
		controller.recreate();
		waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("SHARE COUPON") != null);
		Dialog dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SHARE COUPON")).getDialog();
		// The restored dialog still holds the code that was shown before the rotation.
		assertEquals(mine, ((EditText) dialog.findViewById(R.id.textDialogShareCode)).getText().toString());
	}

	@Test
	public void aboutAndTermsShowTheirTexts() {
		MainActivity main = startApp();
		drawer(main, R.string.menu_about);
		assertTrue(main.findViewById(R.id.layoutHotline).isShown());
		drawer(main, R.string.menu_terms);
		waitFor(() -> main.findViewById(R.id.lblPrivacyTitle) != null && main.findViewById(R.id.lblPrivacyTitle).isShown());
		assertTrue(text(main, R.id.lblTerms).startsWith("Điều khoản sử dụng"));
		assertTrue(text(main, R.id.lblPrivacy).contains("bên thứ ba"));

		drawer(main, R.string.login);
		click(main, R.id.btnSignup);
		SignupActivity signup = next(main, SignupActivity.class);
		// The signup screen's terms link opens the same texts in their own activity.
		click(signup, R.id.lblTerms);
		TermsActivity terms = next(signup, TermsActivity.class);
		waitFor(() -> terms.findViewById(R.id.lblPrivacyTitle).isShown());
		assertTrue(text(terms, R.id.lblTerms).startsWith("Điều khoản sử dụng"));
	}
}
