/*
 * A Wi-Fi point's MAC address and name, sent out through setters, with no getters.
 */
package one.widebox.smartime.api.dtos;

public class WifiPointResponseDto {
	private String macAddress;
	private String name;

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setName(String name) {
		this.name = name;
	}
}
