/*
 * Turns prices into display strings: whole units with '.' between thousands, then the currency
 * text from resources.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import vn.belvelin.android.viecnha.R;

public class PriceUtils {

	// "250.000" followed by the currency text
	public static String formatPrice(Context context, double price) {
		// Only the grouping separator is replaced; the other symbols come from the default locale.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat("###,###", dfs);
		// The cast drops any fraction, so 1250000.9 prints "1.250.000" before the currency text.
		return df.format((long) price) + context.getString(R.string.vnd);
	}

	public static String formatPrice(Context context, String price) {
		// A null string throws NullPointerException, and text that is not a number throws
		// NumberFormatException.
		return formatPrice(context, Double.valueOf(price));
	}
}
