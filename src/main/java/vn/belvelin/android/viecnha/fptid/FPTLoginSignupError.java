/*
 * Login or signup error reply holding only a public error string.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTLoginSignupError {
	public String error;
}
