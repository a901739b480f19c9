/*
 * Request body for a forgotten password, carrying only the email.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTForgotPasswordBody {
	String email;

	public FPTForgotPasswordBody(String email) {
		this.email = email;
	}
}
