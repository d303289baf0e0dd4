/*
 * Stores a revised version of an HourLeave's time spans as a JPA entity named t_HourLeaveRevision,
 * and inherits RevisionBase's mapped state, including the amount that the constructor sets. It
 * repeats HourLeave's span fields, onlyOnePart flag and minute count. It computes part minutes,
 * hours and the range description with the same rules, so a change to the arithmetic in one class
 * needs the matching change in the other. The link to the revised HourLeave is an eagerly fetched
 * many-to-one.
 */
package mo.com.widebox.jchr.entities;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.TimeHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_HourLeaveRevision")
public class HourLeaveRevision extends RevisionBase {
	private static final long serialVersionUID = 1L;
	private HourLeave hourLeave;
	private Date beginDate;
	private Date endDate;
	private Date beginDate2;
	private Date endDate2;
	private Boolean onlyOnePart;
	private Integer minute;

	/**
	 * Starts every new revision with a zero amount rather than null, including instances that JPA
	 * creates before it loads a row's values.
	 */
	public HourLeaveRevision() {
		super.setAmount(BigDecimal.ZERO);
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public HourLeave getHourLeave() {
		return hourLeave;
	}

	public void setHourLeave(HourLeave hourLeave) {
		this.hourLeave = hourLeave;
	}

	@Transient
	public Long getHourLeaveId() {
		return hourLeave == null ? null : hourLeave.getId();
	}

	public void setHourLeaveId(Long id) {
		// Points at an existing HourLeave through a shell that holds only the id; the shell's
		// other fields stay unset on this object until it is reloaded.
		setHourLeave(id == null ? null : new HourLeave(id));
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
	 * Zero when beginDate is null. Otherwise it is the minutes from minusMinutes(endDate,
	 * beginDate), and a negative result is wrapped by adding MINUTES_OF_DAY once.
	 */
	@Transient
	public Integer getFirstPartMins() {
		if (beginDate == null) {
			return 0;
		}
		int result = TimeHelper.minusMinutes(endDate, beginDate);
		return result < 0 ? result + ApplicationConstants.MINUTES_OF_DAY.intValue() : result;
	}

	/**
	 * Applies the same rule to the second span, keyed on beginDate2.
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

	public Boolean getOnlyOnePart() {
		return onlyOnePart;
	}

	public void setOnlyOnePart(Boolean onlyOnePart) {
		this.onlyOnePart = onlyOnePart;
	}

	public Integer getMinute() {
		return minute;
	}

	public void setMinute(Integer minute) {
		this.minute = minute;
	}

	@Transient
	public BigDecimal getHour() {
		return TimeHelper.formatHour(minute);
	}

	/**
	 * Uses the same format as HourLeave.getTimeRangeDesc: spans with equal begin and end texts are
	 * left out, and a space separates the two spans only when the first is present.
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
		return (StringHelper.isNotBlank(first) ? first + " " : first) + second;
	}
}
