/*
 * Edits one revision of a work-on-holiday record, chosen by the parent record id and the revision
 * id in the page context. beginRender loads the parent record and the revision, filling a new
 * revision from the parent. It then reads the daily salary from the staff's latest position record
 * for that date and computes the amount with handleAmount. The validHours and rate change handlers
 * recompute the amount and re-render the zone on Ajax requests. onSuccess computes it again before
 * saving, and only saves when editing is allowed and the revision is not locked.
 */
package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;
import java.util.Date;

import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.HolidayService;
import mo.com.widebox.jchr.services.RevisionService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;

public class WorkAtHolidayRevisionDetails extends AdminPage {
    @Component
    private Form detailsForm;
    @Component
    private Zone zone;
    @Inject
    private Request request;
    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;
    @Inject
    private HolidayService holidayService;
    @Inject
    private RevisionService revisionService;
    @Inject
    private StaffService staffService;
    @Inject
    private AppService appService;
    @Inject
    private WebSupport webSupport;
    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Long workAtHolidayId;
    @Persist
    @Property
    private Long id;
    /**
     * row, workAtHoliday and dailySalary are persisted because the Ajax handlers and form
     * submission compute the amount without running beginRender.
     */
    @Persist
    @Property
    private WorkAtHolidayRevision row;
    @Persist
    @Property
    private WorkAtHoliday workAtHoliday;
    @Property
    private PositionRecord positionRecord;
    @Persist
    @Property
    private BigDecimal dailySalary;
    @Property
    private String formulaText;

    /**
     * The save is refused when revisionService.hasRevision reports an existing revision for this
     * row. The message includes the row's date.
     */
    public void onValidateFromDetailsForm() {
        if (revisionService.hasRevision(row)) {
            detailsForm.recordError(getMessages().format("revision-existed", row.getDateText()));
        }
    }

    /**
     * handleAmount runs again so the stored amount matches the submitted hours and rate. id is
     * read before saving to choose the log text. It is then taken from the saved row so that
     * passivation points at the saved revision.
     */
    @CommitAfter
    public void onSuccess() {
        if (canEdit() && !isLock()) {
            handleAmount();
            revisionService.saveOrUpdateWorkAtHolidayRevision(row);
            logPage(id == null ? "Created Work On Holiday Revision" : "Updated Work On Holiday Revision", row);
            id = row.getId();
            alertManager.info(getMessages().get(("save-success")));
        }
    }

    public String getDetailsLabel() {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }

    /**
     * Both ids are cleared first, so a missing context value gives null rather than a stale
     * persisted id. Position 0 is the parent record and position 1 is the revision.
     */
    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        workAtHolidayId = null;
        id = null;
        if (eventContext.getCount() > 0) {
            workAtHolidayId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        return null;
    }

    public Object onPassivate() {
        return new Object[]{workAtHolidayId, id};
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadWorkAtHoliday()) {
            throw new RedirectException(Home.class);
        }
        // The service returns an object with a null id when the record is not found in the current
        // scope. That null id, not a null object, triggers the redirect.
        workAtHoliday = holidayService.findWorkAtHoliday(workAtHolidayId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        workAtHolidayId = workAtHoliday.getId();
        if (workAtHolidayId == null) {
            throw new RedirectException(WorkAtHolidayListing.class);
        }
        row = revisionService.findWorkAtHolidayRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        id = row.getId();
        // A null id means this is a new revision. It copies the parent's hours, salary, rate and
        // date as starting values.
        if (id == null) {
            row.setWorkAtHolidayId(workAtHoliday.getId());
            row.setStaffId(workAtHoliday.getStaffId());
            row.setCreateDate(new Date());
            row.setClDays(workAtHoliday.getClDays());
            row.setValidHours(workAtHoliday.getValidHours());
            row.setHourlySalary(workAtHoliday.getHourlySalary());
            row.setRate(workAtHoliday.getRate());
            row.setDate(workAtHoliday.getDate());
        }
        Long staffId = row.getStaffId();
        Date date = workAtHoliday.getDate();
        positionRecord = staffService.findLatestPositionRecordByStaffIdAndDate(staffId, date);
        dailySalary = positionRecord.getDailySalary();
        handleAmount();
    }

    /**
     * The revision is loaded before deletion so the log entry can record its content. The page
     * always returns to the parent's details page, even when deletion is not allowed.
     */
    @CommitAfter
    public Object onActionFromDelete(Long id) {
        if (canDelete()) {
            row = revisionService.findWorkAtHolidayRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            revisionService.deleteWorkAtHolidayRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            logPage("Deleted Work On Holiday Revision", row);
        }
        return webSupport.createPageRenderLink(WorkAtHolidayDetails.class, workAtHolidayId);
    }

    /**
     * A revision that has not been saved is never locked. A saved one is locked according to its
     * creation date and the company's setting.
     */
    public boolean isLock() {
        if (id == null) {
            return false;
        }
        return appService.isLockRevision(getCurrentShowCompanyId(), row.getCreateDate());
    }


    public boolean canEdit() {
        return canEditWorkAtHoliday();
    }

    public boolean canDelete() {
        if (id != null && canDeleteWorkAtHoliday()) {
            return true;
        }
        return false;
    }

    /**
     * Text that cannot be parsed sets valid hours to zero, which makes the salary zero. The zone
     * is re-rendered only for Ajax requests.
     */
    public void onValidHoursChanged() {
        String parameter = request.getParameter("param");
        try {
            row.setValidHours(new BigDecimal(StringHelper.parseDouble(parameter)));
        } catch (Exception e) {
            row.setValidHours(BigDecimal.ZERO);
        }
        handleAmount();
        if (request.isXHR()) {
            ajaxResponseRenderer.addRender(zone);
        }
    }

    public void onRateChanged() {
        String parameter = request.getParameter("param");
        try {
            row.setRate(new BigDecimal(StringHelper.parseDouble(parameter)));
        } catch (Exception e) {
            row.setRate(BigDecimal.ZERO);
        }
        handleAmount();
        if (request.isXHR()) {
            ajaxResponseRenderer.addRender(zone);
        }
    }


    /**
     * Salary is zero when validHours is zero. When validHours equals workHours (compareTo ignores
     * scale, so 8 equals 8.0) it is the full dailySalary. Otherwise it is validHours times
     * hourlySalary. The amount is rate times salary, minus the parent's totalPay, which counts
     * only when the parent is valid. Example: workHours 8, validHours 4, hourlySalary 50, rate 2
     * and a valid parent with totalPay 300 give salary 200, total 400 and amount 100.
     */
    private void handleAmount() {
        BigDecimal workHours = workAtHoliday.getWorkHours();
        BigDecimal validHours = row.getValidHours();
        BigDecimal hourlySalary = row.getHourlySalary();
        // 工時*時薪
        BigDecimal salary = BigDecimal.ZERO.compareTo(validHours) == 0 ? BigDecimal.ZERO :
                workHours.compareTo(validHours) == 0 ?
                        dailySalary : MathHelper.product(validHours, hourlySalary);
        // 工時*時薪*倍數
        BigDecimal rate = row.getRate();
        BigDecimal total = MathHelper.product(rate, salary);
        //已支付金額
        BigDecimal totalPay = YesOrNo.YES.equals(workAtHoliday.getValid()) ?
                workAtHoliday.getTotalPay() : BigDecimal.ZERO;
        BigDecimal amount = MathHelper.subtract(total, totalPay);
        row.setAmount(amount);

        // formulaText shows the same steps as the amount: either dailySalary or validHours *
        // hourlySalary, then * rate - totalPay = amount.
        formulaText = (workHours.compareTo(validHours) == 0 ?
                StringHelper.formatNum(dailySalary) :
                StringHelper.formatNum(validHours) + " * " + StringHelper.formatNum(hourlySalary))
                + " * " + StringHelper.formatNum(rate) + " - "
                + StringHelper.formatNum(totalPay) + " = " + StringHelper.formatNum(amount);
    }

    @Override
    public boolean opanAllSensitiveInformation() {
        if (super.opanAllSensitiveInformation() &&
                appService.handleGradingSeq(getGradingSeq(), workAtHoliday.getStaff().getGradingSeq())) {
            return true;
        }
        return false;
    }
}
