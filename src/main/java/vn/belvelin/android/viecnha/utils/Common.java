package vn.belvelin.android.viecnha.utils;

import android.content.Context;

public class Common {

	// keep the unread notification count in "badgeCount"
	public static void setBadge(Context context, int count) {
		// commit writes at once, so a read straight after sees the new count.
		SharedPreferenceUtils.getSharedPrefs(context).edit().putInt("badgeCount", count).commit();
	}
}
