/*
 * A request holding the current and the new password, exposed through getters only.
 */
package one.widebox.smartime.api.dtos;

public class ChangePasswordRequestWrapper {
	private String currentPassword;
	private String newPassword;

	public String getCurrentPassword() {
		return currentPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}
}
