/*
 * Credentials and a display name sent by registerDevice and findDevice; the company id, staff
 * number and password go to hrManagerLogin before anything else.
 */
package one.widebox.smartime.api.dtos.scanpoint;

public class RegisterDeviceRequestWrapper {
	private Long companyId;
	private String staffNo;
	private String password;
	private String deviceDisplayName;

	public Long getCompanyId() {
		return companyId;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public String getPassword() {
		return password;
	}

	public String getDeviceDisplayName() {
		return deviceDisplayName;
	}
}
