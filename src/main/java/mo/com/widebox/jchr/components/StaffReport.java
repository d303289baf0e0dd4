/*
 * On form success, builds a criterion list from the persisted form fields and the inherited
 * department and supervisor filters, loads the staff through StaffService, and prints them with
 * the company and period using the printer chosen by the report parameter.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

// The staff reports of the Reports page (A1, A2, A3, A10, A12): the staff of the company, optionally those whose
// date property (terminatedDate, lastDay, hireDate) falls in the period, printed by the printer of the named report.
public class StaffReport extends BaseComponent {
	@Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.LITERAL)
	private String report;
	/**
	 * Left unbound, it stays null and no date filter is added; when bound, it must name a date
	 * property the staff query can filter on.
	 */
	@Parameter(defaultPrefix = BindingConstants.LITERAL)
	@Property
	private String dateProperty;
	@InjectService("printer_A1")
	private ReportPrinter printer_A1;
	@InjectService("printer_A2")
	private ReportPrinter printer_A2;
	@InjectService("printer_A3")
	private ReportPrinter printer_A3;
	@InjectService("printer_A10")
	private ReportPrinter printer_A10;
	@InjectService("printer_A12")
	private ReportPrinter printer_A12;
	@Inject
	private StaffService staffService;
	@Inject
	private CompanyService companyService;

	@Persist
	@Property
	private String staffNo;
	@Persist
	@Property
	private StaffStatus2 staffStatus;
	@Persist
	@Property
	private Date beginDate;
	@Persist
	@Property
	private Date endDate;

	public StreamResponse onSuccess() {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
		if (StringHelper.isNotBlank(staffNo)) {
			crits.add(Restrictions.eq("staffNo", staffNo));
		}
		// ACTIVE_AND_PROBATION expands to two StaffStatus values; any other StaffStatus2 maps by
		// name, so it needs a StaffStatus constant of the same name or valueOf throws
		// IllegalArgumentException. A null status adds no filter.
		if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
			crits.add(Restrictions.in("staffStatus", new Object[] { StaffStatus.ACTIVE, StaffStatus.PROBATION }));
		} else if (staffStatus != null) {
			crits.add(Restrictions.eq("staffStatus", StaffStatus.valueOf(staffStatus.name())));
		}
		if (dateProperty != null) {
			// between is inclusive at both ends and uses beginDate and endDate as they stand, so
			// both should be set whenever dateProperty is.
			crits.add(Restrictions.between(dateProperty, beginDate, endDate));
		}
		// Empty department or supervisor id lists add no restriction.
		if (!getDepIds().isEmpty()) {
			crits.add(Restrictions.in("department.id", getDepIds()));
		}
		if (!getSupervisorIds().isEmpty()) {
			crits.add(Restrictions.not(Restrictions.in("id", getSupervisorIds())));
		}
		ReportCondition condition = new ReportCondition();
		condition.put("staffs", staffService.listStaffForReport(crits));
		condition.put("company", companyService.findCompany(getCurrentShowCompanyId()));
		condition.put("beginDate", beginDate);
		condition.put("endDate", endDate);
		// A1, A2, A3 and A10 pick their own printer; any other report value, A12 or not, falls
		// through to printer_A12. For example "A11" would print with printer_A12.
		ReportPrinter printer = "A1".equals(report) ? printer_A1 : "A2".equals(report) ? printer_A2
				: "A3".equals(report) ? printer_A3 : "A10".equals(report) ? printer_A10 : printer_A12;
		return printer.print(condition);
	}
}
