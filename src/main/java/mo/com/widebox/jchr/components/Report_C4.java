/*
 * Exports attendance records of the current company as the C4 report, filtered by optional staff
 * number, department, staff status, date range and attendance status, all kept in
 * session-persisted fields. onSuccess runs listAttendance and then checks the count. Above
 * ApplicationConstants.XLS_MAX_COUNT it raises an error alert and returns the component, so the
 * page re-renders with the same criteria. Otherwise it passes the records and the date range to
 * printer_C4. beginRender presets the staff status once per session through the persisted
 * isNotFirst flag, and the staff number field takes completions from AutoCompleteService.
 */
package mo.com.widebox.jchr.components;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AutoCompleteService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class Report_C4 extends BaseComponent
{
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;
	@Inject
	private AutoCompleteService autoCompleteService;
	@Inject
	private Session session;
	@InjectService("printer_C4")
	private ReportPrinter printer_C4;

	@Persist
	@Property
	private Long departmentId;
	@Persist
	@Property
	private String staffNo;
	@Persist
	@Property
	private Date beginDate;
	@Persist
	@Property
	private Date endDate;
	@Persist
	@Property
	private AttendanceStatus status;
	@Persist
	@Property
	private StaffStatus2 staffStatus;
	/**
	 * Persisted, so the default status is applied only on the first render; if the user later
	 * clears the status, it stays null.
	 */
	@Persist
	@Property
	private boolean isNotFirst;

	@BeginRender
	public void beginRender()
	{
		// Only the first render sets ACTIVE_AND_PROBATION; later renders leave the user's choice
		// alone.
		if(!isNotFirst) {
			staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
		}
		isNotFirst = true;
	}

	public Object onSuccess()
	{
		ReportCondition condition = new ReportCondition();
		List<Attendance> attendances = listAttendance();
		// The full list is loaded before the limit is checked; returning this keeps the user on
		// the form instead of streaming a file.
		if(attendances.size() > ApplicationConstants.XLS_MAX_COUNT) {
			alertManager.error(messages.get("xls-max-count"));
			attendances = null;
			return this;
		}
		else {
			condition.put("attendances", attendances);
			condition.put("beginDate", beginDate);
			condition.put("endDate", endDate);
			return printer_C4.print(condition);
		}
	}

	@SuppressWarnings("unchecked")
	public List<Attendance> listAttendance()
	{
		Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff",
				JoinType.LEFT_OUTER_JOIN);
		crit.add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()));
		if(!StringHelper.isBlank(staffNo)) {
			// Exact match on staff number, unlike the partial case-insensitive match in Report_B3.
			crit.add(Restrictions.eq("staff.staffNo", staffNo));
		}
		if(departmentId != null) {
			crit.add(Restrictions.eq("staff.department.id", departmentId));
		}
		if(staffStatus != null) {
			if(StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
				crit.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE), Restrictions.eq(
						"staff.staffStatus", StaffStatus.PROBATION)));
			}
			else {
				crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
			}
		}
		if(beginDate != null) {
			// Inclusive lower bound on the attendance date.
			crit.add(Restrictions.ge("date", beginDate));
		}
		if(endDate != null) {
			// Comparing with less-than one day after endDate makes the whole end day count, e.g.
			// endDate = day 31 gives a bound of the next day at midnight, so a record at 18:00 on
			// day 31 passes.
			Date end = CalendarHelper.increaseDays(endDate, 1);
			crit.add(Restrictions.lt("date", end));
		}
		if(status != null) {
			crit.add(Restrictions.eq("status", status));
		}
		if(!getDepIds().isEmpty()) {
			// This department limit is applied to the Attendance's own department property, not to
			// staff.department.
			crit.add(Restrictions.in("department.id", getDepIds()));
		}
		if(!getSupervisorIds().isEmpty()) {
			// Excludes staff whose ids are in getSupervisorIds.
			crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
		}
		return (List<Attendance>) crit.list();
	}

	/**
	 * Completions use the same company, department and supervisor-id limits as the report query.
	 */
	public List<String> onProvideCompletionsFromStaffNo(String partial)
	{
		return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(),
				getSupervisorIds());
	}
}
