/*
 * Holds a company's business registration file bytes and file name in t_CompanyBr, sharing its
 * primary key with the company row.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;

/** The business registration file of a company, with the company's id. */
@Entity(name = "t_CompanyBr")
public class CompanyBr implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	private byte[] brFile;
	private String brFileName;

	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * LAZY means the Company is loaded only when first accessed, not together with the file row.
	 */
	@MapsId
	@OneToOne(fetch = FetchType.LAZY)
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public byte[] getBrFile() {
		return brFile;
	}

	public void setBrFile(byte[] brFile) {
		this.brFile = brFile;
	}

	public String getBrFileName() {
		return brFileName;
	}

	public void setBrFileName(String brFileName) {
		this.brFileName = brFileName;
	}

}
