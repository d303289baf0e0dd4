/*
 * A Tapestry admin page that shows one staff member's leave and lets the user create, update,
 * cancel, approve, reject or delete it. The page context carries the staff id and then the leave
 * id: onActivate reads them and onPassivate writes them back, while @Persist keeps row, typeId and
 * hireDate in the session between requests. beginRender loads the staff and the leave within the
 * user's company, department and supervisor scope. Form submits run onPrepareForSubmit, then the
 * pressed button's selected handler, then validation and onSuccess. Approve and cancellation both
 * recalculate attendance over the leave's dates and the annual policy for its begin year.
 */
package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;
import java.util.Date;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.api.JsApi;
import mo.com.widebox.jchr.services.AnnualPolicyService;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Session;

public class LeaveDetails extends AdminPage {
    @Component
    private Form detailsForm;

    @Inject
    private LeaveService leaveService;

    @Inject
    private StaffService staffService;

    @Inject
    private AnnualPolicyService annualPolicyService;

    @Inject
    private AttendanceService attendanceService;

    @Inject
    private CompanyService companyService;

    @Inject
    private AppService appService;

    @Inject
    private SalaryService salaryService;

    @Inject
    private Request request;

    @Inject
    private AlertManager alertManager;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;

    @Inject
    private WebSupport webSupport;

    @Inject
    private Session session;

    @Persist
    @Property
    private Long id;

    @Persist
    @Property
    private Long staffId;

    @Persist
    @Property
    private Long typeId;

    @Persist
    @Property
    private Leave row;

    @Property
    private Staff staff;

    @Persist
    @Property
    private String hireDate;

    /**
     * Not persisted, so it is false on each request until the Cancellation button's selected
     * handler sets it; validation and onSuccess branch on it.
     */
    @Property
    private boolean cancellation;

    /**
     * Reloads row and staff from the persisted ids before the submitted field values are bound, so
     * the values land on a freshly loaded leave.
     */
    public void onPrepareForSubmit() {
        row = leaveService.findLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    }

    public void onSelectedFromSubmit() {
        cancellation = false;
    }

    public void onSelectedFromCancellation() {
        cancellation = true;
    }

    /**
     * Cancellation needs only a description; the return skips all the checks that apply to saving.
     */
    public void onValidateFromDetailsForm() {
        if (cancellation) {
            if (StringHelper.isBlank(row.getDescription())) {
                detailsForm.recordError(getMessages().format("required", getMessages().get("description-label")));
            }
            return;
        }

        staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        Date beginDate = row.getBeginDate();
        // Only a new leave is tied to the context staff here; an existing leave keeps the staff it
        // was saved with.
        if (id == null && beginDate != null) {
            row.setStaffId(staffId);
        }
        StaffCategory category = staff.getCategory();
        // Rejects a leave type that is not open to the staff member's category, and names that
        // category in the message.
        if (!leaveService.leaveTypeIsAvailable(getCurrentShowCompanyId(), row.getTypeId(), category)) {
            detailsForm.recordError(getMessages().format("can-not-apply", getMessages().get("StaffCategory." + category)));
        }

        // The date checks run only when both dates are filled in.
        if (beginDate != null && row.getEndDate() != null) {
            if (beginDate.after(row.getEndDate())) {
                detailsForm.recordError(getMessages().get("date-warning"));
            }

            // The row's own id is passed along with the range and staff; any non-blank result is
            // shown in the leave-repeated message.
            String dateStr = leaveService.isRepeatedLeave(row.getId(), null, row.getBeginDate(), row.getEndDate(), staffId);
            if (StringHelper.isNotBlank(dateStr)) {
                detailsForm.recordError(getMessages().format("leave-repeated", dateStr));
            }
        }

        // Blocks saving when the salary for the leave's calculation year and month is already
        // confirmed for the company; the message is built from those two numbers.
        Integer calculateYear = row.getCalculateYear(), calculateMonth = row.getCalculateMonth();
        if (calculateYear != null && calculateMonth != null) {
            if (salaryService.isConfirmedSalary(calculateYear, calculateMonth, getCurrentShowCompanyId())) {
                detailsForm.recordError(calculateYear + "年" + calculateMonth + "月的薪酬已完成。");
            }
        }
    }

    /**
     * Cancellation runs first; saving then depends only on canEdit, not on which button was
     * pressed.
     */
    public void onSuccess() {

        if (cancellation) {
            doCancellation();
        }

        if (canEdit()) {
            doSave();
        }
    }

    /**
     * Marks the leave as cancelled, saves it, then recalculates attendance over its date range and
     * the annual policy for the year of its begin date.
     */
    @CommitAfter
    private void doCancellation() {
        row.setStatus(DataStatus.CANCELLATION);
        leaveService.saveOrUpdateLeave(row);
        attendanceService.calculateAttendance(staffId, row.getBeginDate(), row.getEndDate());
        annualPolicyService.calculateAnnualPolicy(staffId, CalendarHelper.getYear(row.getBeginDate()));
        alertManager.info(getMessages().get("cancellation-success"));
        logPage("Cancellation Leave", row);
        id = row.getId();
    }

    @CommitAfter
    private void doSave() {
        // The service computes the day count from the row's dates for this staff member and
        // company, and the count is stored on the row before it is saved.
        BigDecimal days = leaveService.countDaysOfLeave(row, staffId, getCurrentShowCompanyId());
        row.setDays(days);
        leaveService.saveOrUpdateLeave(row);
        // The message and log text are chosen while id still holds its old value, so a null id
        // means a new leave was created.
        alertManager.info(getMessages().get(id == null ? "save-success" : "update-success"));
        logPage(id == null ? "Created Leave" : "Updated Leave", row);
        // Keeps the saved id so onPassivate links back to this leave.
        id = row.getId();
    }


    public String getDetailsLabel() {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }

    /**
     * Both ids are cleared first so that a shorter context drops old values; for example, a
     * context of just 5 gives staffId 5 and a null id, which opens the form for a new leave.
     */
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        staffId = null;
        id = null;
        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        return null;
    }

    /**
     * The order matches what onActivate reads: staff id first, then leave id.
     */
    public Long[] onPassivate() {
        return new Long[]{staffId, id};
    }

    /**
     * The parameter id hides the field; canDelete allows deletion only for a leave that is still
     * submitted. A leave that is not found returns to the list, and a failed delete stays on this
     * page with an alert.
     */
    @CommitAfter
    public Object onActionFromDelete(Long id) {
        if (canDelete()) {
            Leave leave = leaveService.findLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            if (leave.getId() == null) {
                return LeaveData.class;
            }
            boolean isSuccess = leaveService.deleteLeave(leave);
            if (!isSuccess) {
                alertManager.info(getMessages().get("delete-failure"));
                return this;
            }
            logPage("Deleted Leave", leave);
        }
        return LeaveData.class;
    }

    @CommitAfter
    public void onActionFromReject(Long id) {
        // Loads row and staff so that canEdit and isSubmitted judge the leave currently stored.
        onPrepareForSubmit();
        if (canEdit()) {
            Leave leave = leaveService.findLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            leaveService.setStatus(id, DataStatus.REJECTED, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            alertManager.info(getMessages().get("reject-success"));
            logPage("Rejected Leave", leave);
        }
    }

    @CommitAfter
    public void onActionFromApprove(Long id) {
        onPrepareForSubmit();
        if (canEdit()) {
            // The status is set first and the leave is then reloaded, so the recalculation uses
            // the stored dates; the page's staffId picks the staff to recalculate.
            leaveService.setStatus(id, DataStatus.APPROVED, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());

            Leave leave = leaveService.findLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());

            attendanceService.calculateAttendance(staffId, leave.getBeginDate(), leave.getEndDate());
            annualPolicyService.calculateAnnualPolicy(staffId, CalendarHelper.getYear(leave.getBeginDate()));

            alertManager.info(getMessages().get("approve-success"));
            logPage("Approved Leave", leave);
        }
    }

    /**
     * Users without leave read rights go Home, and a staff member outside the user's scope (one
     * with a null id) sends the user back to the leave list.
     */
    public void beginRender() {
        super.beginRender();
        if (!canReadLeave()) {
            throw new RedirectException(Home.class);
        }
        staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        staffId = staff.getId();
        if (staffId == null) {
            throw new RedirectException(LeaveData.class);
        }
        row = leaveService.findLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        id = row.getId();
        // A new leave defaults its end half-day to PM and its status to submitted; an existing
        // leave's own staff id replaces the one from the context.
        if (id == null) {
            row.setEndAmOrPM(AmOrPm.PM);
            row.setStatus(DataStatus.SUBMITTED);
        } else {
            staffId = row.getStaffId();
        }
        // An existing leave shows its own type; a new one keeps the type already in the session,
        // or else takes the company's default first leave type.
        typeId = id != null ? row.getTypeId() : (typeId == null ? appService.getDefaultFirstLeaveTypeId(getCurrentShowCompanyId()) : typeId);
        hireDate = staff.getHireDateText();
    }

    /**
     * Hands the locale, the date-change API address, the staff, the leave type and the bounds of
     * the begin date's month to the leaveDetails script.
     */
    public void afterRender() {
        String[] dateArray = getDateArray();
        javaScriptSupport.require("leaveDetails").with(
                isChineseLocale(),
                getDateChangeApiUrl(),
                staffId,
                typeId,
                dateArray[0],
                dateArray[1]
        );
    }


    /**
     * Gives empty strings when there is no begin date; otherwise it gives day 1 of that month and
     * day 0 of the next month, which the code uses as the month's end.
     */
    private String[] getDateArray() {
        Date beginDate = row.getBeginDate();
        if (beginDate == null) {
            return new String[]{"", ""};
        }
        Integer year = CalendarHelper.getYear(beginDate);
        Integer month = CalendarHelper.getMonth(beginDate);
        Date begin = CalendarHelper.createDate(year, month, 1);
        Date end = CalendarHelper.createDate(year, month + 1, 0);
        return new String[]{StringHelper.format(begin), StringHelper.format(end)};
    }

    public String getDateChangeApiUrl() {
        return webSupport.createPageRenderLinkUrl(JsApi.class) + "/dateChange";
    }


    public String getStatusText() {
        return getMessages().get("DataStatus." + row.getStatus());
    }

    /**
     * True only for a saved leave still in submitted status that the user may edit, when the leave
     * belongs to someone else or its staff member allows self approval.
     */
    public boolean isSubmitted() {
        if (id != null &&
                DataStatus.SUBMITTED.equals(row.getStatus()) &&
                canEditLeave() &&
                (
                        !getCurrentUserId().equals(row.getStaffId()) ||
                                YesOrNo.YES.equals(staff.getSelfLeaveApproval())
                )
                ) {
            return true;
        }
        return false;
    }

    /**
     * A new leave needs only the leave edit right; a saved leave must also pass isSubmitted.
     */
    public boolean canEdit() {
        if (
                (id != null && !isSubmitted())
                        ||
                        !canEditLeave()
                ) {
            return false;
        }
        return true;
    }

    public boolean canDelete() {
        if (
                id != null &&
                        DataStatus.SUBMITTED.equals(row.getStatus()) &&
                        canDeleteLeave()
                ) {
            return true;
        }
        return false;
    }

    /**
     * Offers a revision only for a saved leave that is past the submitted stage, whose payroll
     * period has ended and which already has a monthly salary for its calculation month.
     */
    public boolean isShowRevision() {
        if (
                id != null &&
                        !DataStatus.SUBMITTED.equals(row.getStatus()) &&
                        todayAfterEndDate() &&
                        salaryService.hasMonthlySalary(staffId, row.getCalculateYear(), row.getCalculateMonth())
                ) {
            return true;
        }
        return false;
    }

    /**
     * The period end comes from the calculation year and month together with the company's cutoff
     * day; without both numbers the result is false.
     */
    private boolean todayAfterEndDate() {
        Integer calculateYear = row.getCalculateYear();
        Integer calculateMonth = row.getCalculateMonth();
        if (calculateYear != null && calculateMonth != null) {
            Company company = companyService.findCompany(getCurrentShowCompanyId());
            Integer cutoffDate = company.getCutoffDate();
            Date endDate = appService.lastDayOfMonthByCutoffDate(calculateYear, calculateMonth, cutoffDate);
            Date today = CalendarHelper.today();
            return today.after(endDate);
        }
        return false;
    }

    /**
     * Only an approved leave with no revision and no monthly salary yet for its calculation month
     * can be cancelled.
     */
    public boolean canCancellation() {
        if (
                id != null &&
                        DataStatus.APPROVED.equals(row.getStatus()) &&
                        !leaveService.hasLeaveRevision(id) &&
                        !salaryService.hasMonthlySalary(staffId, row.getCalculateYear(), row.getCalculateMonth())
                )
            return true;
        return false;
    }

    public boolean isShow() {
        return true;
    }

    /**
     * Shows the leave type's label in the current language.
     */
    public String getTypeText() {
        return row.getType().getLabel(getLanguageType());
    }
}
