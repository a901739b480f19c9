/*
 * Login token pair: public access token and refresh token strings.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTLoginAccessToken {
	public String access_token;
	public String refresh_token;
}
