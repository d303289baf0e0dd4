/*
 * Builds the B3 report. On form success it loads the AnnualPolicy rows for the current company and
 * the chosen year, keeping only staff employed at some point in the chosen month. It hands those
 * rows, with company and period values, to the injected printer_B3. The filter fields persist in
 * the session, so the last criteria survive reloads. listAnnualPolicy needs year and month to be
 * set; beginRender fills them with today's values when they are empty.
 */
package mo.com.widebox.jchr.components;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class Report_B3 extends BaseComponent
{
	@Inject
	private Session session;
	@InjectService("printer_B3")
	private ReportPrinter printer_B3;

	/**
	 * Matched case-insensitively anywhere inside the staff number; blank means no staff-number
	 * filter.
	 */
	@Persist
	@Property
	private String staffNo;
	@Persist
	@Property
	private Long departmentId;
	@Persist
	@Property
	private StaffStatus2 staffStatus;
	/**
	 * Selects AnnualPolicy.year and also bounds the employment window.
	 */
	@Persist
	@Property
	private Integer year;
	/**
	 * Month as shown to the user: one more than CalendarHelper.monthOfToday returns;
	 * listAnnualPolicy subtracts 1 again before calling createDate.
	 */
	@Persist
	@Property
	private Integer month;

	public StreamResponse onSuccess()
	{
		ReportCondition condition = new ReportCondition();
		List<AnnualPolicy> annualPolicys = listAnnualPolicy();
		condition.put("annualPolicys", annualPolicys);
		condition.put("companyId", getCurrentShowCompanyId());
		condition.put("companyName", getCurrentCompanyName());
		condition.put("year", year);
		condition.put("month", month);
		return printer_B3.print(condition);
	}

	private List<AnnualPolicy> listAnnualPolicy()
	{
		// begin is day 1 of the chosen month; end uses day 0 of the next month index, e.g. month =
		// 2 gives createDate(year, 1, 1) and createDate(year, 2, 0).
		Date begin = CalendarHelper.createDate(year, month - 1, 1);
		Date end = CalendarHelper.createDate(year, month, 0);
		// The staff alias allows filtering on staff fields; staff qualify when hired on or before
		// end and either without a last day or leaving on or after begin, so anyone present for
		// part of the month is included.
		Criteria crit = session.createCriteria(AnnualPolicy.class).createAlias("staff", "staff",
				JoinType.LEFT_OUTER_JOIN).add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId())).add(
				Restrictions.eq("year", year)).add(Restrictions.le("staff.hireDate", end)).add(
				Restrictions.or(Restrictions.isNull("staff.lastDay"), Restrictions.ge("staff.lastDay", begin)));
		if(!StringHelper.isBlank(staffNo)) crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
		if(departmentId != null) crit.add(Restrictions.eq("staff.department.id", departmentId));
		if(staffStatus != null) {
			// ACTIVE_AND_PROBATION expands to two StaffStatus values; any other StaffStatus2 is
			// compared directly with staff.staffStatus.
			if(StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
				crit.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE), Restrictions.eq(
						"staff.staffStatus", StaffStatus.PROBATION)));
			}
			else {
				crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
			}
		}
		// An empty getDepIds list means no department limit; a non-empty one restricts staff to
		// those departments.
		if(!getDepIds().isEmpty()) {
			crit.add(Restrictions.in("staff.department.id", getDepIds()));
		}
		// Staff whose ids are in getSupervisorIds are left out of the report.
		if(!getSupervisorIds().isEmpty()) {
			crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
		}
		return (List<AnnualPolicy>) crit.addOrder(Order.asc("staff.staffNo")).list();
	}

	/**
	 * Defaults year and month to the current date only when unset, so persisted user choices are
	 * kept.
	 */
	@BeginRender
	public void beginRender()
	{
		if(year == null) {
			year = CalendarHelper.yearOfToday();
		}
		if(month == null) {
			month = CalendarHelper.monthOfToday() + 1;
		}
	}
}
