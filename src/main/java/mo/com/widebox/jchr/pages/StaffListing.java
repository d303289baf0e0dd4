/*
 * Admin page that lists staff of the company currently shown, filtered by a session-persisted
 * search example plus company place, department and status choices. beginRender checks read
 * access, seeds default filters on the first visit, and loads rows through StaffService with the
 * criteria from getCriterions; setupGrid then adds a default staffNo sort. The auto-complete
 * handlers and both report actions reuse the same company, department and supervisor scope as the
 * listing. Report printing and per-row sensitive data also pass a grading-sequence check against
 * the signed-in user.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.entities.examples.StaffExample;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class StaffListing extends AdminPage {
    @Component
    private MyGrid grid;
    @Inject
    private StaffService staffService;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private AppService appService;
    /**
     * Two report printers bound by service id: onActionFromSsf prints through printer_A1 and
     * onActionFromM2 through printer_A2.
     */
    @InjectService("printer_A1")
    private ReportPrinter printer_A1;
    @InjectService("printer_A2")
    private ReportPrinter printer_A2;
    @Property
    private Staff row;
    @Property
    private List<Staff> rows;
    /**
     * Search filters persist in the session so they survive paging and sorting requests; a null
     * example marks a first visit or a cleared search.
     */
    @Persist
    @Property
    private StaffExample example;
    @Persist
    @Property
    private Long companyPlaceId;
    @Persist
    @Property
    private Long departmentId;
    @Persist
    @Property
    private StaffStatus2 status;

    /**
     * Valid only after beginRender has loaded rows; setupGrid relies on it.
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * Goes back to page 1 so a narrower result set doesn't leave the grid on a page past its end.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // Nulling example makes the next beginRender restore the defaults, so status returns to
        // ACTIVE_AND_PROBATION rather than staying unfiltered.
        example = null;
        departmentId = null;
        companyPlaceId = null;
        status = null;
    }

    /**
     * Comma-separated Staff properties shown as grid columns, in display order.
     */
    public String getInclude() {
        return "staffNo,engName,chiName,companyPlace,division,department,position,gender,hireDate,staffStatus,category,type";
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // Access is checked before any query runs.
        if (!canReadStaff()) {
            throw new RedirectException(Home.class);
        }
        // Defaults apply only while example is null, so a user who later picks no status keeps no
        // status filter until Clear is pressed.
        if (example == null) {
            example = new StaffExample();
            status = StaffStatus2.ACTIVE_AND_PROBATION;
        }
        rows = staffService.listStaff(example, getCriterions());
    }

    /**
     * The list is combined as an AND. The company match is always present, the department and
     * supervisor lists narrow results to the user's scope, and the last three constraints come
     * from the search form.
     */
    public List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
        // An empty department list adds no department restriction at all.
        if (!getDepIds().isEmpty()) {
            crits.add(Restrictions.in("department.id", getDepIds()));
        }
        // Staff whose ids appear in the supervisor list are left out.
        if (!getSupervisorIds().isEmpty()) {
            crits.add(Restrictions.not(Restrictions.in("id", getSupervisorIds())));
        }
        if (companyPlaceId != null) {
            crits.add(Restrictions.eq("companyPlace.id", companyPlaceId));
        }
        // This is added on top of the department-list restriction, so choosing a department
        // outside that list gives no rows.
        if (departmentId != null) {
            crits.add(Restrictions.eq("department.id", departmentId));
        }
        if (status != null) {
            // The combined choice expands to ACTIVE or PROBATION; any other choice is compared
            // directly with staffStatus.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(status)) {
                crits.add(Restrictions.or(Restrictions.eq("staffStatus", StaffStatus.ACTIVE),
                    Restrictions.eq("staffStatus", StaffStatus.PROBATION)));
            } else {
                crits.add(Restrictions.eq("staffStatus", status));
            }
        }
        return crits;
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Runs after beginRender has filled rows; staffNo is used only when there are rows and no
        // sort is set, so a sort the user chose is kept.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("staffNo");
        }
    }

    /**
     * Each completion handler searches one Staff field within the same company, department and
     * supervisor scope as the grid.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromEngName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("engName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromIdNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("idNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public StreamResponse onActionFromSsf(Long id) {
        Staff staff = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        // Returning null keeps the request on this page with no report when the grading check
        // fails.
        if (!opanSomeSensitiveInformation(staff.getGradingSeq())) {
            return null;
        }
        ReportCondition condition = new ReportCondition();
        Company company = staff.getCompany();
        // The report gets a one-element staff list and that staff's company.
        condition.put("staffs", Arrays.asList(staff));
        condition.put("company", company);
        return printer_A1.print(condition);
    }

    /**
     * Same steps as onActionFromSsf, but the report goes through printer_A2.
     */
    public StreamResponse onActionFromM2(Long id) {
        Staff staff = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        if (!opanSomeSensitiveInformation(staff.getGradingSeq())) {
            return null;
        }
        ReportCondition condition = new ReportCondition();
        Company company = staff.getCompany();
        condition.put("staffs", Arrays.asList(staff));
        condition.put("company", company);
        return printer_A2.print(condition);
    }

    public boolean getLocal() {
        // True only for YES; NO or a null value gives false.
        return YesOrNo.YES.equals(row.getLocal());
    }

    public boolean canAdd() {
        // Adding needs both staff edit rights and admin level.
        if (canEditStaff() && isAdminLevel()) {
            return true;
        }
        return false;
    }

    public String getCompanyPlaceText() {
        // Label in the current language; expects the row to have a company place set, as do the
        // division, department and position getters below.
        return row.getCompanyPlace().getLabel(getLanguageType());
    }

    public String getDivisionText() {
        return row.getDivision().getLabel(getLanguageType());
    }

    public String getDepartmentText() {
        return row.getDepartment().getLabel(getLanguageType());
    }

    public String getPostitionText() {
        return row.getPosition().getLabel(getLanguageType());
    }

    public String getAddPage() {
        // Null when canAdd fails.
        return canAdd() ? "StaffDetails" : null;
    }

    @Override
    public boolean opanSomeSensitiveInformation() {
        if (super.opanSomeSensitiveInformation()) {
            if (opanSomeSensitiveInformation(row.getGradingSeq())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes when the inherited check holds and AppService.handleGradingSeq accepts the user's
     * grading sequence against the staff's; the report actions call it with the staff they
     * fetched.
     */
    private boolean opanSomeSensitiveInformation(Integer staffGradingSeq) {
        if (super.opanSomeSensitiveInformation()) {
            if (appService.handleGradingSeq(getGradingSeq(), staffGradingSeq)) {
                return true;
            }
        }
        return false;
    }
}
