/*
 * A Tapestry admin page that lists the current company's attendance records flagged with overtime
 * and lets staff confirm or validate them in bulk, recalculate overtime, or unlock records. Search
 * fields and selected ids are persisted in the session, and getCriteria turns the search fields
 * into a Hibernate query that feeds the grid. beginRender fills in default filters and builds the
 * grid source for display, and onPrepareForSubmit rebuilds it on submit so the row checkboxes can
 * be bound again. On submit, each button's selected handler runs first and sets isConfirmedClick,
 * which onSuccessFromGridForm then reads.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.grid.StandardGridDataSource;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.AutoCompleteService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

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
import org.hibernate.sql.JoinType;

public class AttendanceOTListing extends AdminPage {
    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Inject
    private AttendanceService attendanceService;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Inject
    private AlertManager alertManager;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Property
    private Attendance row;

    @Property
    private StandardGridDataSource<Attendance> source;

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
    private Long departmentId;

    @Persist
    @Property
    private StaffStatus2 staffStatus;

    @Persist
    @Property
    private ProcessingOTMethod methodOfOT;

    @Persist
    @Property
    private YesOrNo valid;

    @Persist
    @Property
    private YesOrNo confirmedOT;

    /**
     * Persisted marker for whether defaults have been applied, so the active-and-probation status
     * default is set only once per search session and a status the user cleared stays cleared.
     */
    @Persist
    @Property
    private boolean isNotFirst;

    @Property
    private boolean selectPage;

    /**
     * Persisted ids of ticked attendance rows, kept across grid pages; it is null until the first
     * beginRender creates it.
     */
    @Persist
    @Property
    private List<Long> selectedIds;

    /**
     * Not persisted: it only carries the choice of the clicked button from its selected event to
     * the success handler in the same request.
     */
    @Property
    private boolean isConfirmedClick;

    /**
     * Needs row to be the grid's current row and selectedIds to be already created.
     */
    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    /**
     * Bound to each row's checkbox on submit; the contains checks keep ids unique in the list.
     */
    public void setSelected(boolean selected) {
        if (selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        }
        else if (!selected && !selectedIds.isEmpty() &&
                selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }
    }

    /**
     * Depends on source already being built by beginRender or onPrepareForSubmit.
     */
    public int getRowCount() {
        return source.getAvailableRows();
    }

    /**
     * source is not persisted, so it is rebuilt from the persisted filters before the form
     * processes the submitted rows.
     */
    public void onPrepareForSubmit() {
        source = new StandardGridDataSource<Attendance>(Attendance.class,
                getCriteria(), getSortColumnMapping());
    }

    public void onSelectedFromConfirmedClick() {
        isConfirmedClick = true;
    }

    public void onSelectedFromValidClick() {
        isConfirmedClick = false;
    }

    /**
     * Resets paging and every filter, while selectedIds stays unchanged; clearing isNotFirst makes
     * the next render apply the status default again, and the null dates fall back to the last
     * seven days.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        this.staffNo = null;
        this.staffChiName = null;
        this.staffEngName = null;
        this.beginDate = null;
        this.endDate = null;
        this.departmentId = null;
        this.staffStatus = null;
        this.methodOfOT = null;
        this.valid = null;
        this.confirmedOT = null;
        this.isNotFirst = false;
    }

    @CommitAfter
    public void onSuccessFromGridForm() {
        // Does nothing without edit rights or when no rows are ticked.
        if (canEditOT() && !selectedIds.isEmpty()) {
            if (isConfirmedClick) {
                attendanceService.confirmedAllOT(selectedIds);
                alertManager.info(getMessages().get("confirmed-success"));
            }
            else {
                attendanceService.validAllOT(selectedIds);
                alertManager.info(getMessages().get("valid-success"));
            }
            logPage(isConfirmedClick ? "Confirmed for OT" : "Set Valid for OT",
                    selectedIds.toArray(new Long[0]));
            // Starts a fresh selection after the bulk action so the same ids are not applied
            // twice.
            selectedIds = new ArrayList<Long>();
        }
    }

    @CommitAfter
    public void onActionFromRecalculate() {
        if (!canReadOT()) {
            throw new RedirectException(Home.class);
        }
        // Uses the current date range, which is not limited to the ticked rows.
        attendanceService.recalculateOT(getCurrentShowCompanyId(), this.beginDate, this.endDate);
    }

    @CommitAfter
    public void onActionFromUnlock() {
        if (!canEditOT() || !isSupportLevel()) {
            throw new RedirectException(Home.class);
        }
        // Lists every record that matches the filters, not just the current page or the ticked
        // rows, and unlocks each one.
        List<Attendance> attendances = getCriteria().list();
        for (Attendance attendance : attendances) {
            attendanceService.unlockAttendanceOT(attendance.getId());
        }
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadOT()) {
            throw new RedirectException(Home.class);
        }
        // Creates the selection list before the grid reads isSelected during rendering.
        if (selectedIds == null) {
            selectedIds = new ArrayList<Long>();
        }
        if (!isNotFirst) {
            this.staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
        }
        isNotFirst = true;
        // Default range covers the last seven days inclusive; if today is day 10, the range is day
        // 3 to day 10, because the criteria use ge and le.
        if (beginDate == null) {
            beginDate = CalendarHelper.increaseDays(CalendarHelper.today(), -7);
        }
        if (endDate == null) {
            endDate = CalendarHelper.today();
        }
        // Built last so the query sees the defaults set just above.
        source = new StandardGridDataSource<Attendance>(Attendance.class,
                getCriteria(), getSortColumnMapping());
    }

    @Override
    public void afterRender() {
        javaScriptSupport.require("select");
    }

    /**
     * Presets a search for unconfirmed overtime in the given range with no status filter; setting
     * isNotFirst stops beginRender from putting the status default back.
     */
    public void initForDealWith(Date begin, Date end) {
        this.beginDate = begin;
        this.endDate = end;
        this.staffStatus = null;
        this.confirmedOT = YesOrNo.NO;
        this.isNotFirst = true;
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Only sets a sort when rows exist and the user has not chosen one; Tapestry's sort model
        // toggles direction when the same column is updated again, so the two calls leave date
        // sorted descending, newest first.
        if (getRowCount() > 0 &&
                grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    private Criteria getCriteria() {
        // The inner-join alias lets every criterion use staff.* paths and drops attendance records
        // with no staff.
        Criteria crit = session.createCriteria(Attendance.class)
                .createAlias("staff", "staff", JoinType.INNER_JOIN);
        for (Criterion c : getCriterions()) {
            crit.add(c);
        }
        return crit;
    }

    private Criterion[] getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        // Company and overtime restrictions are always applied; every other filter applies only
        // when it is set.
        crits.add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()));
        crits.add(Restrictions.eq("hasOverTime", true));

        if (staffNo != null) {
            // Case-insensitive substring match, for example "12" matches staff number "A1234"; the
            // two name filters below work the same way.
            crits.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }

        if (staffChiName != null) {
            crits.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
        }

        if (staffEngName != null) {
            crits.add(Restrictions.ilike("staff.engName", staffEngName, MatchMode.ANYWHERE));
        }

        if (departmentId != null) {
            crits.add(Restrictions.eq("staff.department.id", departmentId));
        }

        if (beginDate != null) {
            crits.add(Restrictions.ge("date", beginDate));
        }

        if (endDate != null) {
            crits.add(Restrictions.le("date", endDate));
        }

        if (staffStatus != null) {
            // The combined status value is split into an OR of the two real staff statuses.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crits.add(Restrictions.or(
                        Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
            }
            else {
                crits.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }

        if (methodOfOT != null) {
            crits.add(Restrictions.eq("methodOfOT", methodOfOT));
        }

        if (valid != null) {
            crits.add(Restrictions.eq("valid", valid));
        }

        if (confirmedOT != null) {
            crits.add(Restrictions.eq("confirmedOT", confirmedOT));
        }

        // Scopes results to the departments from getDepIds and can narrow further alongside a
        // chosen departmentId.
        if (!getDepIds().isEmpty()) {
            crits.add(Restrictions.in("staff.department.id", getDepIds()));
        }

        if (!getSupervisorIds().isEmpty()) {
            // Excludes the staff ids returned by getSupervisorIds from the listing.
            crits.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }

        return crits.toArray(new Criterion[0]);
    }

    private Map<String, String> getSortColumnMapping() {
        // Maps the grid's staff column ids to the aliased staff properties so sorting on them
        // works; other columns sort by their own property names.
        Map<String, String> map = new HashMap<String, String>();
        map.put("staffNo", "staff.staffNo");
        map.put("staffChiName", "staff.chiName");
        map.put("staffEngName", "staff.engName");
        return map;
    }

    // view
    public String getDateCss() {
        // Chooses the CSS class for the date cell based on whether the row's date falls on a
        // weekend.
        return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
    }

    public boolean canShow() {
        if (getRowCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Suggestions use the same company, department and supervisor scope as the listing, so they
     * match what the grid can show.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo",
                getCurrentShowCompanyId(), partial,
                getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName",
                getCurrentShowCompanyId(), partial,
                getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffEngName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("engName",
                getCurrentShowCompanyId(), partial,
                getDepIds(), getSupervisorIds());
    }

    public boolean canShowSelected() {
        // The row checkbox is offered only for overtime that is not yet confirmed.
        return YesOrNo.NO.equals(row.getConfirmedOT());
    }
}
