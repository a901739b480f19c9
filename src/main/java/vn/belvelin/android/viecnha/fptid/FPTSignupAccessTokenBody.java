/*
 * Body with only the inherited client credentials and grant type client_credentials.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTSignupAccessTokenBody extends FPTClientBody {

	public FPTSignupAccessTokenBody() {
		grant_type = "client_credentials";
	}
}
