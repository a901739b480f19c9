/*
 * Covers the notification, tips and media screens. Promotions lower the unread badge kept in
 * preferences. The order-notification tab asks for a login and reloads after the login result. Tip
 * comments are checked for empty text, a server refusal, and a successful post. The media screen
 * cues videos and opens news links. list() waits until a list view exists with an exact row count,
 * because each of these screens loads its list asynchronously.
 */
package vn.belvelin.android.viecnha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vn.belvelin.android.viecnha.api.Notification;
import vn.belvelin.android.viecnha.ui.LoginActivity;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.MediaActivity;
import vn.belvelin.android.viecnha.ui.NotificationDetailActivity;
import vn.belvelin.android.viecnha.ui.TipsActivity;
import vn.belvelin.android.viecnha.ui.TipsDetailActivity;

public class NewsTest extends AppTestCase {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static ListView list(Activity activity, int id, int count) {
		// The view may not be inflated yet, so the null check comes before the cast and count.
		waitFor(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getCount() == count);
		return (ListView) activity.findViewById(id);
	}

	@Test
	public void promotionOpensAndLowersTheBadge() {
		// Two unread ids and a badge of 2 are stored before launch, so the app starts with them.
		prefs().edit().putString("badgeNotiId", "5;1").putInt("badgeCount", 2).commit();
		MainActivity main = startApp();
		drawer(main, R.string.menu_notification);
		ListView promotions = list(main, R.id.lv_notification, 2);
		assertEquals("Giảm 20% dịch vụ giúp việc", ((Notification) promotions.getAdapter().getItem(0)).Title);
		promotions.performItemClick(null, 0, 0);
		NotificationDetailActivity detail = next(main, NotificationDetailActivity.class);
		waitFor(() -> text(detail, R.id.lblActionBarTitle).equals("Giảm 20% dịch vụ giúp việc"));
		assertEquals("01-12-2026", text(detail, R.id.tv_notification_title));
		// Opening one promotion lowers the count by one. Its id leaves the semicolon list, leaving
		// "5".
		assertEquals(1, prefs().getInt("badgeCount", 0));
		assertEquals("5", prefs().getString("badgeNotiId", ""));
	}

	@Test
	public void orderTabAsksForLoginThenListsTheCustomersNotifications() {
		MainActivity main = startApp();
		drawer(main, R.string.menu_notification);
		list(main, R.id.lv_notification, 2);
		// Switching to the order tab while logged out shows a login prompt instead of a list.
		click(main, R.id.tv_switch_oder);
		TextView prompt = (TextView) main.findViewById(R.id.tv_notification_empty);
		assertEquals(app.getString(R.string.loggin_require), prompt.getText().toString());
		((Spannable) prompt.getText()).getSpans(0, 18, ClickableSpan.class)[0].onClick(prompt);
		// peek leaves the intent in place for next() while keeping the request so its result can
		// be delivered.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		LoginActivity login = next(main, LoginActivity.class);
		logIn(login, "khachhang@example.com", "matkhau1");
		waitFor(() -> login.isFinishing());
		// Robolectric does not pass results back by itself, so the login screen's result is handed
		// to the main screen by hand.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// After the result the tab reloads and lists the one order notification the customer has.
		ListView orders = list(main, R.id.lv_notification, 1);
		assertEquals("Đơn hàng #903", ((Notification) orders.getAdapter().getItem(0)).Title);
		assertTrue(prefs().getBoolean("login", false));
	}

	@Test
	public void tipCategoryTipDetailAndComments() {
		MainActivity main = loggedIn("matkhau1");
		drawer(main, R.string.menu_tips);
		list(main, R.id.list_category, 2).performItemClick(null, 0, 0);
		TipsActivity tips = next(main, TipsActivity.class);
		assertEquals("MẸO NHÀ BẾP", text(tips, R.id.lblActionBarTitle));
		list(tips, R.id.tips_list, 2).performItemClick(null, 0, 0);
		TipsDetailActivity detail = next(tips, TipsDetailActivity.class);
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.layout_commnent_list);
		waitFor(() -> comments.getChildCount() == 1);
		assertEquals("Mẹo rất hay!", ((TextView) comments.getChildAt(0).findViewById(R.id.txt_content)).getText().toString());

		// A comment made only of spaces is refused with a toast before any request.
		type(detail, R.id.edt_Comment, "   ");
		click(detail, R.id.btn_Comment);
		assertEquals(app.getString(R.string.empty_fields), toastText());
		type(detail, R.id.edt_Comment, "Cảm ơn, mình sẽ thử");
		// a comment the server refuses leaves no progress dialog behind
		JsonElement topics = server.data.remove("topics");
		server.data.add("topics", new JsonArray());
		try {
			click(detail, R.id.btn_Comment);
			waitFor(() -> app.getString(R.string.comment_tips_unsuccess).equals(toastText()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.data.add("topics", topics);
		}
		// With the topics restored, the same text is sent again and accepted.
		click(detail, R.id.btn_Comment);
		waitFor(() -> comments.getChildCount() == 2);
		assertEquals("Cảm ơn, mình sẽ thử", ((TextView) comments.getChildAt(1).findViewById(R.id.txt_content)).getText().toString());
		// The server's comment count for the first topic rises to 2.
		assertEquals(2, server.data.getAsJsonArray("topics").get(0).getAsJsonObject().get("CommentCount").getAsInt());
	}

	@Test
	public void mediaCuesVideosAndOpensNews() {
		MainActivity main = startApp();
		drawer(main, R.string.menu_media);
		MediaActivity media = next(main, MediaActivity.class);
		// The player view's text carries the id of the cued video; the first video is cued when
		// the screen opens.
		waitFor(() -> text(media, R.id.youtube_player).equals("vidKitchen01"));
		GridView videos = (GridView) media.findViewById(R.id.gv_video);
		// Tapping the second video cues it in place, without starting a new screen.
		videos.performItemClick(null, 1, 1);
		assertEquals("vidCurtain02", text(media, R.id.youtube_player));
		((GridView) media.findViewById(R.id.gv_newspaper)).performItemClick(null, 1, 1);
		assertEquals("http://news.example/may-lanh", shadowOf(media).getNextStartedActivity().getDataString());
	}

	@Test
	public void mediaWithoutVideosStaysOpen() {
		// An empty videos array is put in place and the original is restored in finally.
		com.google.gson.JsonElement videos = server.data.remove("videos");
		server.data.add("videos", new com.google.gson.JsonArray());
		try {
			MainActivity main = startApp();
			drawer(main, R.string.menu_media);
			MediaActivity media = next(main, MediaActivity.class);
			// A second of idling gives the screen time to load; the test fails if that throws or
			// closes nothing.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			// The grid stays empty and the activity is still usable.
			assertEquals(0, ((GridView) media.findViewById(R.id.gv_video)).getCount());
		} finally {
			server.data.add("videos", videos);
		}
	}
}
