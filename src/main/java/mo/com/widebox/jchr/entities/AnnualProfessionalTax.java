/*
 * A JPA entity that holds one staff member's yearly income and tax figures for a company, with
 * four BigDecimal amounts stored as columns. The staff link is an eagerly fetched many-to-one. The
 * transient getters read staff details through that link and return an empty string when no staff
 * is set (null for the id), so list views need no null checks. Each amount also has a transient
 * text getter that formats it through StringHelper.formatNum. Nothing here derives totalIncome
 * from the other amounts, so callers must set every figure themselves.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.internal.StringHelper;

@Entity(name = "t_AnnualProfessionalTax")
public class AnnualProfessionalTax implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Stored as a plain column, not a relation, so it is kept separately from whatever company the
	 * linked staff belongs to.
	 */
	private Long companyId;
	private Integer year;
	private Staff staff;

	private BigDecimal taxableIncome;
	private BigDecimal nonTaxableIncome;
	private BigDecimal totalIncome;
	private BigDecimal taxPaid;

	/**
	 * Mapping annotations sit on getters, so the provider reads and writes through these
	 * accessors. The dedicated sequence has allocationSize 1, so each insert draws exactly one
	 * database sequence value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "annual_professional_tax_generator")
	@SequenceGenerator(name = "annual_professional_tax_generator", sequenceName = "annual_professional_tax_sequence", allocationSize = 1)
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

	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	/**
	 * Wraps the id in a new Staff so a form can bind a plain id; a null id clears the link. The
	 * new object carries only the id, not the staff's other details.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	@Transient
	public String getStaffNo() {
		return staff == null ? "" : staff.getStaffNo();
	}

	@Transient
	public String getStaffChiName() {
		return staff == null ? "" : staff.getChiName();
	}

	@Transient
	public String getStaffEngName() {
		return staff == null ? "" : staff.getEngName();
	}

	@Transient
	public String getStaffInfo() {
		return staff == null ? "" : staff.getStaffInfo();
	}

	@Transient
	public String getSsfNo() {
		return staff == null ? "" : staff.getSsfNo();
	}

	@Transient
	public String getTaxNo() {
		return staff == null ? "" : staff.getTaxNo();
	}

	@Transient
	public String getBankAccount() {
		return staff == null ? "" : staff.getBankAccount();
	}

	@Transient
	public String getEngLastName() {
		return staff == null ? "" : staff.getEngLastName();
	}

	@Transient
	public String getEngFirstName() {
		return staff == null ? "" : staff.getEngFirstName();
	}

	/**
	 * Declared as Object so the empty-string fallback and the staff's own status value can share
	 * one return type.
	 */
	@Transient
	public Object getStaffStatus() {
		return staff == null ? "" : staff.getStaffStatus();
	}

	@Transient
	public String getLastDayText() {
		return staff == null ? "" : staff.getLastDayText();
	}

	public BigDecimal getTaxableIncome() {
		return taxableIncome;
	}

	public void setTaxableIncome(BigDecimal taxableIncome) {
		this.taxableIncome = taxableIncome;
	}

	/**
	 * Transient, so this formatted value is display-only and never saved; the same holds for the
	 * other Text getters below.
	 */
	@Transient
	public String getTaxableIncomeText() {
		return StringHelper.formatNum(taxableIncome);
	}

	public BigDecimal getNonTaxableIncome() {
		return nonTaxableIncome;
	}

	public void setNonTaxableIncome(BigDecimal nonTaxableIncome) {
		this.nonTaxableIncome = nonTaxableIncome;
	}

	@Transient
	public String getNonTaxableIncomeText() {
		return StringHelper.formatNum(nonTaxableIncome);
	}

	public BigDecimal getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(BigDecimal totalIncome) {
		this.totalIncome = totalIncome;
	}

	@Transient
	public String getTotalIncomeText() {
		return StringHelper.formatNum(totalIncome);
	}

	public BigDecimal getTaxPaid() {
		return taxPaid;
	}

	public void setTaxPaid(BigDecimal taxPaid) {
		this.taxPaid = taxPaid;
	}

	@Transient
	public String getTaxPaidText() {
		return StringHelper.formatNum(taxPaid);
	}
}
