/*
 * Lists the annual professional tax records of the company currently shown, optionally filtered by
 * staff info, staff number and year, and limited by department and supervisor ids. The filter
 * fields are persisted, so the search and clear handlers only reset the grid page, and beginRender
 * re-runs the query on every render. The edit flag switches between the view and edit blocks, and
 * saving the edit form commits and logs the rows. Other actions create or recalculate a year, lock
 * or unlock it, and stream reports built from the same query or from the service.
 */
package mo.com.widebox.jchr.components;

import java.math.BigDecimal;
import java.util.List;

import mo.com.widebox.jchr.entities.AnnualProfessionalTax;
import mo.com.widebox.jchr.entities.NonTaxable;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AnnualProfessionalTaxService;
import mo.com.widebox.jchr.services.AutoCompleteService;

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

public class AnnualProfessionalTaxManagement extends BaseComponent {
    @Component
    private MyGrid grid;
    @Component
    private Form editForm;
    @InjectService("printer_C2")
    private ReportPrinter printer_C2;
    @InjectService("printer_C3")
    private ReportPrinter printer_C3;
    @InjectService("printer_C5")
    private ReportPrinter printer_C5;
    @InjectService("printer_C6")
    private ReportPrinter printer_C6;
    @Inject
    private Session session;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private WebSupport webSupport;
    @Inject
    private AnnualProfessionalTaxService annualProfessionalTaxService;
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
     * Kept in the session, so the list loaded in beginRender is still there when a later request,
     * such as the edit form's success handler, reads it.
     */
    @Persist
    @Property
    private List<AnnualProfessionalTax> rows;
    @Property
    private AnnualProfessionalTax row;
    @Persist
    @Property
    private boolean edit;
    /**
     * Stays null until the first render sets it to the current year; clearing sets it back to
     * null, so the next render defaults it again.
     */
    @Persist
    @Property
    private Integer year;
    @Persist
    @Property
    private String staffInfo;
    @Persist
    @Property
    private String staffNo;
    @Property
    private String prompt;
    @Property
    private BigDecimal totalTaxableIncome;
    @Property
    private BigDecimal totalNonTaxableIncome;
    @Property
    private BigDecimal ttotalIncome;
    @Property
    private BigDecimal totalTaxPaid;

    /**
     * Depends on beginRender having loaded rows earlier in the same render.
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * The form writes the filter values into the persisted fields; going back to page one is all
     * that is left to do before the next render queries again.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        year = null;
        staffInfo = null;
        staffNo = null;
    }

    /**
     * CommitAfter commits the Hibernate transaction after this handler returns; the handler itself
     * only logs the submitted rows and leaves edit mode.
     */
    @CommitAfter
    public void onSuccessFromEditForm() {
        logPage("Updated Annual Professional Tax", rows.toArray(new AnnualProfessionalTax[0]));
        edit = false;
    }

    public void onActionFromCancel() {
        edit = false;
    }

    public void onActionFromEdit() {
        edit = true;
    }

    /**
     * Runs on every render, so rows and totals always follow the current filters; for example,
     * rows with taxable income 100, 200 and 50 give a totalTaxableIncome of 350.
     */
    @BeginRender
    public void beginRender() {
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        // The year is defaulted first so the prompt never gets a null year.
        prompt = annualProfessionalTaxService.getPrompt(year, getCurrentShowCompanyId());
        totalTaxableIncome = BigDecimal.ZERO;
        rows = listAnnualProfessionalTax();
        for (AnnualProfessionalTax tax : rows) {
            totalTaxableIncome = MathHelper.sum(totalTaxableIncome, tax.getTaxableIncome());
        }
    }

    public void afterRender() {
        javaScriptSupport.require("formatCurrency");
    }

    /**
     * The query is always limited to the shown company and ordered by staff number, and each
     * optional filter is added only when it is set. ilike with ANYWHERE matches without regard to
     * case at any position, so the staff number filter "12" matches "A120".
     */
    private List<AnnualProfessionalTax> listAnnualProfessionalTax() {

        Criteria crit = session.createCriteria(AnnualProfessionalTax.class)
                .createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()))
                .addOrder(Order.asc("staff.staffNo"));

        if (!StringHelper.isBlank(staffInfo)) {
            crit.add(Restrictions.ilike("staff.staffInfo", staffInfo, MatchMode.ANYWHERE));
        }
        if (!StringHelper.isBlank(staffNo)) {
            crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }
        if (year != null) {
            crit.add(Restrictions.eq("year", year));
        }
        // An empty department list adds no department limit at all; it does not filter out every
        // row.
        if (!getDepIds().isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            // A not-in clause leaves out the staff whose ids are in the supervisor list.
            crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }
        return crit.list();
    }

    /**
     * The summary is shown only in view mode and only when at least one row matched.
     */
    public boolean isShow() {
        if (!edit && getRowCount() > 0) {
            return true;
        }
        return false;
    }

    public Object getActiveBlock() {
        return edit ? editBlock : viewBlock;
    }

    /**
     * A new display model is built on every call, with sorting turned off, so the grid keeps the
     * query's staff number order.
     */
    public BeanModel<AnnualProfessionalTax> getModel() {
        BeanModel<AnnualProfessionalTax> model = beanModelSource.createDisplayModel(AnnualProfessionalTax.class, getMessages());
        TapestryHelper.disableSort(model);
        return model;
    }

    /**
     * Completions use the same company, department and supervisor limits as the list, so staff
     * outside those limits are not offered.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffInfo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffInfo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    /**
     * Works on the persisted year and the shown company, then shows a success alert and logs the
     * two keys.
     */
    @CommitAfter
    public void onActionFromCreateOrRecalculate() {
        annualProfessionalTaxService.createOrRecalculate(year, getCurrentShowCompanyId());
        alertManager.info(getMessages().get("successful"));
        logPage("Create or recalculate Annual Professional Tax", new StringBuilder("companyId = ").append(getCurrentShowCompanyId()).append(", year= ").append(year).toString());
    }

    /**
     * Locking needs salary editing rights and a year not yet confirmed; the current user's display
     * name is passed along with the lock.
     */
    @CommitAfter
    public void onActionFromConfirm() {
        if (canEdit()) {
            annualProfessionalTaxService.lock(year, getCurrentShowCompanyId(), getCurrentUserDisplayName());
        }
    }

    /**
     * The guard repeats canUnlock, which reads the persisted year field; the unlock itself uses
     * the year passed as the event context.
     */
    @CommitAfter
    public void onActionFromUnlock(Integer year) {
        if (isSuperAdminLevel() && isConfirmed()) {
            annualProfessionalTaxService.unlock(year, getCurrentShowCompanyId());
        }
    }

    /**
     * Re-runs the grid query with the current filters, so the printout holds the same rows as the
     * list.
     */
    private StreamResponse onActionFromC2() {
        ReportCondition condition = new ReportCondition();
        List<AnnualProfessionalTax> annualProfessionalTaxs = listAnnualProfessionalTax();
        condition.put("annualProfessionalTaxs", annualProfessionalTaxs);
        condition.put("year", year);
        condition.put("companyId", getCurrentShowCompanyId());
        return printer_C2.print(condition);
    }

    /**
     * Same rows as C2, but it passes the company entity rather than only its id.
     */
    private StreamResponse onActionFromC3() {
        ReportCondition condition = new ReportCondition();
        List<AnnualProfessionalTax> annualProfessionalTaxs = listAnnualProfessionalTax();
        condition.put("annualProfessionalTaxs", annualProfessionalTaxs);
        condition.put("year", year);
        condition.put("company", getCurrentShowCompany());
        return printer_C3.print(condition);
    }

    /**
     * Its data comes from the service's non-taxable list, not from the grid query. When that list
     * is empty, a warning is shown and the component is returned, so no empty report is streamed.
     */
    public Object onActionFromC5() {
        ReportCondition condition = new ReportCondition();
        List<NonTaxable> nonTaxables = annualProfessionalTaxService.listNonTaxable(getCurrentShowCompanyId(), year);
        if (nonTaxables.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("nonTaxables", nonTaxables);
        condition.put("year", year);
        condition.put("company", getCurrentShowCompany());
        System.out.println("--------------------");
        return printer_C5.print(condition);
    }

    public boolean isConfirmed() {
        return annualProfessionalTaxService.isConfirmed(year, getCurrentShowCompanyId());
    }

    /**
     * Once a year is confirmed this turns false, and editing stays blocked until a super admin
     * unlocks the year.
     */
    public boolean canEdit() {
        if (canEditSalary() && !isConfirmed()) {
            return true;
        }
        return false;
    }

    public boolean canUnlock() {
        if (isSuperAdminLevel() && isConfirmed()) {
            return true;
        }
        return false;
    }
}
