/*
 * Password change reply that keeps only a public code string.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTChangePasswordResponse {
	public String code;
}
