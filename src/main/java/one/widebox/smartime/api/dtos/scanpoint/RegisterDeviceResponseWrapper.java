/*
 * Device details returned by registration, lookup and secret renewal: record id, device secret,
 * base32 secret and display name. updateBase32Secret sets only the id and base32Secret.
 */
package one.widebox.smartime.api.dtos.scanpoint;

public class RegisterDeviceResponseWrapper {
	private Long id;
	private String deviceSecret;
	private String base32Secret;
	private String deviceDisplayName;

	public void setId(Long id) {
		this.id = id;
	}

	public void setDeviceSecret(String deviceSecret) {
		this.deviceSecret = deviceSecret;
	}

	public void setBase32Secret(String base32Secret) {
		this.base32Secret = base32Secret;
	}

	public void setDeviceDisplayName(String deviceDisplayName) {
		this.deviceDisplayName = deviceDisplayName;
	}
}
