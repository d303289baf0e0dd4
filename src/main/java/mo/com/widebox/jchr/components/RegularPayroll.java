/*
 * Lists one company's regular-payroll monthly salary records for a chosen year and month. The list
 * can be filtered by staff text, staff number and the user's departments, and supervisor staff ids
 * are left out. Each render sets year and month to the current month if they are empty, reloads
 * the persisted rows list from the database and sums net pay. The edit form later saves that same
 * rows list. A persisted edit flag switches between the view and edit blocks. Saving,
 * recalculating, confirming and unlocking one staff need canEdit: salary edit rights and an
 * unconfirmed month. Unlocking a whole month needs super-admin level and a confirmed month.
 */
package mo.com.widebox.jchr.components;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.SalaryMainType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.Stopper;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.Block;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class RegularPayroll extends BaseComponent {
    @Component
    private MyGrid grid;
    @Component
    private Form editForm;
    @InjectService("paySlipPrinter")
    private ReportPrinter paySlipPrinter;
    @Inject
    private Session session;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private WebSupport webSupport;
    @Inject
    private SalaryService salaryService;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private AlertManager alertManager;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private Block viewBlock;
    @Inject
    private Block editBlock;

    /**
     * Kept in the session so the edit form's submit saves the same objects that were shown,
     * although beginRender replaces this list on every render.
     */
    @Persist
    @Property
    private List<MonthlySalary> rows;
    @Property
    private MonthlySalary row;
    /**
     * Chooses the block in getActiveBlock and hides the view-only content through isShow.
     */
    @Persist
    @Property
    private boolean edit;
    /**
     * Month is held 1-based: beginRender adds one to CalendarHelper's month, and getTotalDaysText
     * subtracts one before calling CalendarHelper.
     */
    @Persist
    @Property
    private Integer year;
    @Persist
    @Property
    private Integer month;
    @Persist
    @Property
    private String staffInfo;
    @Persist
    @Property
    private String staffNo;
    @Property
    private BigDecimal totalNetPay;
    @Persist
    @Property
    private SalaryMainType type;
    @Property
    private boolean isShowAnnualProfessionalTax;

    /**
     * Relies on rows having been loaded by beginRender or by recalculation.
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * Goes back to page one so that a smaller filtered result does not leave the grid on a page
     * past its end.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // With year and month cleared, the next beginRender falls back to the current year and
        // month rather than listing every period.
        year = null;
        month = null;
        staffInfo = null;
        staffNo = null;
    }

    @CommitAfter
    public void onSuccessFromEditForm() {
        // The check is repeated on submit because the month may have been confirmed after the form
        // was shown. Without rights, nothing is saved, but edit mode still closes below.
        if (canEdit()) {
            salaryService.saveOrUpdateMonthlySalaries(rows);
            logPage("Updated Regular Payroll", rows.toArray(new MonthlySalary[0]));
        }
        this.edit = false;
    }

    public void onActionFromCancel() {
        edit = false;
    }

    public void onActionFromEdit() {
        this.edit = true;
    }

    /**
     * Runs on every render, so rows always come fresh from the database and any unsaved in-memory
     * changes are dropped.
     */
    @BeginRender
    public void beginRender() {
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        if (month == null) {
            month = CalendarHelper.monthOfToday() + 1;
        }
        totalNetPay = BigDecimal.ZERO;
        rows = listMonthlySalary();
        for (MonthlySalary ms : rows) {
            totalNetPay = MathHelper.sum(totalNetPay, ms.getNetPay());
        }
        type = SalaryMainType.REGULAR_PAYROLL;
        Company company = getCurrentShowCompany();
        // A null setting counts as off.
        isShowAnnualProfessionalTax = Boolean.TRUE.equals(company.getOpenAnnualProfessionalTax());
    }

    public void afterRender() {
        javaScriptSupport.require("formatCurrency");
        javaScriptSupport.require("salary");
    }

    /**
     * Unlike totalNetPay, which is fixed at render time, this sums the current rows each time it
     * is called, and it formats through StringHelper.format instead of formatNum.
     */
    public String getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (MonthlySalary salary : rows) {
            total = MathHelper.sum(total, salary.getNetPay());
        }
        return StringHelper.format(total);
    }

    /**
     * Ignores blank text filters. Staff text and staff number match case-insensitively anywhere in
     * the value. The department restriction is added only when the id list is not empty, and the
     * listed supervisor ids are excluded. Results are ordered by staff number, the only order the
     * grid shows because sorting is disabled.
     */
    private List<MonthlySalary> listMonthlySalary() {
        Criteria crit = session.createCriteria(MonthlySalary.class)
                .createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()))
                .add(Restrictions.eq("payrollType", PayrollType.REGULAR_PAYROLL))
                .addOrder(Order.asc("staff.staffNo"));
        if (!StringHelper.isBlank(staffInfo)) {
            crit.add(Restrictions.ilike("staff.staffInfo", staffInfo, MatchMode.ANYWHERE));
        }
        if (!StringHelper.isBlank(staffNo)) {
            crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }
        if (this.year != null) {
            crit.add(Restrictions.eq("year", year));
        }
        if (this.month != null) {
            crit.add(Restrictions.eq("month", month));
        }
        if (!getDepIds().isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }
        return crit.list();
    }

    public String getTotalNetPayText() {
        return StringHelper.formatNum(totalNetPay);
    }

    public Integer getTotalDaysText() {
        // Converts the 1-based month for CalendarHelper. The range runs from the first day of this
        // month to the first day of the next, and the result is one less than the number of dates
        // returned for it.
        Date begin = CalendarHelper.firstDayOfMonth(year, month - 1);
        Date end = CalendarHelper.firstDayOfMonth(year, month);
        return CalendarHelper.getDatesBetween(begin, end).length - 1;
    }

    /**
     * Runs a fresh query, not the persisted rows, so the slips follow the current filters and the
     * saved database state. This produces the Chinese version.
     */
    private StreamResponse onActionFromPaySlipC() {
        ReportCondition condition = new ReportCondition();
        condition.put("monthlySalaries", listMonthlySalary());
        condition.put("year", year);
        condition.put("month", month);
        condition.put("companyId", getCurrentShowCompanyId());
        condition.put("language", SysLanguageType.CHINESE);
        return paySlipPrinter.print(condition);
    }

    /**
     * Same as the Chinese pay slip, but with the English language.
     */
    private StreamResponse onActionFromPaySlipE() {
        ReportCondition condition = new ReportCondition();
        condition.put("monthlySalaries", listMonthlySalary());
        condition.put("year", year);
        condition.put("month", month);
        condition.put("companyId", getCurrentShowCompanyId());
        condition.put("language", SysLanguageType.ENGLISH);
        return paySlipPrinter.print(condition);
    }

    public boolean isShow() {
        // The view-only content appears only outside edit mode and only when the query found rows.
        if (!edit && getRowCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public Object getActiveBlock() {
        return edit ? editBlock : viewBlock;
    }

    public BeanModel<MonthlySalary> getModel() {
        // Sorting is turned off so the grid keeps the staff-number order from the query.
        BeanModel<MonthlySalary> model = beanModelSource.createDisplayModel(MonthlySalary.class, getMessages());
        TapestryHelper.disableSort(model);
        return model;
    }

    /**
     * Suggestions use the same company, department and supervisor limits as the list, so no staff
     * outside the listing is offered.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(),
                partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffInfo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffInfo", getCurrentShowCompanyId(),
                partial, getDepIds(), getSupervisorIds());
    }

    @CommitAfter
    public Object onActionFromCreate() {
        // Opens the Stopper page with the current year and month as page context.
        return webSupport.createPageRenderLink(Stopper.class, new Object[]{year, month});
    }

    @CommitAfter
    public void onActionFromRecalculate() {
        if (canEdit()) {
            // Reloads before recalculating, so the service works on the current filter result and
            // rows then holds those recalculated objects.
            rows = listMonthlySalary();
            salaryService.recalculatePayroll(rows, year, month, getCurrentShowCompanyId());
            alertManager.info(getMessages().get("successful"));
            logPage("Recalculate Regular Payroll", rows.toArray(new MonthlySalary[0]));
        }
    }

    @CommitAfter
    public void onActionFromConfirm() {
        if (canEdit()) {
            // Once the month is locked, isConfirmed turns true, which disables canEdit and enables
            // canUnlock.
            salaryService.lockSalary(year, month, getCurrentShowCompanyId(), getCurrentUserDisplayName());
        }
    }

    @CommitAfter
    public void onActionFromUnlock(Integer year, Integer month) {
        // The permission check reads the component's year and month through isConfirmed, while the
        // unlock itself uses the year and month passed with the event.
        if (isSuperAdminLevel() && isConfirmed()) {
            salaryService.unlockSalary(year, month, getCurrentShowCompanyId());
        }
    }

    @CommitAfter
    public void onActionFromUnlockStaff(Long monthlySalaryId) {
        // Goes through canEdit, so a single staff record can be unlocked only while the month as a
        // whole is not confirmed.
        if (canEdit()) {
            salaryService.unlockStaff(monthlySalaryId, getCurrentShowCompanyId());
            logPage("Unlock Staff", monthlySalaryId);
        }
    }

    public boolean isConfirmed() {
        // Asks the service on every call, so each canEdit or canUnlock check reflects the latest
        // lock state.
        return salaryService.isConfirmedSalary(year, month, getCurrentShowCompanyId());
    }

    public boolean canEdit() {
        if (canEditSalary() && !isConfirmed()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canUnlock() {
        if (isSuperAdminLevel() && isConfirmed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The grid's shown columns. The reorder list also names allowance and incentive, which are not
     * in this include list.
     */
    public String getInclude() {
        return "staffInfo,baseSalary,guaranteedCommission,commission,compOfOvertime,workAtHoliday,noPayLeave,adjustment,total,tax,ssf,nonTaxableAllowance,prepay,netPay";
    }

    public String getReorder() {
        return "staffInfo,baseSalary,guaranteedCommission,allowance,commission,incentive,compOfOvertime,workAtHoliday,noPayLeave,adjustment,total,tax,ssf,nonTaxableAllowance,prepay,netPay";
    }
}
