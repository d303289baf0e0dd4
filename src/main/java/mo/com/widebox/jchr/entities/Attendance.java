/*
 * A JPA entity for one staff member's attendance on one date. It holds scheduled start and end
 * times for up to two work periods, actual and reported late or early minutes with exemption
 * flags, how the day was recorded and classified, and overtime figures with an amount and a
 * formula text. Staff and roster type are eagerly fetched many-to-one links that can also be set
 * by id through placeholder objects. Transient getters format dates and times for display and
 * merge the two periods' minutes into one string. Instances sort by staff id, then by date.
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

import mo.com.widebox.jchr.entities.enums.AttendanceMethod;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 考勤记录表
 */
@Entity(name = "t_Attendance")
public class Attendance implements Serializable, Comparable<Attendance> {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * Required by compareTo, which reads this staff's id directly.
	 */
	private Staff staff;
	// 考勤日期
	private Date date;
	// 个人开始上班时间
	private Date workStartTime;
	// 个人下班时间
	private Date workEndTime;
	// 第二段开始上班时间
	private Date workStartTime2;
	// 第二段下班时间
	private Date workEndTime2;
	// 迟到可免
	private Boolean startIgnore;
	// 早退可免
	private Boolean endIgnore;
	// 第二段迟到可免
	private Boolean startIgnore2;
	// 第二段早退可免
	private Boolean endIgnore2;
	// 实际迟到分钟
	private Integer beLateMinute;
	// 实际早退分钟
	private Integer leaveEarlyMinute;
	// 第二段开始实际迟到
	private Integer beLateMinute2;
	// 第二段下班实际早退
	private Integer leaveEarlyMinute2;
	// 报告迟到分钟
	private Integer beLateMinuteReport;
	// 报告早退分钟
	private Integer leaveEarlyMinuteReport;
	// 第二段开始报告迟到
	private Integer beLateMinute2Report;
	// 第二段下班报告早退
	private Integer leaveEarlyMinute2Report;
	// 考勤方式
	private AttendanceMethod method;
	// 日程类型
	private AttendanceType type;

	private AttendanceStatus status;
	private RosterType rosterType;
	private Boolean exemptionPunch;

	private YesOrNo confirmed;
	private YesOrNo lessPunchCard;
	private String remark;

	/**
	 * Overtime block. overTimeMinute and validMinute are whole minutes, while totalMinute and
	 * amount are BigDecimal. valid, methodOfOT and confirmedOT record how the overtime was judged
	 * and processed.
	 */
	private Boolean hasOverTime;
	private OverTimeType overTimeType;
	private Integer overTimeMinute;
	private Integer validMinute;
	private BigDecimal totalMinute;
	private BigDecimal amount;
	private YesOrNo valid;
	private ProcessingOTMethod methodOfOT;
	private YesOrNo confirmedOT;

	// 计算公式
	private String formula;

	@Inject
	public Attendance() {

	}

	/**
	 * Builds an instance carrying only the id, the form the by-id setters in this package use to
	 * point at a record.
	 */
	public Attendance(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "attendance_generator")
	@SequenceGenerator(name = "attendance_generator", sequenceName = "attendance_sequence", allocationSize = 1)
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
	 * Null, not an empty string, when no staff is set, so callers can tell a missing link from a
	 * blank value.
	 */
	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	@Transient
	public String getStaffInfo() {
		return staff == null ? "" : staff.getStaffInfo();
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

	/**
	 * No company column exists on this row. The company is read through the staff, so it is null
	 * whenever staff is unset.
	 */
	@Transient
	public Long getCompanyId() {
		return staff == null ? null : staff.getCompanyId();
	}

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

	@Transient
	public String getDateDayOfWeekText() {
		return StringHelper.formatDayOfWeekForEng(date);
	}

	/**
	 * Takes an argument, so it is not a bean property. Templates must call it as a method, passing
	 * true for Chinese weekday names and false for English.
	 */
	@Transient
	public String getDayOfWeekText(boolean isChineseLocale) {
		return isChineseLocale ? StringHelper.formatDayOfWeekForChi(date) : StringHelper.formatDayOfWeekForEng(date);
	}

	@Transient
	public String getDateShortDayOfWeek() {
		return StringHelper.formatShortDayOfWeek(date);
	}

	@Transient
	public boolean isSaturdayOrSunday() {
		return CalendarHelper.isSaturdayOrSunday(date);
	}

	public Date getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(Date workStartTime) {
		this.workStartTime = workStartTime;
	}

	@Transient
	public String getWorkStartTimeText() {
		return StringHelper.formatDateAndTime(workStartTime);
	}

	/**
	 * Lets forms edit the time as text. The parsed result replaces the stored value as is, so text
	 * the parser turns into null clears workStartTime.
	 */
	public void setWorkStartTimeText(String s) {
		Date wStartTime = StringHelper.parseDateAndTime(s);
		setWorkStartTime(wStartTime == null ? null : wStartTime);
	}

	/**
	 * Time-of-day only. Use the Text getter above when the date part matters, for example on a
	 * night shift that ends after midnight.
	 */
	@Transient
	public String getWorkStartTimeShortText() {
		return StringHelper.formatTime(workStartTime);
	}

	public Date getWorkEndTime() {
		return workEndTime;
	}

	public void setWorkEndTime(Date workEndTime) {
		this.workEndTime = workEndTime;
	}

	@Transient
	public String getWorkEndTimeText() {
		return StringHelper.formatDateAndTime(workEndTime);
	}

	/**
	 * Same parse-and-replace rule as setWorkStartTimeText, applied to the first period's end time.
	 */
	public void setWorkEndTimeText(String s) {
		Date wEndTime = StringHelper.parseDateAndTime(s);
		setWorkEndTime(wEndTime == null ? null : wEndTime);
	}

	@Transient
	public String getWorkEndTimeShortText() {
		return StringHelper.formatTime(workEndTime);
	}

	public Date getWorkStartTime2() {
		return workStartTime2;
	}

	public void setWorkStartTime2(Date workStartTime2) {
		this.workStartTime2 = workStartTime2;
	}

	@Transient
	public String getWorkStartTime2Text() {
		return StringHelper.formatDateAndTime(workStartTime2);
	}

	/**
	 * Same parse-and-replace rule, applied to the second period's start time.
	 */
	public void setWorkStartTime2Text(String s) {
		Date wStartTime2 = StringHelper.parseDateAndTime(s);
		setWorkStartTime2(wStartTime2 == null ? null : wStartTime2);
	}

	@Transient
	public String getWorkStartTime2ShortText() {
		return StringHelper.formatTime(workStartTime2);
	}

	public Date getWorkEndTime2() {
		return workEndTime2;
	}

	public void setWorkEndTime2(Date workEndTime2) {
		this.workEndTime2 = workEndTime2;
	}

	@Transient
	public String getWorkEndTime2Text() {
		return StringHelper.formatDateAndTime(workEndTime2);
	}

	/**
	 * Same parse-and-replace rule, applied to the second period's end time.
	 */
	public void setWorkEndTime2Text(String s) {
		Date wEndTime2 = StringHelper.parseDateAndTime(s);
		setWorkEndTime2(wEndTime2 == null ? null : wEndTime2);
	}

	@Transient
	public String getWorkEndTime2ShortText() {
		return StringHelper.formatTime(workEndTime2);
	}

	public Boolean getStartIgnore() {
		return startIgnore;
	}

	public void setStartIgnore(Boolean startIgnore) {
		this.startIgnore = startIgnore;
	}

	public Boolean getEndIgnore() {
		return endIgnore;
	}

	public void setEndIgnore(Boolean endIgnore) {
		this.endIgnore = endIgnore;
	}

	public Boolean getStartIgnore2() {
		return startIgnore2;
	}

	public void setStartIgnore2(Boolean startIgnore2) {
		this.startIgnore2 = startIgnore2;
	}

	public Boolean getEndIgnore2() {
		return endIgnore2;
	}

	public void setEndIgnore2(Boolean endIgnore2) {
		this.endIgnore2 = endIgnore2;
	}

	public Integer getBeLateMinute() {
		return beLateMinute;
	}

	public void setBeLateMinute(Integer beLateMinute) {
		this.beLateMinute = beLateMinute;
	}

	public Integer getLeaveEarlyMinute() {
		return leaveEarlyMinute;
	}

	public void setLeaveEarlyMinute(Integer leaveEarlyMinute) {
		this.leaveEarlyMinute = leaveEarlyMinute;
	}

	public Integer getBeLateMinute2() {
		return beLateMinute2;
	}

	public void setBeLateMinute2(Integer beLateMinute2) {
		this.beLateMinute2 = beLateMinute2;
	}

	public Integer getLeaveEarlyMinute2() {
		return leaveEarlyMinute2;
	}

	public void setLeaveEarlyMinute2(Integer leaveEarlyMinute2) {
		this.leaveEarlyMinute2 = leaveEarlyMinute2;
	}

	/**
	 * Joins the first and second period's late minutes with a full-width comma. For example, 5 and
	 * 10 give "5，10", 5 and null give "5", null and 10 give "10", and both null give null rather
	 * than an empty string.
	 */
	@Transient
	public String getAllBeLateMinute() {
		return beLateMinute == null ? beLateMinute2 == null ? null : String.valueOf(beLateMinute2) : beLateMinute2 == null ? String.valueOf(beLateMinute)
				: beLateMinute + "，" + beLateMinute2;
	}

	/**
	 * Same joining rule as getAllBeLateMinute, for early-leave minutes. For example, 3 and null
	 * give "3".
	 */
	@Transient
	public String getAllLeaveEarlyMinute() {
		return leaveEarlyMinute == null ? leaveEarlyMinute2 == null ? null : String.valueOf(leaveEarlyMinute2) : leaveEarlyMinute2 == null ? String.valueOf(leaveEarlyMinute)
				: leaveEarlyMinute + "，" + leaveEarlyMinute2;
	}

	public Integer getBeLateMinuteReport() {
		return beLateMinuteReport;
	}

	public void setBeLateMinuteReport(Integer beLateMinuteReport) {
		this.beLateMinuteReport = beLateMinuteReport;
	}

	public Integer getLeaveEarlyMinuteReport() {
		return leaveEarlyMinuteReport;
	}

	public void setLeaveEarlyMinuteReport(Integer leaveEarlyMinuteReport) {
		this.leaveEarlyMinuteReport = leaveEarlyMinuteReport;
	}

	public Integer getBeLateMinute2Report() {
		return beLateMinute2Report;
	}

	public void setBeLateMinute2Report(Integer beLateMinute2Report) {
		this.beLateMinute2Report = beLateMinute2Report;
	}

	public Integer getLeaveEarlyMinute2Report() {
		return leaveEarlyMinute2Report;
	}

	public void setLeaveEarlyMinute2Report(Integer leaveEarlyMinute2Report) {
		this.leaveEarlyMinute2Report = leaveEarlyMinute2Report;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AttendanceMethod getMethod() {
		return method;
	}

	public void setMethod(AttendanceMethod method) {
		this.method = method;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AttendanceStatus getStatus() {
		return status;
	}

	public void setStatus(AttendanceStatus status) {
		this.status = status;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AttendanceType getType() {
		return type;
	}

	public void setType(AttendanceType type) {
		this.type = type;
	}

	/**
	 * Eager fetch loads the roster type with every attendance row, so getRosterTypeCode works
	 * without an open session.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public RosterType getRosterType() {
		return rosterType;
	}

	public void setRosterType(RosterType rosterType) {
		this.rosterType = rosterType;
	}

	@Transient
	public Long getRosterTypeId() {
		return rosterType == null ? null : rosterType.getId();
	}

	public void setRosterTypeId(Long id) {
		setRosterType(id == null ? null : new RosterType(id));
	}

	/**
	 * Returns null when no roster type is set, unlike the staff text getters, which fall back to
	 * "".
	 */
	@Transient
	public String getRosterTypeCode() {
		return rosterType == null ? null : rosterType.getCode();
	}

	public Boolean getExemptionPunch() {
		return exemptionPunch;
	}

	public void setExemptionPunch(Boolean exemptionPunch) {
		this.exemptionPunch = exemptionPunch;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public YesOrNo getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(YesOrNo confirmed) {
		this.confirmed = confirmed;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getLessPunchCard() {
		return lessPunchCard;
	}

	public void setLessPunchCard(YesOrNo lessPunchCard) {
		this.lessPunchCard = lessPunchCard;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getHasOverTime() {
		return hasOverTime;
	}

	public void setHasOverTime(Boolean hasOverTime) {
		this.hasOverTime = hasOverTime;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public OverTimeType getOverTimeType() {
		return overTimeType;
	}

	public void setOverTimeType(OverTimeType overTimeType) {
		this.overTimeType = overTimeType;
	}

	public Integer getOverTimeMinute() {
		return overTimeMinute;
	}

	public void setOverTimeMinute(Integer overTimeMinute) {
		this.overTimeMinute = overTimeMinute;
	}

	public Integer getValidMinute() {
		return validMinute;
	}

	public void setValidMinute(Integer validMinute) {
		this.validMinute = validMinute;
	}

	public BigDecimal getTotalMinute() {
		return totalMinute;
	}

	public void setTotalMinute(BigDecimal totalMinute) {
		this.totalMinute = totalMinute;
	}

	/**
	 * Formatted with the general StringHelper.format rather than formatNum, which the money
	 * amounts use.
	 */
	@Transient
	public String getTotalMinuteText() {
		return StringHelper.format(totalMinute);
	}

	/**
	 * Never returns null. An unset amount reads as zero. With property access the provider also
	 * reads through this getter, so a null amount is saved as 0. getAmountText formats the raw
	 * field instead.
	 */
	public BigDecimal getAmount() {
		return amount == null ? BigDecimal.ZERO : amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	@Transient
	public String getAmountText() {
		return StringHelper.formatNum(amount);
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public YesOrNo getValid() {
		return valid;
	}

	public void setValid(YesOrNo valid) {
		this.valid = valid;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public ProcessingOTMethod getMethodOfOT() {
		return methodOfOT;
	}

	public void setMethodOfOT(ProcessingOTMethod methodOfOT) {
		this.methodOfOT = methodOfOT;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public YesOrNo getConfirmedOT() {
		return confirmedOT;
	}

	public void setConfirmedOT(YesOrNo confirmedOT) {
		this.confirmedOT = confirmedOT;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * The current row must have a staff, because its id is read straight from the field; the other
	 * row's staff id may be null. CompareToBuilder puts nulls first. For example, two rows of
	 * staff 7 dated the 1st and the 2nd sort with the 1st first.
	 */
	@Override
	public int compareTo(Attendance obj) {
		// compare by staff id, then by date
		return new CompareToBuilder().append(this.staff.getId(), obj.getStaffId()).append(this.date, obj.getDate())
				.toComparison();
	}
}
