/*
 * Authorization reply holding only a public code string.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTLoginAuthorization {
	public String code;
}
