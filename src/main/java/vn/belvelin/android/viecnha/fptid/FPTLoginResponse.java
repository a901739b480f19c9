/*
 * Login reply whose data holds the user id, first and last name, and phone.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTLoginResponse {
	public UserInfo data;

	public static class UserInfo {
		public String id;
		public String first_name;
		public String last_name;
		public String phone;
	}
}
