/*
 * Stores the message text, its time and the owning company; the company is fetched eagerly with
 * each entry and can be set from a bare id.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

/** A log entry sent by the mobile app. */
@Entity(name = "t_ClientLog")
public class ClientLog implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	private Date time;
	private String description;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "client_log_generator")
	@SequenceGenerator(name = "client_log_generator", sequenceName = "client_log_sequence", allocationSize = 1)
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
	 * Read-only view of the company's id, not a column; null without a company.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Sets the relation through a Company built from the id alone; null removes it.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * columnDefinition = "text" makes the DDL use a text column, so descriptions are not held to a
	 * varchar length.
	 */
	@Column(columnDefinition = "text")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
