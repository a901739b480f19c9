package vn.belvelin.android.viecnha.utils;

import java.util.Locale;

public class CalendarUtil {

	// "yyyy-MM-dd HH:mm:ss", month from 1 to 12
	public static String convertToDateTime(int year, int month, int day, int hour, int minute) {
		// The seconds are always 00. Locale.US keeps the digits ASCII whatever the device locale
		// is.
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", year, month, day, hour, minute);
	}

	// "dd-MM-yyyy", as the schedule shows it
	public static String formatDate(int year, int month, int day) {
		// Day first. The month runs from 1 to 12, as in convertToDateTime.
		return String.format(Locale.US, "%02d-%02d-%04d", day, month, year);
	}
}
