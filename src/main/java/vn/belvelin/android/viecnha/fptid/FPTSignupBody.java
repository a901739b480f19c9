/*
 * Signup request body holding email, password and phone, all set once in the constructor.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTSignupBody {
	String email;
	String password;
	String phone;

	public FPTSignupBody(String email, String password, String phone) {
		this.email = email;
		this.password = password;
		this.phone = phone;
	}
}
