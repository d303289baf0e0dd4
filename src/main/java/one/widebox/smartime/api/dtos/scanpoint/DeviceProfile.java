/*
 * Identifies a scan point device by its record id, company id, device id and secret, and display
 * name, each with a getter and a setter.
 */
package one.widebox.smartime.api.dtos.scanpoint;

public class DeviceProfile {
	/**
	 * This record id is what updateBase32Secret receives; it is separate from the string deviceId
	 * that registerDevice and findDevice pass on.
	 */
	private Long id;
	private Long companyId;
	private String deviceId;
	private String deviceSecret;
	private String deviceDisplayName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceSecret() {
		return deviceSecret;
	}

	public void setDeviceSecret(String deviceSecret) {
		this.deviceSecret = deviceSecret;
	}

	public String getDeviceDisplayName() {
		return deviceDisplayName;
	}

	public void setDeviceDisplayName(String deviceDisplayName) {
		this.deviceDisplayName = deviceDisplayName;
	}
}
