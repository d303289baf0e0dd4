/*
 * A mutable form bean for a password change, with current, new and confirmation fields. Each
 * getter carries Tapestry's "required" validation, so a bean editor rejects blank input for all
 * three. Nothing here checks that the new and confirmation values match.
 */
package mo.com.widebox.jchr.internal;

import org.apache.tapestry5.beaneditor.Validate;

public class ChangePasswordProfile {
	private String currentPassword;
	private String newPassword;
	private String confirmNewPassword;

	@Validate("required")
	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	@Validate("required")
	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@Validate("required")
	public String getConfirmNewPassword() {
		return confirmNewPassword;
	}

	public void setConfirmNewPassword(String confirmNewPassword) {
		this.confirmNewPassword = confirmNewPassword;
	}

}
