/*
 * Page for adding, viewing, updating, cancelling, approving, rejecting and deleting one hour-leave
 * record of one staff member. The activation context carries staffId and id, which onPassivate
 * writes back, and beginRender loads the staff and leave within the current company, department
 * and supervisor scope before init turns the roster of the leave's date into minute offsets for
 * the hourLeaveDetails script started in afterRender. On submit, onPrepareForSubmit reloads the
 * row, a button handler sets submitType, validation runs, and onSuccess either refreshes dateZone,
 * cancels or saves. calculateYear and calculateMonth, derived from the company cutoff date, decide
 * whether cancellation or revision is offered.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.SubmitType;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.TimeHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.RosterService;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;
import org.apache.tapestry5.services.ajax.JavaScriptCallback;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

@Import(stylesheet = "jquery-ui-1.8.13.custom.css")
public class HourLeaveDetails extends AdminPage {
    /**
     * Default minute values used for every offset and range until a roster for the leave date
     * supplies real ones.
     */
    public static final Integer MIN_NUM = 0;
    public static final Integer MAX_NUM = 2820;
    @Component
    private Form detailsForm;

    @InjectComponent
    private Zone dateZone;

    @Inject
    private Request request;

    @Inject
    private LeaveService leaveService;

    @Inject
    private StaffService staffService;

    @Inject
    private RosterService rosterService;

    @Inject
    private AttendanceService attendanceService;

    @Inject
    private SalaryService salaryService;

    @Inject
    private CompanyService companyService;

    @Inject
    private AppService appService;


    @Inject
    private AlertManager alertManager;

    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    /**
     * Both ids are persisted and also carried in the page context; onActivate overwrites them on
     * each activation.
     */
    @Persist
    @Property
    private Long staffId;

    @Persist
    @Property
    private Long id;

    /**
     * Reloaded by beginRender and onPrepareForSubmit, so the persisted copy never outlives the
     * next render or submission.
     */
    @Persist
    @Property
    private HourLeave row;

    @Property
    private Staff staff;

    @Property
    private Roster roster;


    /**
     * Time strings handed to saveOrUpdateHourLeave; initDate resets them to "00:00", and
     * persisting them keeps form values available in onSuccess.
     */
    @Persist
    @Property
    private String beginDate;

    @Persist
    @Property
    private String endDate;

    @Persist
    @Property
    private String beginDate2;

    @Persist
    @Property
    private String endDate2;

    /**
     * Minute offsets from the reference date built in calculate: minNum/maxNum bound the first
     * part, minNum2/maxNum2 the second, and the begin/end values are the current selection.
     */
    @Property
    private Integer minNum;

    @Property
    private Integer maxNum;

    @Property
    private Integer minNum2;

    @Property
    private Integer maxNum2;

    @Property
    private Integer beginNum;

    @Property
    private Integer endNum;

    @Property
    private Integer beginNum2;

    @Property
    private Integer endNum2;

    /**
     * True when the roster type has no second duty begin time, so only the first part's times
     * apply.
     */
    @Persist
    @Property
    private boolean isOnlyOnePart;

    /**
     * Copied from the row at the end of beginRender; isSubmitted and canDelete read this copy, not
     * the row.
     */
    @Persist
    @Property
    private DataStatus status;

    @Property
    private SubmitType submitType;


    /**
     * Salary year and month that the leave date belongs to under the company cutoff; they stay
     * null when the row has no date.
     */
    @Property
    private Integer calculateYear;

    @Property
    private Integer calculateMonth;


    /**
     * The shown code treats the lookup result as never null, with a null id for a new or
     * unreachable leave, so the form always binds into an object.
     */
    public void onPrepareForSubmit() {
        row = leaveService.findHourLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    }

    public void onSelectedFromSubmit() {
        submitType = SubmitType.SUBMIT;
    }

    public void onSelectedFromCancellation() {
        submitType = SubmitType.CANCELLATION;
    }

    public void onSelectedFromUpdate() {
        submitType = SubmitType.UPDATE;
    }

    /**
     * Cancellation only requires a description; a normal submit requires a roster on the leave
     * date for this staff member.
     */
    public void onValidateFromDetailsForm() {
        if (SubmitType.UPDATE.equals(submitType)) return; //点击刷新按钮，表单数据不验证
        if (SubmitType.CANCELLATION.equals(submitType)) {
            if (StringHelper.isBlank(row.getDescription())) {
                detailsForm.recordError(getMessages().format("required", getMessages().get("description-label")));
                return;
            }
            return;
        }

        roster = rosterService.findRoster(row.getDate(), staffId, getCurrentShowCompanyId());
        // A roster with a null id means none exists for that date, and the error stops onSuccess
        // from running.
        if (roster.getId() == null) {
            detailsForm.recordError(getMessages().get("roster-error"));
        }
    }

    public void onSuccess() {
        // A non-XHR UPDATE matches neither of the first two branches and so is saved like a submit
        // when canEdit allows it.
        if (SubmitType.UPDATE.equals(submitType) && request.isXHR()) {
            ajaxResponseRenderer.addRender(dateZone).addCallback(new JavaScriptCallback() {
                public void run(JavaScriptSupport javaScriptSupport) {
                    // Passing true clears the row's chosen times, so after the date changes the
                    // client gets fresh ranges with zero selections.
                    init(true);
                    javaScriptSupport.require("hourLeaveDetails")
                            .invoke("privateFunc")
                            .with(beginNum, endNum, beginNum2, endNum2, minNum, maxNum, minNum2, maxNum2, isOnlyOnePart);
                }
            });
        } else if (SubmitType.CANCELLATION.equals(submitType)) {
            doCancellation();
        } else {
            if (canEdit()) {
                doSave();
            }
        }


    }

    /**
     * Sets the status, saves with the current time strings, then recalculates attendance for that
     * single day so the cancelled leave no longer counts.
     */
    @CommitAfter
    private void doCancellation() {
        row.setStatus(DataStatus.CANCELLATION);
        leaveService.saveOrUpdateHourLeave(row, beginDate, endDate, beginDate2, endDate2);
        attendanceService.calculateAttendance(staffId, row.getDate(), row.getDate());
        alertManager.info(getMessages().get("cancellation-success"));
        logPage("Cancellation Hour Leave", row);
        id = row.getId();
    }

    @CommitAfter
    private void doSave() {
        // staffId is set only on new rows; existing rows keep their owner.
        boolean isNew = id == null;
        if (isNew) {
            row.setStaffId(staffId);
        }
        row.setOnlyOnePart(isOnlyOnePart);
        leaveService.saveOrUpdateHourLeave(row, beginDate, endDate, beginDate2, endDate2);
        logPage(isNew ? "Created Hour Leave" : "Updated Hour Leave", row);
        id = row.getId();
        alertManager.info(getMessages().get(isNew ? "save-success" : "update-success"));
    }

    public String getDetailsLabel() {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }

    /**
     * Both ids are cleared first, so a missing value means null: a context of just 5 gives staffId
     * 5 and id null, which renders the add form.
     */
    @Override
    public Object onActivate(EventContext ec) {
        super.onActivate(ec);
        staffId = null;
        id = null;
        if (ec.getCount() > 0)
            staffId = ec.get(Long.class, 0);
        if (ec.getCount() > 1)
            id = ec.get(Long.class, 1);
        return null;
    }

    public Long[] onPassivate() {
        return new Long[]{staffId, id};
    }

    /**
     * The lookup is scoped, so a leave outside the user's company, departments or supervised staff
     * has a null id and is not deleted; the page returns to LeaveData whether or not anything was
     * removed.
     */
    @CommitAfter
    public Object onActionFromDelete(Long id) {
        if (canDelete()) {
            row = leaveService.findHourLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            if (row.getId() != null) {
                leaveService.deleteHourLeave(row.getId(), getCurrentShowCompanyId());
                logPage("Deleted Hour Leave", row);
            }
        }
        return LeaveData.class;
    }

    /**
     * Unlike approve, rejecting does not recalculate attendance.
     */
    @CommitAfter
    public void onActionFromReject(Long id) {
        if (canEdit()) {
            row = leaveService.findHourLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            leaveService.setHourLeaveStatus(row, DataStatus.REJECTED);
            alertManager.info(getMessages().get("reject-success"));
            logPage("Rejected Hour Leave", row);
        }
    }

    @CommitAfter
    public void onActionFromApprove(Long id) {
        if (canEdit()) {
            row = leaveService.findHourLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            leaveService.setHourLeaveStatus(row, DataStatus.APPROVED);
            // Attendance is recalculated only for the leave's own date.
            attendanceService.calculateAttendance(staffId, row.getDate(), row.getDate());
            alertManager.info(getMessages().get("approve-success"));
            logPage("Approved Hour Leave", row);
        }
    }


    @Override
    public void beginRender() {
        super.beginRender();
        // Access is checked before any lookup, and each failed check ends rendering with a
        // redirect.
        if (!canReadLeave()) {
            throw new RedirectException(Home.class);
        }
        staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        // staffId is replaced by the id actually found, so an unreachable staff member yields null
        // and a redirect to LeaveData.
        staffId = staff.getId();
        if (staffId == null) {
            throw new RedirectException(LeaveData.class);
        }

        row = leaveService.findHourLeave(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        id = row.getId();
        if (id == null) {
            // A new leave starts as SUBMITTED with one part; calculate may then switch
            // isOnlyOnePart from the roster.
            row.setStatus(DataStatus.SUBMITTED);
            isOnlyOnePart = false;
        } else {
            isOnlyOnePart = row.getOnlyOnePart();
        }
        init(false);
        status = row.getStatus();
    }

    @Override
    public void afterRender() {
        javaScriptSupport.require("hourLeaveDetails")
                .invoke("privateFunc")
                .with(beginNum, endNum, beginNum2, endNum2, minNum, maxNum, minNum2, maxNum2, isOnlyOnePart);
    }


    /**
     * Without a date or roster the defaults set by initDate stay, giving the client a range of
     * MIN_NUM to MAX_NUM.
     */
    private void init(boolean isUpdate) {
        initDate(isUpdate);
        roster = rosterService.findRoster(row.getDate(), staffId, getCurrentShowCompanyId());
        if (roster.getId() != null) {
            calculate();
        }
    }

    private void initDate(boolean isUpdate) {
        if (isUpdate) {
            row.setBeginDate(null);
            row.setEndDate(null);
            row.setBeginDate2(null);
            row.setEndDate2(null);
        }
        beginDate = "00:00";
        endDate = "00:00";
        beginDate2 = "00:00";
        endDate2 = "00:00";
        beginNum = MIN_NUM;
        endNum = MIN_NUM;
        beginNum2 = MIN_NUM;
        endNum2 = MIN_NUM;
        minNum = MIN_NUM;
        maxNum = MAX_NUM;
        minNum2 = MIN_NUM;
        maxNum2 = MAX_NUM;
        Date date = row.getDate();
        // With no date yet, calculateYear and calculateMonth stay null, which makes
        // todayAfterEndDate false.
        if (date == null) return;


        calculateYear = CalendarHelper.getYear(date);
        calculateMonth = CalendarHelper.getMonth(date) + 1;
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        Date lastDay = appService.lastDayOfMonthByCutoffDate(calculateYear, calculateMonth, cutoffDate);
        // A date past the cutoff's last day belongs to the next salary month; for example month 12
        // with a later date becomes month 1 of the next year.
        if (date.after(lastDay)) {
            calculateMonth = calculateMonth + 1;
            if (calculateMonth > 12) {
                calculateMonth = 1;
                calculateYear = calculateYear + 1;
            }
        }
    }

    /**
     * Reads the roster set by init or validation, so it must only run after roster has been
     * assigned with a non-null id.
     */
    public void calculate() {
        RosterType rosterType = roster.getType();
        // An approved or cancelled leave keeps its stored one-part flag even if the roster type
        // has changed.
        if (row.getId() == null || DataStatus.SUBMITTED.equals(row.getStatus())) {
            //更改日期的时时候或者添加的时候才进行对其是否只有一次，两次的判断
            //如果还没有提交，才进行两次的判断
            isOnlyOnePart = rosterType.getDutyTimeBegin2() == null;
        }
        Date date = CalendarHelper.getExactDate(row.getDate());

        // If the reference date is midnight of the leave day and beginDate is 09:30 that day, the
        // two-argument form yields 570.
        beginNum = minusMinutes(row.getBeginDate(), date);
        endNum = minusMinutes(row.getEndDate(), date);

        // The first duty begin is always taken as on the leave day itself, with no next-day
        // offset.
        minNum = minusMinutes(rosterType.getDutyTimeBegin1(), date, false);


        if (isOnlyOnePart) {
            // With one part the first range runs to the roster end time, shifted a day when the
            // end falls on the next date.
            maxNum = minusMinutes(rosterType.getEndTime(), date, rosterType.isNextDateOfEndTime());
        } else {
            beginNum2 = minusMinutes(row.getBeginDate2(), date);
            endNum2 = minusMinutes(row.getEndDate2(), date);
            maxNum = minusMinutes(rosterType.getDutyTimeEnd1(), date, rosterType.getEndNextDate());
            minNum2 = minusMinutes(rosterType.getDutyTimeBegin2(), date, rosterType.getStartNextDate2());
            maxNum2 = minusMinutes(rosterType.getDutyTimeEnd2(), date, rosterType.getEndNextDate2());
        }
    }

    /**
     * The millisecond difference is divided by 60000 and truncated toward zero; a missing time or
     * date gives 0.
     */
    private int minusMinutes(Date time, Date date) {
        if (time == null || date == null) return 0;

        return (int) ((time.getTime() - date.getTime()) / 60000);
    }

    /**
     * The next-day flag adds ApplicationConstants.MINUTES_OF_DAY, so a duty time past midnight
     * ends up after the day's earlier times.
     */
    private int minusMinutes(Date time, Date date, boolean isNextDate) {
        if (time == null || date == null) return 0;

        return TimeHelper.minusMinutes(time, date) +
                (isNextDate ? ApplicationConstants.MINUTES_OF_DAY : 0);
    }


    public String getStatusText() {
        // A new row is shown as SUBMITTED, matching the status beginRender gives it.
        return getMessages().get("DataStatus." + (row.getId() == null ? DataStatus.SUBMITTED : row.getStatus()));
    }

    public boolean isSubmitted() {
        if (id != null && DataStatus.SUBMITTED.equals(status) && canEditLeave()) {
            return true;
        }

        return false;
    }

    /**
     * Cancellation needs an approved leave with no revision and no monthly salary yet for its
     * computed salary month.
     */
    public boolean canCancellation() {
        if (id != null && DataStatus.APPROVED.equals(row.getStatus())
                && !leaveService.hasHourLeaveRevision(id)
                && !salaryService.hasMonthlySalary(staffId, calculateYear, calculateMonth)) {
            return true;
        }
        return false;
    }

    /**
     * Revision is offered once the leave has left SUBMITTED, its salary month has ended and its
     * monthly salary exists.
     */
    public boolean isShowRevision() {
        if (id != null && !DataStatus.SUBMITTED.equals(row.getStatus()) && todayAfterEndDate() &&
                salaryService.hasMonthlySalary(staffId, calculateYear, calculateMonth)) {
            return true;
        }
        return false;
    }


    private boolean todayAfterEndDate() {
        if (calculateYear == null || calculateMonth == null) return false;

        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        Date lastDay = appService.lastDayOfMonthByCutoffDate(calculateYear, calculateMonth, cutoffDate);
        Date today = CalendarHelper.today();

        return today.after(lastDay);
    }

    public String getPrompt() {
        return leaveService.findPrompt(row.getDate(), staffId, getCurrentShowCompanyId());
    }

    public boolean canEdit() {
        // A new leave, or one still submitted, can be edited by anyone with edit rights; approved,
        // rejected or cancelled ones cannot.
        if ((id == null || isSubmitted()) && canEditLeave()) {
            return true;
        }
        return false;
    }

    public boolean canDelete() {
        // Approved leaves cannot be deleted; any other status can, given delete rights.
        if (id != null && !DataStatus.APPROVED.equals(status) &&
                canDeleteLeave()) {
            return true;
        }
        return false;
    }
}
