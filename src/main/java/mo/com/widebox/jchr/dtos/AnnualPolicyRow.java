/*
 * Carries one staff member's row: id, staff number, name, and seven BigDecimal amounts. It has
 * plain getters and setters only, with no validation, defaults or computation.
 */
package mo.com.widebox.jchr.dtos;

import java.math.BigDecimal;

public class AnnualPolicyRow {
	private Long staffId;
	private String staffNo;
	private String staffName;
	/**
	 * The amount fields start as null and stay null until their setters run, so code that reads
	 * this row must allow for null. BigDecimal keeps fractional values exactly, for example 0.5,
	 * without binary rounding.
	 */
	private BigDecimal alDays;
	private BigDecimal tfLeave;
	private BigDecimal slDays;
	private BigDecimal mlDays;
	private BigDecimal maDays;
	private BigDecimal clDays;
	private BigDecimal coDays;

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public BigDecimal getAlDays() {
		return alDays;
	}

	public void setAlDays(BigDecimal alDays) {
		this.alDays = alDays;
	}

	public BigDecimal getTfLeave() {
		return tfLeave;
	}

	public void setTfLeave(BigDecimal tfLeave) {
		this.tfLeave = tfLeave;
	}

	public BigDecimal getSlDays() {
		return slDays;
	}

	public void setSlDays(BigDecimal slDays) {
		this.slDays = slDays;
	}

	public BigDecimal getMlDays() {
		return mlDays;
	}

	public void setMlDays(BigDecimal mlDays) {
		this.mlDays = mlDays;
	}

	public BigDecimal getMaDays() {
		return maDays;
	}

	public void setMaDays(BigDecimal maDays) {
		this.maDays = maDays;
	}

	public BigDecimal getClDays() {
		return clDays;
	}

	public void setClDays(BigDecimal clDays) {
		this.clDays = clDays;
	}

	public BigDecimal getCoDays() {
		return coDays;
	}

	public void setCoDays(BigDecimal coDays) {
		this.coDays = coDays;
	}
}
