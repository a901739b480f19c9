/*
 * Signup token reply holding only a public access token string.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTSignupAccessToken {
	public String access_token;
}
