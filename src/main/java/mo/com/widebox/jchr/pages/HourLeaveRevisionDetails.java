/*
 * Tapestry admin page for creating, viewing, updating or deleting one revision of an hour leave
 * for one staff member. The activation context supplies the staff id, the hour-leave id and the
 * revision id, and these are persisted between requests. beginRender loads all three records
 * within the current company, department and supervisor scope, then init computes minute offsets
 * from the roster, and afterRender passes those offsets to the "hourLeaveDetails" JavaScript
 * module. On submit, onPrepareForSubmit reloads the row and the clicked button sets submitType.
 * Validation then needs a roster for the row's date, except for UPDATE. For UPDATE, onSuccess
 * re-renders the zone with recomputed offsets; for SUBMIT it saves and returns to
 * HourLeaveDetails.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.HourLeaveRevision;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.SubmitType;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.TimeHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.RevisionService;
import mo.com.widebox.jchr.services.RosterService;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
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
public class HourLeaveRevisionDetails extends AdminPage {
    /**
     * Default lower and upper bounds, in minutes, that initDate applies to every range before a
     * roster narrows them in calculate.
     */
    public final static Integer MIN_NUM = 0;
    public final static Integer MAX_NUM = 2820;

    @Component
    private Form detailsForm;
    @InjectComponent
    private Zone zone;

    @Inject
    private Request request;
    @Inject
    private LeaveService leaveService;
    @Inject
    private RevisionService revisionService;
    @Inject
    private StaffService staffService;
    @Inject
    private RosterService rosterService;
    @Inject
    private SalaryService salaryService;
    @Inject
    private CompanyService companyService;
    @Inject
    private AppService appService;
    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private WebSupport webSupport;

    /**
     * Ids from the activation context, persisted so the form submission still knows which staff,
     * hour leave and revision it belongs to.
     */
    @Persist
    @Property
    private Long staffId;
    @Persist
    @Property
    private Long hourLeaveId;
    @Persist
    @Property
    private Long id;

    /**
     * Kept across requests, but onPrepareForSubmit and beginRender reload it from id each time.
     */
    @Persist
    @Property
    private HourLeaveRevision row;
    @Persist
    @Property
    private boolean operation;

    @Property
    private HourLeave hourLeave;
    @Property
    private Staff staff;
    @Property
    private Roster roster;

    /**
     * Time texts for the first and second period that go to saveOrUpdateHourLeaveRevision.
     * initDate resets each one to "00:00".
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
     * Allowed ranges for the two periods, in minutes from the start of the row's date. They come
     * from the roster type when one exists.
     */
    @Property
    private Integer minNum;
    @Property
    private Integer maxNum;
    @Property
    private Integer minNum2;
    @Property
    private Integer maxNum2;

    /**
     * Current begin and end positions of the two periods, in minutes from the start of the row's
     * date, taken from the row's stored times.
     */
    @Property
    private Integer beginNum;
    @Property
    private Integer endNum;
    @Property
    private Integer beginNum2;
    @Property
    private Integer endNum2;

    /**
     * True when the roster type ignores the second duty part, so only the first period is used.
     */
    @Persist
    @Property
    private boolean isOnlyOnePart;
    @Persist
    @Property
    private DataStatus status;
    @Property
    private SubmitType submitType;

    /**
     * Year and month that the row's date falls into under the company's cutoff date, set by
     * initDate.
     */
    @Property
    private Integer calculateYear;
    @Property
    private Integer calculateMonth;

    public void onPrepareForSubmit() {
        // The row is reloaded before binding so the submitted values are applied to the stored
        // revision, or to a new one when id is null.
        row = revisionService.findHourLeaveRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    }

    public void onSelectedFromSubmit() {
        submitType = SubmitType.SUBMIT;
    }

    public void onSelectedFromUpdate() {
        submitType = SubmitType.UPDATE;
    }

    public void onValidateFromDetailsForm() {
        // UPDATE only refreshes the displayed ranges, so it does not need a roster.
        if (SubmitType.UPDATE.equals(submitType)) {
            return;
        }
        // A roster with a null id means there is none for that date. The recorded error stops
        // onSuccess from running, so nothing is saved.
        roster = rosterService.findRoster(row.getDate(), staffId, getCurrentShowCompanyId());
        if (roster.getId() == null) {
            detailsForm.recordError(getMessages().get("roster-error"));
        }
    }

    public Object onSuccess() {
        // For an Ajax UPDATE, the callback runs init(true), which clears the row's times and
        // recomputes the ranges for the new date, then sends the fresh values to the script. A
        // non-Ajax UPDATE just re-renders through the null return below.
        if (SubmitType.UPDATE.equals(submitType) && request.isXHR()) {
            ajaxResponseRenderer.addRender(zone)
                    .addCallback(new JavaScriptCallback() {
                        @Override
                        public void run(JavaScriptSupport javaScriptSupport) {
                            init(true);
                            javaScriptSupport.require("hourLeaveDetails").invoke("privateFunc")
                                    .with(beginNum, endNum, beginNum2, endNum2,
                                            minNum, maxNum, minNum2, maxNum2, isOnlyOnePart
                                    );
                        }
                    });
        }

        if (SubmitType.SUBMIT.equals(submitType)) {
            // Without edit rights, or when the revision is locked, SUBMIT still redirects but
            // saves nothing.
            if (canEdit() && !isLock()) {
                doSave();
            }
        }
        // A null result keeps the current page for UPDATE.
        return SubmitType.UPDATE.equals(submitType) ? null :
                webSupport.createPageRenderLink(HourLeaveDetails.class, staffId, hourLeaveId);
    }

    @CommitAfter
    private void doSave() {
        // Only a new revision gets its owner ids and creation date. An existing one keeps them.
        if (row.getId() == null) {
            row.setHourLeaveId(hourLeaveId);
            row.setStaffId(staffId);
            row.setCreateDate(new Date());
        }
        row.setOnlyOnePart(isOnlyOnePart);
        revisionService.saveOrUpdateHourLeaveRevision(row, beginDate, endDate, beginDate2, endDate2);
        // The label depends on the activation id, not row.getId(), so a revision saved for the
        // first time is logged as created.
        logPage(id == null ? "Created Hour Leave Revision" : "Updated Hour Leave Revision", row);
    }

    public String getDetailsLabel() {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // The ids are cleared before reading the context, so values persisted from an earlier
        // visit do not survive when the context is shorter. Entries that are absent stay null.
        staffId = null;
        hourLeaveId = null;
        id = null;
        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            hourLeaveId = eventContext.get(Long.class, 1);
        }
        if (eventContext.getCount() > 2) {
            id = eventContext.get(Long.class, 2);
        }
        return null;
    }

    public Object onPassivate() {
        // Same order as onActivate reads them: staff, hour leave, revision.
        return new Object[]{staffId, hourLeaveId, id};
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        // The delete is skipped silently when it is not allowed, and the user is redirected either
        // way. The parameter id shadows the field.
        if (canDelete()) {
            row = revisionService.findHourLeaveRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            revisionService.deleteHourLeaveRevision(row.getId());
            logPage("Deleted Hour Leave Revision", row);
        }
        return webSupport.createPageRenderLink(HourLeaveDetails.class, staffId, hourLeaveId);
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadLeave()) {
            throw new RedirectException(Home.class);
        }
        // Each id is replaced by the id of the record found within the user's scope. A lookup that
        // yields a record without an id leaves the id null, which sends the user to LeaveData.
        staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        staffId = staff.getId();
        hourLeave = leaveService.findHourLeave(hourLeaveId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        hourLeaveId = hourLeave.getId();
        if (staffId == null || hourLeaveId == null) {
            throw new RedirectException(LeaveData.class);
        }

        // When id is null, a revision without an id stands for a new one. It is given a creation
        // date here.
        row = revisionService.findHourLeaveRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        id = row.getId();
        if (id == null) {
            row.setCreateDate(new Date());
        }

        // This is reset before init. calculate sets it again only when a roster exists for the
        // date.
        isOnlyOnePart = false;
        init(false);
    }

    @Override
    public void afterRender() {
        // Runs after every full render, so the client script always receives the values computed
        // in beginRender.
        javaScriptSupport.require("hourLeaveDetails").invoke("privateFunc")
                .with(beginNum, endNum, beginNum2, endNum2,
                        minNum, maxNum, minNum2, maxNum2, isOnlyOnePart
                );
    }

    /**
     * Defaults are applied first, and calculate then narrows them only when a roster exists for
     * the row's date.
     */
    private void init(boolean isUpdate) {
        initDate(isUpdate);

        roster = rosterService.findRoster(row.getDate(), staffId, getCurrentShowCompanyId());
        if (roster.getId() != null) {
            calculate();
        }
    }

    private void initDate(boolean isUpdate) {
        // After the date changes on UPDATE, the old times no longer fit, so they are dropped and
        // all begin and end offsets become 0.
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

        // With no date, the defaults stay and calculateYear and calculateMonth are not set.
        Date date = row.getDate();
        if (date == null) {
            return;
        }
        calculateYear = CalendarHelper.getYear(date);
        // Adding 1 gives the month in the 1–12 range that the cutoff lookup and the rollover below
        // use.
        calculateMonth = CalendarHelper.getMonth(date) + 1;
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        Date lastDay = appService.lastDayOfMonthByCutoffDate(calculateYear, calculateMonth, cutoffDate);
        // dates after the company's cutoff belong to the following month
        if (date.after(lastDay)) {
            // Example: a date in December that falls after that month's cutoff day becomes month
            // 13, which rolls over to January of the next year.
            calculateMonth = calculateMonth + 1;
            if (calculateMonth > 12) {
                calculateMonth = 1;
                calculateYear = calculateYear + 1;
            }
        }
    }

    public void calculate() {
        RosterType rosterType = roster.getType();
        isOnlyOnePart = rosterType.getStartIgnore2();
        // All offsets are measured from this base date. Example: a begin time of 09:30 on the same
        // day gives 570.
        Date date = CalendarHelper.getExactDate(row.getDate());
        beginNum = minusMinutes(row.getBeginDate(), date);
        endNum = minusMinutes(row.getEndDate(), date);
        // The first duty begin is always taken on the same day, because false means no extra day.
        minNum = minusMinutes(rosterType.getDutyTimeBegin1(), date, false);
        if (isOnlyOnePart) {
            // With one part, the upper bound runs to the roster end time.
            // ApplicationConstants.MINUTES_OF_DAY is added when that end falls on the next day.
            // The second range keeps its defaults.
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
     * The millisecond difference is divided by 60000, and integer division truncates. Example: 90
     * minutes later gives 5,400,000 ms, which becomes 90. A null time gives 0.
     */
    private int minusMinutes(Date time, Date date) {
        if (time == null || date == null) {
            return 0;
        }
        return (int) ((time.getTime() - date.getTime()) / (60 * 1000));
    }

    /**
     * The difference comes from TimeHelper, plus one day of minutes when nextDate is set. A null
     * input gives 0 even when nextDate is true.
     */
    private int minusMinutes(Date time, Date date, boolean nextDate) {
        if (time == null || date == null) {
            return 0;
        }
        return TimeHelper.minusMinutes(time, date)
                + (nextDate ? ApplicationConstants.MINUTES_OF_DAY : 0);
    }

    public String getPrompt() {
        return leaveService.findPrompt(row.getDate(), staffId, getCurrentShowCompanyId());
    }

    /**
     * A new revision is never locked. An existing one is locked according to the company and its
     * creation date.
     */
    public boolean isLock() {
        if (id == null) {
            return false;
        }
        return appService.isLockRevision(getCurrentShowCompanyId(), row.getCreateDate());
    }

    public boolean canEdit() {
        return canEditLeave();
    }

    /**
     * Deleting needs an existing revision and the leave-delete permission.
     */
    public boolean canDelete() {
        if (id == null) {
            return false;
        }
        if (!canDeleteLeave()) {
            return false;
        }
        return true;
    }
}
