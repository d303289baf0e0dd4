/*
 * Persistent record pairing a company id and a MAC address string with a time, mapped as entity
 * t_WifiPointLog. Hibernate reads the mapping from the getter annotations, so it uses property
 * access, and every member is a plain getter or setter.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

/** The last time a Wi-Fi access point was seen by a punch. */
@Entity(name = "t_WifiPointLog")
public class WifiPointLog implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * Kept as a bare id, not a relation, so loading a row joins no company data.
	 */
	private Long companyId;
	private String macAddress;
	private Date time;

	/**
	 * Ids come from wifi_point_log_sequence one value per insert, because allocationSize 1
	 * reserves no block of ids in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "wifi_point_log_generator")
	@SequenceGenerator(name = "wifi_point_log_generator", sequenceName = "wifi_point_log_sequence", allocationSize = 1)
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

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
