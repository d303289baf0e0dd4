/*
 * Builds a position-change report for the shown company over a date range and streams it through
 * printer_A8. The filters are persisted in the session, and beginRender sets the status default on
 * the first render. onSuccess calls listPositionRecord, which queries position records joined to
 * their staff and company, then hands the records, the company and both dates to the printer.
 */
package mo.com.widebox.jchr.components;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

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

public class Report_A8 extends BaseComponent {
    @Inject
    private Session session;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private CompanyService companyService;
    @InjectService("printer_A8")
    private ReportPrinter printer_A8;

    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private String staffNo;
    @Persist
    @Property
    private StaffStatus2 staffStatus;
    /**
     * Persisted flag so the status default in beginRender is applied only once per session.
     */
    @Persist
    @Property
    private boolean isNotFirst;

    @BeginRender
    public void beginRender() {
        if (!isNotFirst) {
            staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
        }
        isNotFirst = true;
    }

    public StreamResponse onSuccess() {
        ReportCondition condition = new ReportCondition();

        List<PositionRecord> positionRecords = listPositionRecord();
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        condition.put("company", company);
        condition.put("positionRecords", positionRecords);
        condition.put("beginDate", beginDate);
        condition.put("endDate", endDate);

        return printer_A8.print(condition);
    }

    /**
     * A record is kept only when both its staff's hire date and its own effective date fall
     * between beginDate and endDate; sorting by staff number and then by effective date groups
     * each staff's changes in time order.
     */
    public List<PositionRecord> listPositionRecord() {
        Criteria crit = session.createCriteria(PositionRecord.class);
        crit.createAlias("staff", "staff").createAlias("staff.company", "company")
                .add(Restrictions.eq("company.id", getCurrentShowCompanyId()))
                .add(Restrictions.between("staff.hireDate", beginDate, endDate))
                .add(Restrictions.between("effectiveDate", beginDate, endDate)).addOrder(Order.asc("staff.staffNo"))
                .addOrder(Order.asc("effectiveDate"));
        // This is a case-insensitive substring match rather than the exact match of the A4 report;
        // for example "12" also matches "A0123".
        if (staffNo != null) {
            crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }

        if (staffStatus != null) {
            // The combined status expands to ACTIVE or PROBATION; other values are compared
            // directly.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crit.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
            } else {
                crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }

        // An empty id list adds nothing; otherwise staff must be in the listed departments and
        // must not be in the supervisor list.
        if (!getDepIds().isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }

        return crit.list();
    }

    /**
     * Staff number completions use the same company, department and supervisor scope as the query.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(),
                getSupervisorIds());
    }
}
