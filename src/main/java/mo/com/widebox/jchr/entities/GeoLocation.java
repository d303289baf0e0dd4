/*
 * Maps a named GPS place of a company with latitude, longitude and an address text, stored as
 * t_GeoLocation. The company is fetched eagerly and can be set from a bare id through
 * setCompanyId.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

/** A registered place where staff may punch cards by GPS. */
@Entity(name = "t_GeoLocation")
public class GeoLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	private String name;
	/**
	 * Coordinates are kept as strings; this class neither parses them nor checks their range, so
	 * numeric use needs parsing first.
	 */
	private String latitude;
	private String longitude;
	private String geoAddress;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "geo_location_generator")
	@SequenceGenerator(name = "geo_location_generator", sequenceName = "geo_location_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * Company id derived from the relation; not a column, and null without a company.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Null clears the company; any other id links a Company built from the id alone.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getGeoAddress() {
		return geoAddress;
	}

	public void setGeoAddress(String geoAddress) {
		this.geoAddress = geoAddress;
	}

}
