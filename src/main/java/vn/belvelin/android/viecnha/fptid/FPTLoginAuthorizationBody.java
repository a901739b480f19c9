/*
 * Authorization request body: the inherited client credentials, response_type fixed to "code", and
 * a user name and password; grant_type is left null.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTLoginAuthorizationBody extends FPTClientBody {
	String response_type = "code";
	String username;
	String password;

	public FPTLoginAuthorizationBody(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
