/*
 * Tapestry page that shows one attendance record to an admin, lists the staff member's punch-card
 * times, and lets an editor correct the entered work times, confirm the record, or switch it
 * between manual and automatic calculation. On render, beginRender loads the row by the persisted
 * id under company, department and supervisor filters, redirects home when the user can't read it
 * or it isn't found, and init looks up an hour leave for that day. getPunchCardTimes fills the
 * persisted punchTimes list and select model that the submit path relies on. On submit,
 * onPrepareForSubmit reloads the row, validation checks the entered times against punchTimes, and
 * onSuccess saves and recalculates.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.enums.AttendanceMethod;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.PunchCardService;

import one.widebox.foggyland.tapestry5.DefaultOptionModel;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class AttendanceDetails extends AdminPage {
    @Inject
    private Block autoBlock;
    @Inject
    private Block manualBlock;
    @Component
    private Form detailsForm;
    @Inject
    private Dao dao;
    @Inject
    private AttendanceService attendanceService;
    @Inject
    private PunchCardService punchCardService;
    @Inject
    private AppService appService;
    @Inject
    private LeaveService leaveService;
    @Inject
    private AlertManager alertManager;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    /**
     * Set from the activation context and returned by onPassivate, so it travels in the page URL
     * as well as the session.
     */
    @Persist
    @Property
    private Long id;
    @Persist
    @Property
    private Attendance row;
    /**
     * Persisted so the validation in the submit request sees the list built by getPunchCardTimes
     * during render; validation removes each matched entry, and getPunchCardTimes rebuilds it from
     * scratch.
     */
    @Persist
    @Property
    private List<String> punchTimes;
    @Persist
    @Property
    private DefaultSelectModel model;
    /**
     * Not persisted: set by whichever submit button fired, before onSuccess reads it.
     */
    @Property
    private boolean isConfirmed;
    @Property
    private String hourLeaveDesc;

    /**
     * Only MANUAL selects the manual block; any other method, including null, gets the auto block.
     */
    public Object getEditBlock() {
        return AttendanceMethod.MANUAL.equals(row.getMethod()) ? manualBlock : autoBlock;
    }

    /**
     * Reloads the row under the same access filters before the posted field values are applied to
     * it.
     */
    public void onPrepareForSubmit() {
        row = attendanceService.findAttendance(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    }

    public void onSelectedFromSubmit() {
        isConfirmed = false;
    }

    public void onSelectedFromConfirmed() {
        isConfirmed = true;
    }

    /**
     * Entered times are gathered in the fixed order start, end, second start, second end, skipping
     * blank ones.
     */
    public void onValidateFromDetailsForm() {
        List<String> attendanceTimes = new ArrayList<String>();

        String workStartTimeShortText = row.getWorkStartTimeShortText();
        String workEndTimeShortText = row.getWorkEndTimeShortText();
        String workStartTime2ShortText = row.getWorkStartTime2ShortText();
        String workEndTime2ShortText = row.getWorkEndTime2ShortText();
        if (!StringHelper.isBlank(workStartTimeShortText))
            attendanceTimes.add(workStartTimeShortText);

        if (!StringHelper.isBlank(workEndTimeShortText))
            attendanceTimes.add(workEndTimeShortText);

        if (!StringHelper.isBlank(workStartTime2ShortText))
            attendanceTimes.add(workStartTime2ShortText);

        if (!StringHelper.isBlank(workEndTime2ShortText))
            attendanceTimes.add(workEndTime2ShortText);

        // each entered time must match a remaining punch time, in punch order
        int i = 0;
        // Because i is never reset, each time must be found at or after the previous match, and
        // removal stops a punch being used twice. With punches [A, B, C], entering A then B finds
        // A at 0 (list becomes [B, C]) and B at 0; entering B then A finds B at 1 (list becomes
        // [A, C]), then searches A from index 1, fails, and records one error.
        for (String time : attendanceTimes) {
            boolean exist = false;
            while (i < punchTimes.size()) {
                if (time.equals(punchTimes.get(i))) {
                    punchTimes.remove(punchTimes.get(i));
                    exist = true;
                    break;
                }
                i++;
            }
            if (!exist) {
                detailsForm.recordError(getMessages().get("time-error"));
                return;
            }
        }
    }


    @CommitAfter
    public void onSuccess() {
        if (isConfirmed)
            row.setConfirmed(YesOrNo.YES);

        dao.saveOrUpdate(row);
        // The eight late and early values are cleared so that afterwards they hold only what
        // calculate sets, or stay null.
        row.setBeLateMinute(null);
        row.setBeLateMinute2(null);
        row.setLeaveEarlyMinute(null);
        row.setLeaveEarlyMinute2(null);

        row.setBeLateMinuteReport(null);
        row.setBeLateMinute2Report(null);
        row.setLeaveEarlyMinuteReport(null);
        row.setLeaveEarlyMinute2Report(null);
        attendanceService.calculate(row);
        // For a new row saveOrUpdate has assigned the id; keeping it here lets onPassivate put it
        // in the redirect URL.
        id = row.getId();
        alertManager.info(getMessages().get("save-success"));
        logPage("Updated Attendance", row);
    }

    public String getDetailsLabel() {
        // A row without an id is labelled as an add.
        return getMessages().get((row.getId() == null ? "add" : "view-or-update"));
    }

    /**
     * id is cleared first so a request with no context never reuses the session value; beginRender
     * then redirects home. Returning null keeps this page.
     */
    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0)
            id = eventContext.get(Long.class, 0);
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    /**
     * The row is reloaded rather than trusting the session copy; when canSubmit fails the handler
     * returns without any alert.
     */
    @CommitAfter
    public void onActionFromSetToManual() {
        row = attendanceService.findAttendance(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        if (!canSubmit())
            return;
        row.setMethod(AttendanceMethod.MANUAL);
        dao.saveOrUpdate(row);
        alertManager.info(getMessages().get("set-to-manual-finished"));
        logPage("Set To Manual", row);
    }

    /**
     * Unlike set-to-manual, this calls no saveOrUpdate here and hands the row to autoCalculate.
     */
    @CommitAfter
    public void onActionFromSetToAuto() {
        row = attendanceService.findAttendance(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        if (!canSubmit())
            return;
        row.setMethod(AttendanceMethod.AUTO);
        attendanceService.autoCalculate(row);
        alertManager.info(getMessages().get("set-to-auto-finished"));
        logPage("Set To Auto", row);
    }

    /**
     * Both this and isManual are false when the record can't be edited.
     */
    public boolean isNotManual() {
        if (canSubmit() && !isManual())
            return true;
        return false;
    }

    public boolean isManual() {
        if (canSubmit() && AttendanceMethod.MANUAL.equals(row.getMethod()))
            return true;
        return false;
    }

    /**
     * The read permission is checked before any lookup; a null id on the found row means no record
     * matched the id within the user's access filters.
     */
    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadAttendance())
            throw new RedirectException(Home.class);

        row = attendanceService.findAttendance(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        id = row.getId();
        if (id == null)
            throw new RedirectException(Home.class);
        init();
    }

    /**
     * Only the first hour leave returned for that staff member and date is shown; an empty result
     * leaves the description blank, which hides it through isShow.
     */
    public void init() {
        hourLeaveDesc = "";
        Date date = row.getDate();
        List<HourLeave> hourLeaves = leaveService.listHourLeave(Arrays.asList(row.getStaffId()), date, date);
        if (!hourLeaves.isEmpty()) {
            HourLeave hourLeave = hourLeaves.get(0);
            hourLeaveDesc = hourLeave.getTimeRangeDesc();
        }
    }

    public boolean isShow() {
        return StringHelper.isNotBlank(hourLeaveDesc);
    }

    @Override
    public void afterRender() {
        javaScriptSupport.require("formatCurrency");
    }

    /**
     * Only ABNORMAL gets the error class; any other status, null included, renders as normal.
     */
    public String getStatusCss() {
        AttendanceStatus s = row.getStatus();
        return "form-control readonly " + (AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal");
    }

    public String getStatusText() {
        // The key is built from the enum's string form, for example AttendanceStatus.ABNORMAL.
        return getMessages().get("AttendanceStatus." + row.getStatus());
    }

    public String getTypeText() {
        return "(" + getMessages().get("AttendanceType." + row.getType()) + ")";
    }

    /**
     * This getter has side effects: each call rebuilds punchTimes and the select model. Options
     * show date and time but carry the time-only string, the same format stored in punchTimes, so
     * a selected value can compare equal in validation. Two punches give their two formatted times
     * joined by one space.
     */
    public String getPunchCardTimes() {
        List<DefaultOptionModel> list = new ArrayList<DefaultOptionModel>();
        punchTimes = new ArrayList<String>();
        Company company = row.getStaff().getCompany();
        List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(), row.getStaffId(),
            row.getRosterType(), row.getId(), company);
        for (PunchCard punchCard : punchCards) {
            String formatTime = StringHelper.formatTime(punchCard.getTime());
            punchTimes.add(formatTime);
            list.add(new DefaultOptionModel(StringHelper.formatDateAndTime(punchCard.getTime()), formatTime));
        }
        model = new DefaultSelectModel(list);
        return punchTimes.isEmpty() ? getMessages().get("no-punch-card") :
            StringUtils.join(punchTimes.iterator(), " ");
    }

    /**
     * Returns whatever getPunchCardTimes last built; it is null until that has run in the session.
     */
    public SelectModel getTimeModel() {
        return model;
    }


    public String getBeLateMinute() {
        // Emits an HTML fragment only when the value is non-null, so zero still shows as (0); the
        // leave-early getters reuse the same late class.
        return (row.getBeLateMinute() != null ? " <span class=\"late\">(" + row.getBeLateMinute() + ")</span>" : "");
    }

    public String getBeLateMinute2() {
        return (row.getBeLateMinute2() != null ? " <span class=\"late\">(" + row.getBeLateMinute2() + ")</span>" : "");
    }

    public String getLeaveEarlyMinute() {
        return (row.getLeaveEarlyMinute() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute() + ")</span>" : "");
    }

    public String getLeaveEarlyMinute2() {
        return (row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute2() + ")</span>" : "");
    }

    public String getRosterTypeText() {
        // Tests the id column rather than loading the roster type, and yields an empty string when
        // there is none.
        return row.getRosterTypeId() != null ? row.getRosterType().getTypeInfo() : "";
    }

    /**
     * Editing stops once the record is confirmed YES, even for users with edit rights; every edit
     * action and both block tests go through this check.
     */
    public boolean canSubmit() {
        if (!YesOrNo.YES.equals(row.getConfirmed())
            && canEditAttendance())
            return true;
        return false;
    }

}
