/*
 * A staff member's profile: company and staff ids, name, birthdate, the enable, manager and
 * approvalLeave flags, a device id, a token with its tokenValidTime, a base32Secret and a
 * Language. Company id, staff id, enable, device id, token and language have getters. Name,
 * birthdate, manager, approvalLeave, tokenValidTime and base32Secret can only be set.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

import one.widebox.smartime.api.Language;

public class StaffProfile {
	private Long companyId;
	private Long staffId;
	private String name;
	private Date birthdate;
	/**
	 * Primitive flags start out false, so a profile whose setEnable was never called reports
	 * isEnable as false; the same default holds for manager and approvalLeave.
	 */
	private boolean enable;
	private boolean manager;
	private boolean approvalLeave;
	private String deviceId;
	private String token;
	private Date tokenValidTime;
	private String base32Secret;
	private Language language;

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public void setApprovalLeave(boolean approvalLeave) {
		this.approvalLeave = approvalLeave;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenValidTime(Date tokenValidTime) {
		this.tokenValidTime = tokenValidTime;
	}

	public void setBase32Secret(String base32Secret) {
		this.base32Secret = base32Secret;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}
}
