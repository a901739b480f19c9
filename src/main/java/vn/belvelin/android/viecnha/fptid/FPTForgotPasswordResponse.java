/*
 * Forgotten password reply that keeps only a public code string.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTForgotPasswordResponse {
	public String code;
}
