/*
 * Builds a staff-list report for the company currently shown and streams it through printer_A4
 * when the form succeeds. The filter fields are persisted in the session, and beginRender sets the
 * status default once. On success, getCriterions turns the filters and the inherited department
 * and supervisor scopes into Hibernate criteria, staffService loads the matching staff, and the
 * printer receives them with the company and the language set by the download button that was
 * pressed.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class Report_A4 extends BaseComponent {
    @Inject
    private StaffService staffService;
    @Inject
    private CompanyService companyService;
    @Inject
    private AutoCompleteService autoCompleteService;
    @InjectService("printer_A4")
    private ReportPrinter printer_A4;

    @Persist
    @Property
    private String staffNo;
    @Persist
    @Property
    private String chiName;
    @Persist
    @Property
    private String engName;
    @Persist
    @Property
    private StaffStatus2 staffStatus;
    /**
     * Persisted marker that beginRender has already applied its status default in this session.
     */
    @Persist
    @Property
    private boolean isNotFirst;

    /**
     * Not persisted, so it holds only what a download button's handler set during the current
     * submission, and it stays null if neither handler ran.
     */
    @Property
    private SysLanguageType language;

    /**
     * Handlers for the two submit buttons; whichever one was pressed decides the report language
     * that onSuccess hands to the printer.
     */
    public void onSelectedFromDownloadC() {
        language = SysLanguageType.CHINESE;
    }

    public void onSelectedFromDownloadE() {
        language = SysLanguageType.ENGLISH;
    }

    @BeginRender
    public void beginRender() {
        // Only the first render sets active-and-probation; later renders keep the user's choice,
        // even a cleared one.
        if (!isNotFirst) {
            staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
        }
        isNotFirst = true;
    }

    public StreamResponse onSuccess() {
        ReportCondition condition = new ReportCondition();

        List<Staff> staffs = staffService.listStaffForReport(getCriterions());
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        condition.put("staffs", staffs);
        condition.put("company", company);
        condition.put("language", language);
        return printer_A4.print(condition);
    }

    /**
     * Every query is limited to the shown company, and each text filter adds an exact equality
     * match only when it is non-null.
     */
    public List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
        if (staffNo != null) {
            crits.add(Restrictions.eq("staffNo", staffNo));
        }
        if (chiName != null) {
            crits.add(Restrictions.eq("chiName", chiName));
        }
        if (engName != null) {
            crits.add(Restrictions.eq("engName", engName));
        }
        if (staffStatus != null) {
            // The combined choice expands to an OR of the ACTIVE and PROBATION statuses; any other
            // choice is compared directly with the staffStatus property.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crits.add(Restrictions.or(Restrictions.eq("staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staffStatus", StaffStatus.PROBATION)));
            } else {
                crits.add(Restrictions.eq("staffStatus", staffStatus));
            }
        }

        // An empty list skips its restriction; otherwise department ids narrow the staff to those
        // departments and supervisor ids are excluded.
        if (!getDepIds().isEmpty()) {
            crits.add(Restrictions.in("department.id", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            crits.add(Restrictions.not(Restrictions.in("id", getSupervisorIds())));
        }
        return crits;
    }

    /**
     * Suggestions are scoped like the report itself, by company, departments and supervisor
     * exclusions, and differ only in the staff property named in the first argument.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(),
                getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", getCurrentShowCompanyId(), partial, getDepIds(),
                getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromEngName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("engName", getCurrentShowCompanyId(), partial, getDepIds(),
                getSupervisorIds());
    }

}
