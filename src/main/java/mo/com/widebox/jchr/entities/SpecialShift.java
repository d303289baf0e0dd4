/*
 * Maps a special shift for one staff member to t_SpecialShift: a date, apply and approve dates,
 * begin and end times, an amount, a status and a description. The staff row is fetched eagerly,
 * and getStaffId and setStaffId convert between it and a bare id. Begin time, end time and amount
 * are required by the Tapestry form rules, while the status is not.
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

import mo.com.widebox.jchr.entities.enums.DataStatus;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_SpecialShift")
public class SpecialShift implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private Date date;
	/**
	 * date, applyDate and approveDate are separate columns; nothing in this class derives one from
	 * another or from status.
	 */
	private Date applyDate;
	private Date approveDate;
	private Date beginTime;
	private Date endTime;
	private BigDecimal amount;
	private DataStatus status;
	private String description;

	/**
	 * Ids come one at a time from special_shift_sequence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "special_shift_generator")
	@SequenceGenerator(name = "special_shift_generator", sequenceName = "special_shift_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	/**
	 * Derived from the association, so it is null when no staff is set.
	 */
	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	/**
	 * Swaps in a Staff that holds only the id. Its staff number and names read as null on this
	 * instance until the shift is loaded again.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public Date getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(Date approveDate) {
		this.approveDate = approveDate;
	}

	/**
	 * This rule is checked only by the Tapestry bean editor; it adds no NOT NULL constraint to the
	 * column.
	 */
	@Validate("required")
	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	@Validate("required")
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * BigDecimal keeps the amount exact; it is required on the form but not by the column.
	 */
	@Validate("required")
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Stored as the DataStatus constant's name and not marked required, so a shift may be saved
	 * with a null status.
	 */
	@Enumerated(EnumType.STRING)
	public DataStatus getStatus() {
		return status;
	}

	public void setStatus(DataStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
