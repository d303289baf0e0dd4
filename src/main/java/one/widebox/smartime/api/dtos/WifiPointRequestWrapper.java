/*
 * A request naming a Wi-Fi point by MAC address and name; it has getters only.
 */
package one.widebox.smartime.api.dtos;

public class WifiPointRequestWrapper {
	private String macAddress;
	private String name;

	public String getMacAddress() {
		return macAddress;
	}

	public String getName() {
		return name;
	}
}
