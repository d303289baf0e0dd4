/*
 * A login request with a company id, staff number and password, read through getters; it has no
 * setters.
 */
package one.widebox.smartime.api.dtos;

public class LoginQueryWrapper {
	private Long companyId;
	private String staffNo;
	private String password;

	public Long getCompanyId() {
		return companyId;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public String getPassword() {
		return password;
	}
}
