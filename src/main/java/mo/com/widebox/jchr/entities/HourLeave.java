/*
 * Records an hourly leave request by a staff member as a JPA entity named t_HourLeave. It holds a
 * calendar date, an apply timestamp, up to two time spans (beginDate to endDate and beginDate2 to
 * endDate2), a status, a stored minute count and free-text descriptions. The span getters compute
 * each part's length in minutes and wrap a negative difference by one day. getTimeRangeDesc joins
 * the formatted spans for display. Staff details are read through the eagerly fetched Staff
 * association, and setStaffId swaps in a Staff shell that holds only an id.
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
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.TimeHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_HourLeave")
public class HourLeave implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private Date date;
	private Date applyDate;
	private Date beginDate;
	private Date endDate;
	private Date beginDate2;
	private Date endDate2;
	private Boolean onlyOnePart;
	private DataStatus status;
	private Integer minute;
	private String description;
	private String cancellationDesc;

	@Inject
	public HourLeave() {
	}

	/**
	 * Shell holding only the id; HourLeaveRevision.setHourLeaveId uses it to point at an existing
	 * row.
	 */
	public HourLeave(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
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

	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	public void setStaffId(Long id) {
		// After this call the other staff getters read from a shell that carries only the id, so
		// getStaffNo and the name getters return the shell's unset values until the entity is
		// reloaded.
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
	public String getCompany() {
		// Returns null when no staff is set, not the empty string that the other staff getters
		// use.
		return staff == null ? null : staff.getCompanyText();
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

	@Validate("required")
	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	@Transient
	public String getApplyDateText() {
		// Empty string when there is no apply timestamp; otherwise the date plus the time.
		return applyDate == null ? "" : StringHelper.formatDateAndTime(applyDate);
	}

	@Validate("required")
	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	@Transient
	public String getBeginDateText() {
		return StringHelper.formatTime(beginDate);
	}

	@Validate("required")
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Transient
	public String getEndDateText() {
		return StringHelper.formatTime(endDate);
	}

	/**
	 * Minutes in the first span; zero when no begin time is set.
	 */
	@Transient
	public Integer getFirstPartMins() {
		if (beginDate == null) {
			return 0;
		}
		// The difference comes from TimeHelper.minusMinutes(endDate, beginDate). A negative value,
		// as when the end time is earlier in the day than the begin time, is raised once by
		// MINUTES_OF_DAY, so a span that crosses midnight still counts as positive.
		int result = TimeHelper.minusMinutes(endDate, beginDate);
		return result < 0 ? result + ApplicationConstants.MINUTES_OF_DAY.intValue() : result;
	}

	/**
	 * Applies the getFirstPartMins rule to the second span; a null beginDate2 counts as zero
	 * minutes.
	 */
	@Transient
	public Integer getSecondPartMins() {
		if (beginDate2 == null) {
			return 0;
		}
		int result = TimeHelper.minusMinutes(endDate2, beginDate2);
		return result < 0 ? result + ApplicationConstants.MINUTES_OF_DAY.intValue() : result;
	}

	@Validate("required")
	public Date getBeginDate2() {
		return beginDate2;
	}

	public void setBeginDate2(Date beginDate2) {
		this.beginDate2 = beginDate2;
	}

	@Transient
	public String getBeginDate2Text() {
		return StringHelper.formatTime(beginDate2);
	}

	@Validate("required")
	public Date getEndDate2() {
		return endDate2;
	}

	public void setEndDate2(Date endDate2) {
		this.endDate2 = endDate2;
	}

	@Transient
	public String getEndDate2Text() {
		return StringHelper.formatTime(endDate2);
	}

	/**
	 * Stored as given; neither span getter reads it, so both parts are computed regardless of its
	 * value.
	 */
	public Boolean getOnlyOnePart() {
		return onlyOnePart;
	}

	public void setOnlyOnePart(Boolean onlyOnePart) {
		this.onlyOnePart = onlyOnePart;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public DataStatus getStatus() {
		return status;
	}

	public void setStatus(DataStatus status) {
		this.status = status;
	}

	/**
	 * Kept separately from the span getters; nothing in this class recomputes it from the spans.
	 */
	public Integer getMinute() {
		return minute;
	}

	public void setMinute(Integer minute) {
		this.minute = minute;
	}

	@Transient
	public BigDecimal getHour() {
		// Converts the stored minutes to hours through TimeHelper.formatHour.
		return TimeHelper.formatHour(minute);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCancellationDesc() {
		return cancellationDesc;
	}

	public void setCancellationDesc(String cancellationDesc) {
		this.cancellationDesc = cancellationDesc;
	}

	/**
	 * Builds "begin - end" for each span whose formatted begin and end texts differ, so a span
	 * with equal begin and end times is dropped.
	 */
	@Transient
	public String getTimeRangeDesc() {
		String s1 = getBeginDateText();
		String s2 = getEndDateText();
		String s3 = getBeginDate2Text();
		String s4 = getEndDate2Text();
		String first = "";
		if (!s1.equals(s2)) {
			first = s1 + " - " + s2;
		}
		String second = "";
		if (!s3.equals(s4)) {
			second = s3 + " - " + s4;
		}
		// A space separates the two spans only when the first is non-blank. For example, texts
		// 09:00, 10:00, 14:00 and 15:00 give "09:00 - 10:00 14:00 - 15:00"; with an empty first
		// span the result is just "14:00 - 15:00".
		return (StringHelper.isNotBlank(first) ? first + " " : first) + second;
	}

}
