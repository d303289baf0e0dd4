/*
 * Form page for creating one non-regular payroll for a single staff member in a chosen year and
 * month. Submit and More buttons set isMore before validation: More skips all checks and forwards
 * year, month and payroll type as page context to CreatePayroll, while Submit validates the staff
 * number, salary confirmation, duplicates and the staff's last day before onSuccess creates the
 * payroll. The persisted staff field doubles as a reset flag, since beginRender refills defaults
 * only when it is null. An AJAX staff-number change reloads the zone showing department and
 * position.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class CreateOtherSalary extends AdminPage {
    @Component
    private Form detailsForm;

    @Inject
    private Request request;

    @Inject
    private CompanyService companyService;

    @Inject
    private StaffService staffService;

    @Inject
    private AppService appService;

    @Inject
    private SalaryService salaryService;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private WebSupport webSupport;

    @Persist
    @Property
    private Staff staff;

    @Property
    private Company company;

    @Persist
    @Property
    private PayrollType payrollType;

    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private Integer month;

    @Persist
    @Property
    private String staffNo;

    /**
     * Not persisted: set by the clicked button's selected event, which Tapestry fires before the
     * form's validate and success events in the same request.
     */
    @Property
    private boolean isMore;

    @InjectComponent
    private Zone zone;

    public void onPrepareForSubmit() {
    }

    public void onSelectedFromSubmit() {
        isMore = false;
    }

    public void onSelectedFromMore() {
        isMore = true;
    }

    /**
     * Checks run in order and several return early, so after one failure later checks are skipped;
     * the blank staff number error does not return and the confirmed-salary check still runs.
     */
    public void onValidateFromDetailsForm() {
        if (isMore) {
            return;
        }
        if (StringHelper.isBlank(staffNo)) {
            detailsForm.recordError(getMessages().format("required",
                    getMessages().get("staffNo-label")));
        }

        // Once the company's salary for the month is confirmed, nothing else is checked.
        boolean isConfirmedSalary = salaryService.isConfirmedSalary(year, month, getCurrentShowCompanyId());
        if (isConfirmedSalary) {
            detailsForm.recordError(getMessages().format("confirmed-salary", year, month));
            return;
        }

        staff = staffService.findStaffByStaffNo(staffNo, getCurrentShowCompanyId());
        // A number that matches no staff yields a staff object without an id, which is reported as
        // an unknown staff number.
        if (StringHelper.isNotBlank(staffNo) && staff.getId() == null) {
            detailsForm.recordError(getMessages().get("staffNo-error"));
            return;
        }
        boolean isRepeated = salaryService.isRepetead(year, month,
                payrollType, staff.getId());
        if (isRepeated) {
            detailsForm.recordError(getMessages().get("repeated"));
        }
        // Unpaid income needs no last-day check, and a prepay is accepted when the staff has no
        // last day.
        if (PayrollType.UNPAID_INCOME.equals(payrollType)) {
            return;
        }
        Date lastDay = staff.getLastDay();
        if (lastDay == null && PayrollType.PREPAY.equals(payrollType)) {
            return;
        }
        if (lastDay == null) {
            detailsForm.recordError(getMessages().get("lastDay-null"));
            return;
        }
        company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        Date beginByCutoffDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endByCutoffDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
        // The last day must fall inside the company's cutoff-based month, bounds included: a last
        // day equal to the first day of that window is neither after nor before it and is
        // accepted.
        if (beginByCutoffDate.after(lastDay) || endByCutoffDate.before(lastDay)) {
            detailsForm.recordError(getMessages().get("lastDay-error"));
        }
    }

    @CommitAfter
    public Object onSuccess() {
        // The More button's link carries year, month and type as the three context values that
        // CreatePayroll.onActivate reads.
        if (isMore) {
            return webSupport.createPageRenderLink(CreatePayroll.class,
                    new Object[]{year, month, payrollType});
        }
        MonthlySalary monthlySalary = salaryService.createOtherPayroll(year, month, staff, payrollType);
        logPage("Created Other Payroll", monthlySalary);
        // Clearing staff makes the next render of this page start a fresh form.
        this.staff = null;
        return SalaryManagement.class;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        this.company = companyService.findCompany(getCurrentShowCompanyId());
        // A null staff means a new form, so type, staff number, year and month are reset; year and
        // month come from the current year and the current month value plus one.
        if (this.staff == null) {
            this.staff = new Staff();
            this.payrollType = null;
            this.year = CalendarHelper.yearOfToday();
            this.month = CalendarHelper.monthOfToday() + 1;
            this.staffNo = null;
        }
    }

    @Override
    public void afterRender() {
        // Removes the regular payroll choice from the payroll type select in the browser, so this
        // form offers only the other types.
        javaScriptSupport.addScript("$('#payrollType option[value=\"REGULAR_PAYROLL\"]').remove();");
    }

    public String getCompanyInfo() {
        return company.getLabel(getLanguageType());
    }

    /**
     * AJAX handler that reads the typed number from the param request parameter; a blank value
     * leaves staff unchanged, and the returned zone body redraws the department and position
     * texts.
     */
    public Object onStaffNoChanged() {
        this.staffNo = request.getParameter("param");
        if (StringHelper.isNotBlank(staffNo)) {
            staff = staffService.findStaffByStaffNo(staffNo, getCurrentShowCompanyId());
        }
        return zone.getBody();
    }

    public String getDepartmentText() {
        return staff.getId() != null ?
                staff.getDepartment().getLabel(getLanguageType()) : "";
    }

    /**
     * Appends the probation label in brackets after the position when the staff's status is
     * probation; a staff without an id shows an empty text.
     */
    public String getPositionText() {
        return staff.getId() != null ?
                staff.getPosition().getLabel(getLanguageType()) +
                        (PositionStatus.PROBATION.equals(staff.getStatus()) ?
                                "(" + getMessages().get("PositionStatus." + staff.getStatus()) + ")" : "")
                : "";
    }

}
