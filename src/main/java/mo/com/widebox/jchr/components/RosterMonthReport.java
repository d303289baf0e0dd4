/*
 * Builds a monthly roster spreadsheet for the company currently shown. The year, month and
 * staff-status selection are kept in the session and filled with defaults at render time. When the
 * form succeeds, the roster rows for that month are loaded. They are packed with the company's
 * roster and leave types into a ReportCondition and printed by the "printer_A5" report printer as
 * Excel.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RosterService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Restrictions;

public class RosterMonthReport extends BaseComponent {
	@Inject
	private RosterService rosterService;
	@Inject
	private AppService appService;
	@InjectService("printer_A5")
	private ReportPrinter printer_A5;

	/**
	 * Persisted in the session so the chosen year, month and status survive the form round trip;
	 * beginRender only fills them when they are still null.
	 */
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private Integer month;
	@Persist
	@Property
	private StaffStatus2 staffStatus;


	@BeginRender
	public void beginRender() {
		if (!canReadRoster()) {
			throw new RedirectException(Home.class);
		}
		if (year == null)
			year = CalendarHelper.yearOfToday();

		// The stored month is one-based, which is why one is added to today's month here and
		// subtracted again in onSuccess.
		if (month == null)
			month = CalendarHelper.monthOfToday() + 1;

		if (staffStatus == null)
			staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
	}

	public StreamResponse onSuccess() {
		ReportCondition condition = new ReportCondition();
		// The begin date passes month - 1 with day 1; the end passes month with day 0, which under
		// zero-based, lenient calendar months rolls back to the last day of the chosen month
		// (month 4 gives 1 April to 30 April).
		Date begin = CalendarHelper.createDate(year, month - 1, 1);
		Date end = CalendarHelper.createDate(year, month, 0);
		List<RosterRow> rows = rosterService.createListRosterRow(begin, end, null, getCurrentShowCompanyId(), null, staffStatus, getDepIds(), getSupervisorIds(), false);

		// These keys are what the printed report receives; the same begin and end dates used for
		// the query are passed so the sheet covers exactly the queried range.
		condition.put("companyId", getCurrentShowCompanyId());
		condition.put("year", year);
		condition.put("month", month);
		condition.put("beginDate", begin);
		condition.put("endDate", end);
		condition.put("rows", rows);
		condition.put("rosterTypes", listRosterType());
		condition.put("leaveTypes", listLeaveTypes());
		condition.put("languageType", getLanguageType());
		return printer_A5.print(condition, ReportOutputFormat.EXCEL);
	}

	private List<CompanyLeaveType> listLeaveTypes() {
		return appService.listCompanyLeaveType(
				Arrays.asList(
						Restrictions.eq("company.id", getCurrentShowCompanyId())
				));
	}

	/**
	 * Matches the company's own roster types plus the one with RosterType.DAY_OFF_ID, so the
	 * day-off type appears even though it may belong to no company.
	 */
	private List<RosterType> listRosterType() {
		return appService.listRosterType(
				Arrays.asList(
						Restrictions.or(
								Restrictions.eq("company.id", getCurrentShowCompanyId()),
								Restrictions.eq("id", RosterType.DAY_OFF_ID)
						)
				));
	}
}
