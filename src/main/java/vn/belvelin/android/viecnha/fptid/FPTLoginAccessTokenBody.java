/*
 * Token request body: the inherited client credentials, an authorization code and grant type
 * authorization_code.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTLoginAccessTokenBody extends FPTClientBody {
	public String code;

	public FPTLoginAccessTokenBody() {
		grant_type = "authorization_code";
	}
}
