/*
 * Records a confirmation flag for a company id and a year, along with a lockUser name, under the
 * entity name t_AnnualProfessionalTaxConfirmed. The company is kept as a plain id column, not a
 * mapped relation, so loading a row never loads a Company with it.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import mo.com.widebox.jchr.entities.enums.YesOrNo;

@Entity(name = "t_AnnualProfessionalTaxConfirmed")
public class AnnualProfessionalTaxConfirmed implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * A raw id: nothing in the mapping checks it against a company row.
	 */
	private Long companyId;
	private Integer year;
	private String lockUser;
	private YesOrNo confirmed;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "annual_professional_tax_confirmed_generator")
	@SequenceGenerator(name = "annual_professional_tax_confirmed_generator", sequenceName = "annual_professional_tax_confirmed_sequence", allocationSize = 1)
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

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	/**
	 * Stored as the constant's name, so renaming a YesOrNo constant leaves old rows unreadable,
	 * while reordering the constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	public YesOrNo getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(YesOrNo confirmed) {
		this.confirmed = confirmed;
	}

}
