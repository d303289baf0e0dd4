/*
 * On form success, queries position records of the shown company dated up to endDate, pairs each
 * staff's newest record from beginDate on with the record just before it, and prints the pairs,
 * staff ids, company and period with the A11 printer.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

// A11 of the Reports page: the staff whose position changed in the period, each with its new and its former record.
public class Report_A11 extends BaseComponent {
	@Inject
	private Session session;
	@Inject
	private CompanyService companyService;
	@InjectService("printer_A11")
	private ReportPrinter printer_A11;

	@Persist
	@Property
	private Date beginDate;
	@Persist
	@Property
	private Date endDate;
	@Persist
	@Property
	private String staffNo;

	@SuppressWarnings("unchecked")
	public StreamResponse onSuccess() {
		// Ordering by staff number, then newest effectiveDate first, puts each staff's latest
		// record ahead of its older ones, which the pairing loop relies on.
		Criteria crit = session.createCriteria(PositionRecord.class).createAlias("staff", "staff")
				.add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()))
				.add(Restrictions.le("effectiveDate", endDate))
				.addOrder(Order.asc("staff.staffNo")).addOrder(Order.desc("effectiveDate"));
		if (StringHelper.isNotBlank(staffNo)) {
			crit.add(Restrictions.eq("staff.staffNo", staffNo));
		}
		if (!getDepIds().isEmpty()) {
			crit.add(Restrictions.in("staff.department.id", getDepIds()));
		}
		if (!getSupervisorIds().isEmpty()) {
			crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
		}
		// A set, so record order is not kept; staffIds keeps staff-number order.
		Set<PositionRecord> positionRecords = new HashSet<PositionRecord>();
		List<Long> staffIds = new ArrayList<Long>();
		PositionRecord moved = null;
		for (PositionRecord record : (List<PositionRecord>) crit.list()) {
			// Example, beginDate on day 5: a staff's records dated day 20, 10 and 1 arrive in that
			// order; day 20 becomes moved, day 10 matches it, so both are kept and the id
			// recorded.
			if (moved != null && moved.getStaffId().equals(record.getStaffId())) {
				positionRecords.add(moved);
				positionRecords.add(record);
				staffIds.add(record.getStaffId());
			}
			// !before makes beginDate inclusive; staffIds blocks further pairs for the same staff,
			// and a staff with one record never forms a pair.
			moved = !staffIds.contains(record.getStaffId()) && !record.getEffectiveDate().before(beginDate) ? record : null;
		}
		ReportCondition condition = new ReportCondition();
		condition.put("positionRecords", positionRecords);
		condition.put("staffIds", staffIds);
		condition.put("company", companyService.findCompany(getCurrentShowCompanyId()));
		condition.put("beginDate", beginDate);
		condition.put("endDate", endDate);
		return printer_A11.print(condition);
	}
}
