/*
 * A JPA entity that stores a required token string for a company, with a required due time and a
 * nullable valid flag. The company is an eagerly fetched many-to-one that can also be set by id
 * through a placeholder Company. Transient getters expose the company's Chinese name and code,
 * returning an empty string when no company is set. dueTime has a log-style text formatter for
 * display. Nothing here compares dueTime with the current time or sets valid, so callers decide
 * when a token counts as usable.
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
import javax.persistence.Transient;

import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_ClientDeviceToken")
public class ClientDeviceToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Company company;
	private String token;
	private Date dueTime;
	private Boolean valid;

	public ClientDeviceToken() {
	}

	public ClientDeviceToken(Long id) {
		this.id = id;
	}

	/**
	 * GenerationType.AUTO leaves the id strategy to the persistence provider, unlike the named
	 * sequences used elsewhere in this package.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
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
	 * A null id clears the company. Otherwise the placeholder Company carries only the id.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	@Transient
	public String getCompanyText() {
		return company == null ? "" : company.getChiName();
	}

	@Transient
	public String getCompanyCode() {
		return company == null ? "" : company.getCode();
	}

	@Validate("required")
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Validate("required")
	public Date getDueTime() {
		return dueTime;
	}

	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}

	@Transient
	public String getDueTimeText() {
		return StringHelper.formatLogTime(dueTime);
	}

	/**
	 * A Boolean that may be null, and it is independent of dueTime: a token past its due time
	 * keeps whatever flag was set.
	 */
	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
