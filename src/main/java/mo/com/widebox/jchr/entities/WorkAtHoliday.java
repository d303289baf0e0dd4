/*
 * Holds one staff member's work on a date: its hours, hourly salary, CL days, rate and pay figure,
 * plus three yes-or-no flags, mapped to t_WorkAtHoliday with annotations on the getters. The staff
 * link loads eagerly. Transient getters flatten it into id, number and names, and turn the date
 * and money values into display text through StringHelper. Tapestry's bean editor reads the
 * @Validate rules on the getters. Nothing in the class derives one figure from another; totalPay
 * and the other amounts are only stored.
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

import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_WorkAtHoliday")
public class WorkAtHoliday implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private Date date;
	private BigDecimal workHours;
	private BigDecimal validHours;
	private BigDecimal hourlySalary;
	private BigDecimal clDays;
	private BigDecimal rate;
	private BigDecimal totalPay;
	private YesOrNo valid;
	private YesOrNo confirmed;
	private YesOrNo holidayForTomorrow;

	@Inject
	public WorkAtHoliday() {
	}

	/**
	 * Builds an unsaved object holding only an id, for code that needs a reference with a known
	 * key.
	 */
	public WorkAtHoliday(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "work_at_holiday_generator")
	@SequenceGenerator(name = "work_at_holiday_generator", sequenceName = "work_at_holiday_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * EAGER loads the Staff together with the row, so the name getters below still work after the
	 * session is closed.
	 */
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
	 * Replaces staff with a new Staff that carries only the id, so staff number and names read
	 * from it are whatever that bare object holds until the row is reloaded. A null id clears the
	 * link.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	/**
	 * Returns an empty string rather than null when there is no staff, so templates print nothing.
	 */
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

	@Validate("required")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Transient
	public String getDateText() {
		return StringHelper.format(date);
	}

	public BigDecimal getWorkHours() {
		return workHours;
	}

	public void setWorkHours(BigDecimal workHours) {
		this.workHours = workHours;
	}

	/**
	 * Required, and at least 0 when edited in a Tapestry form.
	 */
	@Validate("required,min=0")
	public BigDecimal getValidHours() {
		return validHours;
	}

	public void setValidHours(BigDecimal validHours) {
		this.validHours = validHours;
	}

	public BigDecimal getHourlySalary() {
		return hourlySalary;
	}

	public void setHourlySalary(BigDecimal hourlySalary) {
		this.hourlySalary = hourlySalary;
	}

	/**
	 * Formats with thousands separators and two decimals, for example 85.5 becomes 85.50. Null
	 * gives an empty string.
	 */
	@Transient
	public String getHourlySalaryText() {
		return StringHelper.formatNum(hourlySalary);
	}

	public BigDecimal getClDays() {
		return clDays;
	}

	public void setClDays(BigDecimal clDays) {
		this.clDays = clDays;
	}

	@Validate("required,min=0")
	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getTotalPay() {
		return totalPay;
	}

	public void setTotalPay(BigDecimal totalPay) {
		this.totalPay = totalPay;
	}

	@Transient
	public String getTotalPayText() {
		return StringHelper.formatNum(totalPay);
	}

	/**
	 * Stored as the constant's name, so renaming a YesOrNo constant leaves rows already saved
	 * under the old name unreadable.
	 */
	@Enumerated(EnumType.STRING)
	public YesOrNo getValid() {
		return valid;
	}

	public void setValid(YesOrNo valid) {
		this.valid = valid;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(YesOrNo confirmed) {
		this.confirmed = confirmed;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getHolidayForTomorrow() {
		return holidayForTomorrow;
	}

	public void setHolidayForTomorrow(YesOrNo holidayForTomorrow) {
		this.holidayForTomorrow = holidayForTomorrow;
	}

}
