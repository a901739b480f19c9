/*
 * Wraps the private "Account" preferences file, which holds a login flag, a space-separated list
 * of visited category IDs, and access and refresh tokens. getSharedPrefs caches the file handle in
 * a static field, while the other methods open the same file by name on each call, so both see the
 * same data. Writes use commit, which saves synchronously before returning.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class SharedPreferenceUtils {
	private static SharedPreferences prefs;
	private static String SPACE = " ";
	// get the current shared preferences from local file
	public static SharedPreferences getSharedPrefs(Context ctx) {
		// The first caller's context opens the file; later calls return the cached object and
		// ignore their context.
		if (prefs == null)
			prefs = ctx.getSharedPreferences("Account",
					Context.MODE_PRIVATE);
		return prefs;
	}
	
	// check if a logging has been performed by checking the login status
	public static boolean isLogin(Context ctx) {
		return getSharedPrefs(ctx).getBoolean("login", false);
	}

	public static boolean checkVisitedCategory(Context context, String id) {
		SharedPreferences prefs = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
		String visitedIds = prefs.getString("visitedCategory", "");
		
		// Matching is by whole ID after splitting on spaces, so "1" does not match within "12".
		String[] categoryIds = visitedIds.split(SPACE);
		ArrayList<String> listId = new ArrayList<String>(Arrays.asList(categoryIds));
		
		if (listId.contains(id)) {
			return true;
		}
		return false;
	}
	
	public static void addVisitedCategory(Context context, String id) {
		SharedPreferences prefs = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
		String visitedIds = prefs.getString("visitedCategory", "");
		
		// Appends with no duplicate check; the first ID is stored without a leading space, so the
		// split yields no empty leading token.
		if (visitedIds.isEmpty()) {
			visitedIds = id;
		} else {
			visitedIds = visitedIds + SPACE + id;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("visitedCategory", visitedIds);
		editor.commit();
	}
	
	public static void saveAccessToken(Context context, String accesstoken){
		SharedPreferences prefs = context.getSharedPreferences("Account", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("fptAccessToken",accesstoken);
		editor.commit();
	}
	
	/**
	 * Writes both tokens in one commit so they are saved together.
	 */
	public static void saveToken(Context context, String accesstoken, String refreshToken){
		SharedPreferences prefs = context.getSharedPreferences("Account", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("fptAccessToken",accesstoken);
		editor.putString("fptRefreshAccessToken", refreshToken);
		editor.commit();
	}
}
