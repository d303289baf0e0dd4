/*
 * Chainable builder: each setter returns this, and create() copies id, device secret, base32
 * secret and display name, in that order, into a new RegisterDeviceResponseWrapper.
 */
package one.widebox.smartime.api.dtos.scanpoint;

public class RegisterDeviceResponseWrapperBuilder {
	private Long id;
	private String deviceSecret;
	private String base32Secret;
	private String deviceDisplayName;

	/**
	 * Values never set reach the wrapper as null because all four fields are reference types; the
	 * builder keeps its values after create(), so repeated calls produce wrappers with identical
	 * data.
	 */
	public RegisterDeviceResponseWrapper create(){
		RegisterDeviceResponseWrapper wrapper = new RegisterDeviceResponseWrapper();
		wrapper.setId(id);
		wrapper.setDeviceSecret(deviceSecret);
		wrapper.setBase32Secret(base32Secret);
		wrapper.setDeviceDisplayName(deviceDisplayName);

		return wrapper;
	}

	public RegisterDeviceResponseWrapperBuilder setId(final Long id) {
		this.id = id;
		return this;
	}

	public RegisterDeviceResponseWrapperBuilder setDeviceSecret(final String deviceSecret) {
		this.deviceSecret = deviceSecret;
		return this;
	}

	public RegisterDeviceResponseWrapperBuilder setBase32Secret(final String base32Secret) {
		this.base32Secret = base32Secret;
		return this;
	}

	public RegisterDeviceResponseWrapperBuilder setDeviceDisplayName(final String deviceDisplayName) {
		this.deviceDisplayName = deviceDisplayName;
		return this;
	}
}
