/*
 * Form page for adding, viewing or updating one special shift record, logged as "Two Shifts Per
 * Day", with delete, approve and reject actions. beginRender loads the record by the context id.
 * An id of null gives a new record with amount zero and status SUBMITTED. Before the form binds a
 * post, onPrepareForSubmit reloads the record. Validation then checks the times and, for a new
 * record, resolves the typed staff text to a staff id. onSuccess saves only when canEdit allows it
 * and returns to roster management.
 */
package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.SpecialShift;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.RevisionService;
import mo.com.widebox.jchr.services.SpecialShiftService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Restrictions;

public class SpecialShiftDetails extends AdminPage {

    @Component
    private Form detailsForm;

    @InjectService("dateTimeTranslator")
    private FieldTranslator<Date> dateTimeTranslator;

    @Inject
    private StaffService staffService;

    @Inject
    private RevisionService revisionService;

    @Inject
    private SpecialShiftService specialShiftService;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Long id;

    /**
     * Persisted so the validate and success handlers work on the entity reloaded in
     * onPrepareForSubmit.
     */
    @Persist
    @Property
    private SpecialShift row;

    /**
     * True unless the record is APPROVED, computed in beginRender for the template.
     */
    @Property
    private boolean isNotApproval;

    /**
     * Free-text staff entry, used only to find the staff for a new record during validation.
     */
    @Property
    private String staffInfo;

    /**
     * Runs before the posted values are applied, so they land on a record loaded from the service
     * for the current company and the user's scope.
     */
    public void onPrepareForSubmit() {
        row = specialShiftService.findSpecialShift(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    }


    /**
     * Both time errors can be recorded together. For example, 18:00 on one day to 09:00 the next
     * day fails both the order check and the same-day check.
     */
    public void onValidateFromDetailsForm() {
        if (row.getBeginTime() != null && row.getEndTime() != null) {
            if (row.getBeginTime().after(row.getEndTime())) {
                detailsForm.recordError(getMessages().get("time-warning"));
            }
            if (!CalendarHelper.isSameDay(row.getBeginTime(), row.getEndTime())) {
                detailsForm.recordError(getMessages().get("not-same-day"));
            }
        }
        // Only new records take a staff from the form. When several staff match staffInfo, the
        // first one the service returns is used.
        if (row.getId() == null) {
            List<Staff> staffs = staffService.listStaffForManager(Arrays.asList(Restrictions.eq("staffInfo", staffInfo)),
                    getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            if (staffs.isEmpty()) {
                detailsForm.recordError(getMessages().get("staff-not-exist"));
                return;
            } else {
                row.setStaffId(staffs.iterator().next().getId());
            }
        }
    }


    /**
     * This pair, and the one for EndTime, converts the two time fields through the injected
     * dateTimeTranslator rather than a default translator.
     */
    public String onToClientFromBeginTime() {
        return dateTimeTranslator.toClient(row.getBeginTime());
    }

    public Date onParseClientFromBeginTime(String input) throws ValidationException {
        return dateTimeTranslator.parse(input);
    }


    public String onToClientFromEndTime() {
        return dateTimeTranslator.toClient(row.getEndTime());
    }

    public Date onParseClientFromEndTime(String input) throws ValidationException {
        return dateTimeTranslator.parse(input);
    }


    /**
     * For a new record, or a SUBMITTED one with roster edit rights, the record is saved. Either
     * way the user is sent to RosterManagement.
     */
    @CommitAfter
    public Object onSuccess() {
        if (canEdit()) {
            specialShiftService.saveOrUpdateSpecialShift(row);
            logPage(id == null ? "Created Two Shifts Per Day" : "Updated Two Shifts Per Day", row);
        }
        return RosterManagement.class;
    }

    public String getDetailsLabel() {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }


    /**
     * The id is reset to null when there is no context, so a bare link opens an empty new record.
     */
    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    /**
     * canDelete looks at the page's own id and row. The record for the id argument is loaded
     * before deletion so the log still holds its data.
     */
    @CommitAfter
    public Object onActionFromDelete(Long id) {
        if (canDelete()) {
            row = specialShiftService.findSpecialShift(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            specialShiftService.deleteSpecialShift(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            logPage("Deleted Two Shifts Per Day", row);
        }
        return RosterManagement.class;
    }

    /**
     * Returning void re-renders this page, where the alert shows.
     */
    @CommitAfter
    public void onActionFromReject(Long id) {
        if (canEdit()) {
            row = specialShiftService.findSpecialShift(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            specialShiftService.setStatus(id, DataStatus.REJECTED, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            logPage("Rejected Two Shifts Per Day", row);
        }
        alertManager.info(getMessages().get("reject-success"));
    }

    @CommitAfter
    public void onActionFromApprove(Long id) {
        if (canEdit()) {
            row = specialShiftService.findSpecialShift(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            specialShiftService.setStatus(id, DataStatus.APPROVED, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            logPage("Approved Two Shifts Per Day", row);
        }
        alertManager.info(getMessages().get("approve-success"));
    }


    /**
     * Read rights are required to view. Edit and delete each check their own rights through
     * canEdit and canDelete.
     */
    public void beginRender() {
        super.beginRender();
        if (canReadRoster() == false) {
            throw new RedirectException(Home.class);
        }
        row = specialShiftService.findSpecialShift(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        // An unknown or out-of-scope id resolves to a null id, which turns the page into an add
        // form with the defaults below.
        id = row.getId();
        if (id == null) {
            row.setAmount(BigDecimal.ZERO);
            row.setStatus(DataStatus.SUBMITTED);
        }
        isNotApproval = !DataStatus.APPROVED.equals(row.getStatus());
    }

    public String getStatusText() {
        return getMessages().get("DataStatus." + row.getStatus());
    }

    /**
     * True only when the record is SUBMITTED and the user may edit rosters.
     */
    public boolean isSubmitted() {
        if (DataStatus.SUBMITTED.equals(row.getStatus()) && canEditRoster()) {
            return true;
        }
        return false;
    }

    public boolean isApproved() {
        return DataStatus.APPROVED.equals(row.getStatus());
    }


    public List<String> onProvideCompletionsFromStaffInfo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffInfo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }


    /**
     * Always false for a new record. Otherwise the revision service is asked whether a payroll
     * record exists for the staff and date.
     */
    public boolean hasPayrollRecord() {
        return id != null ? revisionService.hasPayrollRecord(row.getStaffId(), row.getDate()) : false;
    }

    /**
     * For example, an existing APPROVED record gives isSubmitted false, so canEdit is false even
     * with edit rights.
     */
    public boolean canEdit() {
        if ((id == null || isSubmitted()) && canEditRoster()) {
            return true;
        }
        return false;
    }

    /**
     * Deleting needs an existing record that is not APPROVED, plus roster delete rights.
     */
    public boolean canDelete() {
        if (id != null && !DataStatus.APPROVED.equals(row.getStatus()) && canDeleteRoster()) {
            return true;
        }
        return false;
    }
}
