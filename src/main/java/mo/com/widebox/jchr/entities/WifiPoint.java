/*
 * Maps one named access point, identified by its MAC address text, to a company. The company is
 * loaded along with it, and several points may share a company.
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

/** A registered Wi-Fi access point where staff may punch cards. */
@Entity(name = "t_WifiPoint")
public class WifiPoint implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	private String name;
	private String macAddress;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "wifi_point_generator")
	@SequenceGenerator(name = "wifi_point_generator", sequenceName = "wifi_point_sequence", allocationSize = 1)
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

	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * A null id clears the company; otherwise a Company holding just that id is set, which is
	 * enough to write the foreign key.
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

	/**
	 * Kept exactly as given: no format check or case change happens here, so any comparison
	 * against it must use the same form.
	 */
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

}
