/*
 * Checks raw form input before anything is sent. Each check tests the whole string with matches()
 * or a trimmed emptiness test. A null argument throws NullPointerException.
 */
package vn.belvelin.android.viecnha.utils;

import java.util.regex.Pattern;

public class InputValidator {

	/**
	 * The address is not trimmed, so a leading or trailing space makes it fail.
	 */
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	// Vietnamese numbers: 0 or +84, then 9 or 10 digits
	private static final Pattern PHONE = Pattern.compile("(0|\\+84)[0-9]{9,10}");
	/**
	 * The code is trimmed first, so " ABC12 " passes, but "AB-12" fails because of the dash.
	 */
	private static final Pattern SHARE_COUPON = Pattern.compile("[A-Za-z0-9]{5,15}");

	public static boolean validateEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	// at least 6 characters
	public static boolean validatePassword(String password) {
		return password.length() >= 6;
	}

	public static boolean validatePhone(String phone) {
		return PHONE.matcher(phone).matches();
	}

	public static boolean validateName(String name) {
		// A name made only of spaces is trimmed to "" and refused.
		return !name.trim().isEmpty();
	}

	public static boolean validateAddress(String address) {
		return !address.trim().isEmpty();
	}

	public static boolean validateShareCoupon(String coupon) {
		return SHARE_COUPON.matcher(coupon.trim()).matches();
	}
}
