/*
 * A request describing a place: latitude and longitude as text, an address and a name. With
 * getters only, its fields are set by reflection.
 */
package one.widebox.smartime.api.dtos;

public class GeoLocationRequestWrapper {
	private String latitude;
	private String longitude;
	private String geoAddress;
	private String name;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getGeoAddress() {
		return geoAddress;
	}

	public String getName() {
		return name;
	}
}
