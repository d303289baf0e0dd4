/*
 * Tracks a device by its deviceId string, the company it belongs to and when it last visited,
 * stored as t_ClientDevice. The company is loaded eagerly with each device and can be set from a
 * bare id through setCompanyId.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

/** A mobile device that used the app. */
@Entity(name = "t_ClientDevice")
public class ClientDevice implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	/**
	 * Nothing in the mapping makes deviceId unique, so the same device can have several rows
	 * unless callers check.
	 */
	private String deviceId;
	private Date lastVisitTime;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "client_device_generator")
	@SequenceGenerator(name = "client_device_generator", sequenceName = "client_device_sequence", allocationSize = 1)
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
	 * Read from the linked Company; null when no company is set.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Replaces the link with a Company built from the id alone, or clears it on null.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Date getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(Date lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

}
