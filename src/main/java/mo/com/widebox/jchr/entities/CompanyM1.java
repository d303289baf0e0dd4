/*
 * Stores M1 files as raw bytes with a file name and submission time, as t_CompanyM1. Unlike
 * CompanyBr it has its own sequence id and a many-to-one company link, so one company can have
 * many rows.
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

/** An M1 form file of a company. */
@Entity(name = "t_CompanyM1")
public class CompanyM1 implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	private byte[] data;
	private String fileName;
	/**
	 * No default: submittedTime stays null until a caller sets it.
	 */
	private Date submittedTime;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "company_m1_generator")
	@SequenceGenerator(name = "company_m1_generator", sequenceName = "company_m1_sequence", allocationSize = 1)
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
	 * Company id for forms; not stored and null without a company.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Null clears the company; any other id links a Company built from that id alone.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getSubmittedTime() {
		return submittedTime;
	}

	public void setSubmittedTime(Date submittedTime) {
		this.submittedTime = submittedTime;
	}

}
