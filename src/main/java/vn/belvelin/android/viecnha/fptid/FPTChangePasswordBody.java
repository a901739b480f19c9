/*
 * Request body holding a user name, the old password and the new password for a password change.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTChangePasswordBody {
	String username;
	String old_password;
	String new_password;

	public FPTChangePasswordBody(String username, String oldPassword, String newPassword) {
		this.username = username;
		this.old_password = oldPassword;
		this.new_password = newPassword;
	}
}
