/*
 * Tapestry admin page that lists work-at-holiday records for the company being shown and lets
 * users confirm or validate selected records in bulk, or unlock every listed record. Search fields
 * are kept in the session, and each render rebuilds a Hibernate Criteria query from them and
 * stores the result in rows. Row checkboxes add and remove ids in the session-kept selectedIds
 * list. The submit button pressed sets isConfirmedClick before the form's success handler picks
 * the bulk action. Pay columns are added to the grid only when the base page allows sensitive
 * data, and each row's pay is shown only when grading also permits.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.HolidayService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class WorkAtHolidayListing extends AdminPage {
    @Component
    private MyGrid grid;
    @Inject
    private Session session;
    @Inject
    private HolidayService holidayService;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private AppService appService;
    @Inject
    private AlertManager alertManager;
    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Property
    private WorkAtHoliday row;
    @Persist
    @Property
    private List<WorkAtHoliday> rows;

    @Persist
    @Property
    private Long departmentId;
    @Persist
    @Property
    private YesOrNo valid;
    @Persist
    @Property
    private YesOrNo confirmed;
    @Persist
    @Property
    private StaffStatus2 staffStatus;
    @Persist
    @Property
    private String staffNo;
    @Persist
    @Property
    private String staffChiName;
    @Persist
    @Property
    private String staffEngName;
    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private YesOrNo holidayForTomorrow;
    @Persist
    @Property
    private boolean isNotFirst;
    @Property
    private boolean selectPage;
    @Persist
    @Property
    private List<Long> selectedIds;

    @Property
    private boolean isConfirmedClick;

    public boolean isSelected() {
        // Depends on beginRender having created selectedIds; row is the grid's current row.
        return selectedIds.contains(row.getId());
    }

    public void setSelected(boolean selected) {
        // An id is added only when absent, so the list never holds duplicates; it is removed by
        // value only when present.
        if (selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        } else if (!selected && !selectedIds.isEmpty() && selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }
    }

    public int getRowCount() {
        // Counts the rows loaded by the last beginRender.
        return rows.size();
    }

    public void onSelectedFromConfirmedClick() {
        // The button's selected event fires before the form's success event, so this non-persisted
        // flag tells onSuccessFromGridForm which bulk action to run in the same request.
        isConfirmedClick = true;
    }

    public void onSelectedFromValidClick() {
        isConfirmedClick = false;
    }

    public void onSelectedFromSearch() {
        // Returns to page one so the grid does not stay on a page past the end of the new result.
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        departmentId = null;
        valid = null;
        confirmed = null;
        staffNo = null;
        staffChiName = null;
        staffEngName = null;
        beginDate = null;
        endDate = null;
        staffStatus = null;
        holidayForTomorrow = null;
        // Resetting isNotFirst makes the next beginRender apply the ACTIVE_AND_PROBATION default
        // again.
        isNotFirst = false;
    }


    @CommitAfter
    public void onSuccessFromGridForm() {
        // Without edit permission or with an empty selection, nothing changes and no alert is
        // shown; the transaction commits after the method.
        if (canEditWorkAtHoliday() && !selectedIds.isEmpty()) {
            if (isConfirmedClick) {
                holidayService.confirmedAllWorkAtHoliday(selectedIds);
                alertManager.info(getMessages().get("confirmed-success"));
            } else {
                holidayService.validAllWorkAtHoliday(selectedIds);
                alertManager.info(getMessages().get("valid-success"));
            }
            // The selection is emptied only after a bulk action, so the processed boxes render
            // unticked.
            selectedIds = new ArrayList<Long>();
        }
    }

    public String getInclude() {
        // The two column lists differ only in hourlySalary and totalPay.
        return super.opanAllSensitiveInformation() ?
                "staffNo,staffChiName,staffEngName,date,workHours,validHours," +
                        "hourlySalary,clDays,rate,totalPay,valid,confirmed" :
                "staffNo,staffChiName,staffEngName,date,workHours,validHours," +
                        "clDays,rate,valid,confirmed";
    }

    public String getReorder() {
        // Same columns as getInclude, led by the select checkbox column.
        return super.opanAllSensitiveInformation() ?
                "select,staffNo,staffChiName,staffEngName,date,workHours,validHours," +
                        "hourlySalary,clDays,rate,totalPay,valid,confirmed" :
                "select,staffNo,staffChiName,staffEngName,date,workHours,validHours," +
                        "clDays,rate,valid,confirmed";
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // The permission check runs before any state is touched or queried.
        if (!canReadWorkAtHoliday()) {
            throw new RedirectException(Home.class);
        }
        // The persisted list is null on the first visit in a session.
        if (selectedIds == null) {
            selectedIds = new ArrayList<Long>();
        }
        // The default status is applied only on the first render, so a status the user later
        // clears to null stays cleared.
        if (!isNotFirst) {
            staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
        }
        isNotFirst = true;
        // The query reruns on every render, so the grid reflects the current filters and database.
        rows = listWorkAtHoliday();
    }

    @Override
    public void afterRender() {
        javaScriptSupport.require("select");
    }

    /**
     * Presets an inclusive date range and the unconfirmed filter, and clears status. Setting
     * isNotFirst stops beginRender from replacing the cleared status with the default.
     */
    public void initForDealWith(Date begin, Date end) {
        beginDate = begin;
        endDate = end;
        staffStatus = null;
        confirmed = YesOrNo.NO;
        isNotFirst = true;
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Runs only when the user has no sort, so a chosen sort is kept. Calling updateSort twice
        // on the same column sorts ascending and then toggles to descending, which puts the newest
        // dates first.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    private List<WorkAtHoliday> listWorkAtHoliday() {
        // The staff and company aliases let the restrictions refer to staff.* and company.id.
        Criteria crit = session.createCriteria(WorkAtHoliday.class)
                .createAlias("staff", "staff")
                .createAlias("staff.company", "company");
        List<Criterion> criterions = getCriterions(crit);
        for (Criterion c : criterions) {
            crit.add(c);
        }
        return (List<WorkAtHoliday>) crit.list();
    }

    /**
     * Besides building the list, this adds a department alias to crit when a department is chosen,
     * so it must get the same Criteria the restrictions are added to.
     */
    private List<Criterion> getCriterions(Criteria crit) {
        List<Criterion> crits = new ArrayList<Criterion>();
        //company
        crits.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
        //department
        if (departmentId != null) {
            crit.createAlias("staff.department", "department");
            crits.add(Restrictions.eq("department.id", departmentId));
        }
        if (valid != null) {
            crits.add(Restrictions.eq("valid", valid));
        }
        if (confirmed != null) {
            crits.add(Restrictions.eq("confirmed", confirmed));
        }
        //staffNo
        if (!StringHelper.isBlank(staffNo)) {
            // Staff number must match exactly; the name filters are case-insensitive substring
            // matches, so "chan" matches "Chan Tai Man".
            crits.add(Restrictions.eq("staff.staffNo", staffNo));
        }
        //staffChiName
        if (staffChiName != null) {
            crits.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
        }
        //staffEngName
        if (staffEngName != null) {
            crits.add(Restrictions.ilike("staff.engName", staffEngName, MatchMode.ANYWHERE));
        }
        //beginDate
        if (beginDate != null) {
            // Both date bounds are inclusive.
            crits.add(Restrictions.ge("date", beginDate));
        }
        //endDate
        if (endDate != null) {
            crits.add(Restrictions.le("date", endDate));
        }
        if (staffStatus != null) {
            // ACTIVE_AND_PROBATION expands to an OR of the ACTIVE and PROBATION staff statuses.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crits.add(Restrictions.or(
                        Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
            } else {
                crits.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }
        if (holidayForTomorrow != null) {
            crits.add(Restrictions.eq("holidayForTomorrow", holidayForTomorrow));
        }
        // Limits rows to the departments in getDepIds and leaves out staff listed by
        // getSupervisorIds; an empty list adds no limit.
        if (!getDepIds().isEmpty()) {
            crits.add(Restrictions.in("staff.department.id", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            crits.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }
        return crits;
    }

    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        // Suggestions use the same company, department and supervisor limits as the listing; the
        // three handlers differ only in the staff field.
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffEngName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("engName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public boolean isShow() {
        // True only when the record is marked YES for holiday tomorrow.
        return YesOrNo.YES.equals(row.getHolidayForTomorrow());
    }

    public boolean canShowSelected() {
        // Only unconfirmed rows get a checkbox, so confirmed records cannot be selected.
        return YesOrNo.NO.equals(row.getConfirmed());
    }

    public String getHourlySalaryText() {
        // An empty string hides the amount when the viewer may not see it.
        return opanAllSensitiveInformation2() ? row.getHourlySalaryText() : "";
    }

    public String getTotalPayText() {
        return opanAllSensitiveInformation2() ? row.getTotalPayText() : "";
    }

    private boolean opanAllSensitiveInformation2() {
        // Needs both the page-level sensitive-data permission and a passing handleGradingSeq check
        // that compares the viewer's grading with the row staff's grading.
        if (super.opanAllSensitiveInformation() &&
                appService.handleGradingSeq(getGradingSeq(), row.getStaff().getGradingSeq())) {
            return true;
        }
        return false;
    }

    @CommitAfter
    public void onActionFromUnlock() {
        // For super admins only, this reruns the current filter query and unlocks every matching
        // record, not just the selected ones or the current page, then commits.
        if (isSuperAdminLevel()) {
            List<WorkAtHoliday> workAtHolidays = listWorkAtHoliday();
            for (WorkAtHoliday workAtHoliday : workAtHolidays) {
                holidayService.unlockWorkAtHoliday(workAtHoliday.getId());
            }
        }
    }
}
