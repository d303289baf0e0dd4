/*
 * A place sent back with its id, latitude, longitude, address and name, all strings except the id.
 * It has only setters, so field-level reflection such as Gson's reads the values.
 */
package one.widebox.smartime.api.dtos;

public class GeoLocationResponseDto {
	private Long id;
	private String latitude;
	private String longitude;
	private String geoAddress;
	private String name;

	public void setId(Long id) {
		this.id = id;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setGeoAddress(String geoAddress) {
		this.geoAddress = geoAddress;
	}

	public void setName(String name) {
		this.name = name;
	}
}
