/*
 * Maps a company's policy, valid from effectiveDate, to t_Rule. The settings come as a Boolean
 * switch paired with its values: outstanding annual leave with days, day and month; late tolerance
 * with ignore; and each kind of overtime with a rate. The no-argument constructor sets every
 * switch to false. The id-only constructor leaves them null and serves to build a reference for a
 * foreign key, as RuleFile.setRuleId does.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.WorkingDay;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/** The payroll and attendance policy of a company, from its effective date. */
@Entity(name = "t_Rule")
public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	private Date effectiveDate;
	private WorkingDay workingDay;
	private Boolean outstandingAnnualLeave;
	private Integer days;
	private Integer day;
	private Integer month;
	private Boolean lateTolerance;
	private Integer ignore;
	private Integer minOverTime;
	private Boolean overTime;
	/**
	 * BigDecimal keeps the rate exact; no precision or scale is declared, so the column type
	 * follows the provider's defaults.
	 */
	private BigDecimal overTimeRate;
	private Boolean mandatoryOvertime;
	private BigDecimal mandatoryOvertimeRate;
	private Boolean midOverTime;
	private BigDecimal midOverTimeRate;
	private Boolean mandatoryMidOverTime;
	private BigDecimal mandatoryMidOverTimeRate;

	@Inject
	public Rule() {
		outstandingAnnualLeave = false;
		lateTolerance = false;
		overTime = false;
		mandatoryOvertime = false;
		midOverTime = false;
		mandatoryMidOverTime = false;
	}

	/**
	 * Sets only the id. The six switches stay null rather than false, so code that unboxes
	 * getOverTime() or another switch from such an instance gets null.
	 */
	public Rule(Long id) {
		this.id = id;
	}

	/**
	 * Ids come one at a time from rule_sequence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "rule_generator")
	@SequenceGenerator(name = "rule_generator", sequenceName = "rule_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Loading a Rule also loads its Company row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * Derived from the association, so it is null when no company is set.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Swaps in a new Company built from the id alone; null clears the link.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	/**
	 * Required on the form and stored as the WorkingDay constant's name.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public WorkingDay getWorkingDay() {
		return workingDay;
	}

	public void setWorkingDay(WorkingDay workingDay) {
		this.workingDay = workingDay;
	}

	/* transferred annual leave: at most days, valid until the day and month of the next year */
	public Boolean getOutstandingAnnualLeave() {
		return outstandingAnnualLeave;
	}

	public void setOutstandingAnnualLeave(Boolean outstandingAnnualLeave) {
		this.outstandingAnnualLeave = outstandingAnnualLeave;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	/* minutes of lateness ignored */
	public Boolean getLateTolerance() {
		return lateTolerance;
	}

	public void setLateTolerance(Boolean lateTolerance) {
		this.lateTolerance = lateTolerance;
	}

	public Integer getIgnore() {
		return ignore;
	}

	public void setIgnore(Integer ignore) {
		this.ignore = ignore;
	}

	public Integer getMinOverTime() {
		return minOverTime;
	}

	public void setMinOverTime(Integer minOverTime) {
		this.minOverTime = minOverTime;
	}

	/**
	 * Each overtime kind has a switch and a rate, but the setters do not tie them together, so a
	 * rate can be set while its switch is false.
	 */
	public Boolean getOverTime() {
		return overTime;
	}

	public void setOverTime(Boolean overTime) {
		this.overTime = overTime;
	}

	public BigDecimal getOverTimeRate() {
		return overTimeRate;
	}

	public void setOverTimeRate(BigDecimal overTimeRate) {
		this.overTimeRate = overTimeRate;
	}

	/**
	 * The spelling differs: this property is mandatoryOvertime with a lowercase t, while the
	 * others are overTime and midOverTime, and queries must use each exact property name.
	 */
	public Boolean getMandatoryOvertime() {
		return mandatoryOvertime;
	}

	public void setMandatoryOvertime(Boolean mandatoryOvertime) {
		this.mandatoryOvertime = mandatoryOvertime;
	}

	public BigDecimal getMandatoryOvertimeRate() {
		return mandatoryOvertimeRate;
	}

	public void setMandatoryOvertimeRate(BigDecimal mandatoryOvertimeRate) {
		this.mandatoryOvertimeRate = mandatoryOvertimeRate;
	}

	public Boolean getMidOverTime() {
		return midOverTime;
	}

	public void setMidOverTime(Boolean midOverTime) {
		this.midOverTime = midOverTime;
	}

	public BigDecimal getMidOverTimeRate() {
		return midOverTimeRate;
	}

	public void setMidOverTimeRate(BigDecimal midOverTimeRate) {
		this.midOverTimeRate = midOverTimeRate;
	}

	public Boolean getMandatoryMidOverTime() {
		return mandatoryMidOverTime;
	}

	public void setMandatoryMidOverTime(Boolean mandatoryMidOverTime) {
		this.mandatoryMidOverTime = mandatoryMidOverTime;
	}

	public BigDecimal getMandatoryMidOverTimeRate() {
		return mandatoryMidOverTimeRate;
	}

	public void setMandatoryMidOverTimeRate(BigDecimal mandatoryMidOverTimeRate) {
		this.mandatoryMidOverTimeRate = mandatoryMidOverTimeRate;
	}

}
