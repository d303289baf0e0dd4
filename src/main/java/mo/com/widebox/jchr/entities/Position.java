/*
 * Persists one job position of a company together with its default pay rates, allowances, leave
 * entitlements, contribution amounts and medical cover. JPA reads and writes through the getters,
 * since the id mapping sits on getId, and Tapestry checks input against each getter's @Validate
 * rule. Getters marked @Transient derive display text or option-list data from the stored fields
 * and are not saved. Sorting uses the position code alone.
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

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Position")
public class Position extends AbstractOptionModel implements Serializable,
		Comparable<Position> {

	/**
	 * Fixed serialization version, so serialized instances stay readable as long as the field
	 * layout is compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key, drawn from position_sequence on insert and exposed as the option value.
	 */
	private Long id;
	private String code;
	private String chiName;
	private String engName;
	/**
	 * Owning company, loaded eagerly with the position.
	 */
	private Company company;

	private BigDecimal guaranteedCommission;

	private BigDecimal monthlySalary;
	private BigDecimal dailySalary;
	private BigDecimal hourlySalary;
	private BigDecimal transportation;
	private BigDecimal meal;
	private BigDecimal housing;

	private Integer mealBreak;

	/* 年假 */
	private BigDecimal annualLeave;
	/* 病假 */
	private BigDecimal sickLeave;
	/* 婚假 */
	private BigDecimal marriageLeave;
	/* 產假 */
	private BigDecimal maternityLeave;
	/* 恩恤假 */
	private BigDecimal compassionateLeave;
	/* 侍產假 */
	private BigDecimal paternityLeave;

	private BigDecimal ssfEmployee;
	private BigDecimal ssfEmployer;
	private BigDecimal fundEmployee;
	private BigDecimal fundEmployer;

	private String medicalPlan;
	private BigDecimal medical;

	/**
	 * Tapestry IoC builds instances through this constructor. It zeroes every numeric field so a
	 * new form passes the required and min=0 checks with no extra input. The code, both names, the
	 * company and the medical plan stay null.
	 */
	@Inject
	public Position() {
		annualLeave = BigDecimal.ZERO;
		sickLeave = BigDecimal.ZERO;
		marriageLeave = BigDecimal.ZERO;
		maternityLeave = BigDecimal.ZERO;
		compassionateLeave = BigDecimal.ZERO;
		paternityLeave = BigDecimal.ZERO;

		monthlySalary = BigDecimal.ZERO;
		dailySalary = BigDecimal.ZERO;
		hourlySalary = BigDecimal.ZERO;
		// Meal break is an Integer count, so it starts at plain 0 rather than BigDecimal.ZERO.
		mealBreak = 0;
		meal = BigDecimal.ZERO;
		transportation = BigDecimal.ZERO;
		housing = BigDecimal.ZERO;
		guaranteedCommission = BigDecimal.ZERO;
		
		medical=BigDecimal.ZERO;

		fundEmployee = BigDecimal.ZERO;
		fundEmployer = BigDecimal.ZERO;
		ssfEmployee = BigDecimal.ZERO;
		ssfEmployer = BigDecimal.ZERO;
	}

	/**
	 * Only the id is set here; this constructor skips the zero defaults, so every numeric field
	 * stays null.
	 */
	public Position(Long id) {
		this.id = id;
	}

	@Validate(value = "required")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * An allocationSize of 1 makes each insert fetch exactly one value from the sequence, with no
	 * block cached in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "position_generator")
	@SequenceGenerator(name = "position_generator", sequenceName = "position_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	@Validate(value = "required")
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Override
	@Validate(value = "required")
	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * Derived from the company reference and never stored, so it returns null when no company is
	 * set.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Replaces the company with a new Company holding only this id, which is enough for the
	 * foreign key; a null id clears the company.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	/**
	 * Shows the company's Chinese name, or an empty string rather than null when no company is
	 * set.
	 */
	@Transient
	public String getCompanyText() {
		return company == null ? "" : company.getChiName();
	}

	@Validate(value = "required,min=0")
	public BigDecimal getGuaranteedCommission() {
		return guaranteedCommission;
	}

	public void setGuaranteedCommission(BigDecimal guaranteedCommission) {
		this.guaranteedCommission = guaranteedCommission;
	}

	/**
	 * Formatted only for display, through StringHelper.formatNum; not a stored column.
	 */
	@Transient
	public String getGuaranteedCommissionText() {
		return StringHelper.formatNum(guaranteedCommission);
	}

	@Validate("required,min=0")
	public BigDecimal getMonthlySalary() {
		return monthlySalary;
	}

	public void setMonthlySalary(BigDecimal monthlySalary) {
		this.monthlySalary = monthlySalary;
	}

	@Validate("required,min=0")
	public BigDecimal getDailySalary() {
		return dailySalary;
	}

	public void setDailySalary(BigDecimal dailySalary) {
		this.dailySalary = dailySalary;
	}

	@Validate("required,min=0")
	public BigDecimal getHourlySalary() {
		return hourlySalary;
	}

	public void setHourlySalary(BigDecimal hourlySalary) {
		this.hourlySalary = hourlySalary;
	}

	@Validate(value = "required,min=0")
	public BigDecimal getTransportation() {
		return transportation;
	}

	public void setTransportation(BigDecimal transportation) {
		this.transportation = transportation;
	}

	@Transient
	public String getTransportationText() {
		return StringHelper.formatNum(transportation);
	}

	@Validate(value = "required,min=0")
	public BigDecimal getMeal() {
		return meal;
	}

	public void setMeal(BigDecimal meal) {
		this.meal = meal;
	}

	@Transient
	public String getMealText() {
		return StringHelper.formatNum(meal);
	}

	@Validate("required,min=0")
	public BigDecimal getHousing() {
		return housing;
	}

	public void setHousing(BigDecimal housing) {
		this.housing = housing;
	}

	@Transient
	public String getHousingText() {
		return StringHelper.formatNum(housing);
	}

	@Validate("required,min=0")
	public Integer getMealBreak() {
		return mealBreak;
	}

	public void setMealBreak(Integer mealBreak) {
		this.mealBreak = mealBreak;
	}

	@Validate("required,min=0")
	public BigDecimal getAnnualLeave() {
		return annualLeave;
	}

	public void setAnnualLeave(BigDecimal annualLeave) {
		this.annualLeave = annualLeave;
	}

	@Validate("required,min=0")
	public BigDecimal getSickLeave() {
		return sickLeave;
	}

	public void setSickLeave(BigDecimal sickLeave) {
		this.sickLeave = sickLeave;
	}

	@Validate("required,min=0")
	public BigDecimal getMarriageLeave() {
		return marriageLeave;
	}

	public void setMarriageLeave(BigDecimal marriageLeave) {
		this.marriageLeave = marriageLeave;
	}

	@Validate("required,min=0")
	public BigDecimal getMaternityLeave() {
		return maternityLeave;
	}

	public void setMaternityLeave(BigDecimal maternityLeave) {
		this.maternityLeave = maternityLeave;
	}

	@Validate("required,min=0")
	public BigDecimal getCompassionateLeave() {
		return compassionateLeave;
	}

	public void setCompassionateLeave(BigDecimal compassionateLeave) {
		this.compassionateLeave = compassionateLeave;
	}

	@Validate("required,min=0")
	public BigDecimal getPaternityLeave() {
		return paternityLeave;
	}

	public void setPaternityLeave(BigDecimal paternityLeave) {
		this.paternityLeave = paternityLeave;
	}

	/**
	 * The two social security amounts and the two fund amounts are required but carry no min=0
	 * rule, so the form accepts negative values for them.
	 */
	@Validate("required")
	public BigDecimal getSsfEmployee() {
		return ssfEmployee;
	}

	public void setSsfEmployee(BigDecimal ssfEmployee) {
		this.ssfEmployee = ssfEmployee;
	}

	@Validate("required")
	public BigDecimal getSsfEmployer() {
		return ssfEmployer;
	}

	public void setSsfEmployer(BigDecimal ssfEmployer) {
		this.ssfEmployer = ssfEmployer;
	}

	@Validate("required")
	public BigDecimal getFundEmployee() {
		return fundEmployee;
	}

	public void setFundEmployee(BigDecimal fundEmployee) {
		this.fundEmployee = fundEmployee;
	}

	@Validate("required")
	public BigDecimal getFundEmployer() {
		return fundEmployer;
	}

	public void setFundEmployer(BigDecimal fundEmployer) {
		this.fundEmployer = fundEmployer;
	}

	public String getMedicalPlan() {
		return medicalPlan;
	}

	public void setMedicalPlan(String medicalPlan) {
		this.medicalPlan = medicalPlan;
	}

	@Validate("required,min=0")
	public BigDecimal getMedical() {
		return medical;
	}

	public void setMedical(BigDecimal medical) {
		this.medical = medical;
	}

	/**
	 * Always returns the English name, whatever the user's language.
	 */
	@Override
	@Transient
	public String getLabel() {
		return engName;
	}

	/**
	 * Delegates to the base option model, which picks the label for the given language.
	 */
	@Override
	@Transient
	public String getLabel(SysLanguageType type) {
		return getLabelByLanguageType(type);
	}

	/**
	 * The id serves as the option value, so a position not yet saved yields null.
	 */
	@Override
	@Transient
	public Object getValue() {
		return id;
	}

	/**
	 * Orders by code alone: two positions with equal codes compare as 0 even when their ids
	 * differ, and CompareToBuilder sorts a null code before any non-null code. Passing a null obj
	 * throws NullPointerException on obj.getCode().
	 */
	@Override
	public int compareTo(Position obj) {
		return new CompareToBuilder().append(code, obj.getCode())
				.toComparison();
	}

}
