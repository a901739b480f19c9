/*
 * Signup reply with a public code string and a public message string.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTSignupResponse {
	public String code;
	public String message;
}
