/*
 * A check-in or check-out request: a Wi-Fi MAC address, a location id, and latitude, longitude,
 * address and distance as text, so nothing is parsed as a number here. It also carries a code from
 * a scan point and raw bytes. With getters only, fields are set by reflection, as Gson does.
 */
package one.widebox.smartime.api.dtos;

public class CheckInOutRequestWrapper {
	private String wifiMacAddress;
	private Long locationId;
	private String latitude;
	private String longitude;
	private String geoAddress;
	private String distance;
	private String codeFromScanpoint;
	private byte[] binary;

	public String getWifiMacAddress() {
		return wifiMacAddress;
	}

	public Long getLocationId() {
		return locationId;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getGeoAddress() {
		return geoAddress;
	}

	public String getDistance() {
		return distance;
	}

	public String getCodeFromScanpoint() {
		return codeFromScanpoint;
	}

	public byte[] getBinary() {
		return binary;
	}
}
