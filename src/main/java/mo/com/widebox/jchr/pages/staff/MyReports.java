/*
 * Staff page with a pay-slip tab plus one tab for each report code in REPORTS that the user may
 * print. beginRender sets a default year and falls back to the pay-slip tab when the active
 * category is not printable. It then loads the user's regular-payroll monthly salaries for that
 * year, latest month first. Report rights are read by name from the role as readReport_
 * properties. Pay slips stream in Chinese or English through the paySlipPrinter service.
 */
package mo.com.widebox.jchr.pages.staff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.services.PropertyAccess;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

// The staff member's own pay slips, and the reports of the Reports page that the role lets the staff member print.
public class MyReports extends StaffPage {
    public static final String PAY_SLIP = "paySlip";
    /**
     * Fixed order of the report codes, which getReports keeps.
     */
    private static final List<String> REPORTS = Arrays.asList("A1", "A2", "A3", "A4", "A8", "A10", "A11", "A12", "B1", "B2");

    @InjectService("paySlipPrinter")
    private ReportPrinter paySlipPrinter;
    @Inject
    private SalaryService salaryService;
    @Inject
    private Session session;
    @Inject
    private PropertyAccess propertyAccess;
    @Inject
    private ComponentResources resources;

    @Persist
    @Property
    private Integer year;
    @Property
    private List<MonthlySalary> rows;
    @Property
    private MonthlySalary row;
    @Property
    private String report;

    @Override
    @SuppressWarnings("unchecked")
    public void beginRender() {
        super.beginRender();
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        // Also covers a null or unknown category, which canPrint rejects.
        if (!canPrint(getActiveCategory())) {
            setActiveCategory(PAY_SLIP);
        }
        rows = session.createCriteria(MonthlySalary.class)
                .add(Restrictions.eq("staff.id", getCurrentUserId()))
                .add(Restrictions.eq("year", year))
                .add(Restrictions.eq("payrollType", PayrollType.REGULAR_PAYROLL))
                .addOrder(Order.desc("month"))
                .list();
    }

    public boolean canPrint(String report) {
        // && binds tighter than ||, so the pay slip is always allowed. Any other code must be in
        // REPORTS, the user must have the read-report right, and the role's readReport_ property
        // for that code must be true; for A3 that is readReport_A3, and a null value counts as
        // false.
        return PAY_SLIP.equals(report) || REPORTS.contains(report) && canReadReport()
                && Boolean.TRUE.equals(propertyAccess.get(getRole(), "readReport_" + report));
    }

    public List<String> getReports() {
        List<String> list = new ArrayList<String>();
        for (String report : REPORTS) {
            if (canPrint(report)) {
                list.add(report);
            }
        }
        return list;
    }

    public String getReportLabel() {
        return getMessages().get("report-" + report);
    }

    public void onCategory(String report) {
        setActiveCategory(report);
    }

    public Object getActiveBlock() {
        // Looks up the block named by the active category, which beginRender has already made
        // printable.
        return resources.getBlock(getActiveCategory());
    }

    public StreamResponse onActionFromPaySlipC(Integer year, Integer month) {
        return printPaySlip(year, month, SysLanguageType.CHINESE);
    }

    public StreamResponse onActionFromPaySlipE(Integer year, Integer month) {
        return printPaySlip(year, month, SysLanguageType.ENGLISH);
    }

    private StreamResponse printPaySlip(Integer year, Integer month, SysLanguageType language) {
        // Always loads the current user's own salary; the year and month from the link only choose
        // which month.
        MonthlySalary monthlySalary = salaryService.findMonthlySalary(getCurrentUserId(), year, month, PayrollType.REGULAR_PAYROLL);
        // A salary without an id counts as no slip. Returning null makes Tapestry re-render the
        // page instead of streaming a file.
        if (monthlySalary.getId() == null) {
            return null;
        }
        ReportCondition condition = new ReportCondition();
        // The printer receives a one-item list, the period, the shown company and the language.
        condition.put("monthlySalaries", Arrays.asList(monthlySalary));
        condition.put("year", year);
        condition.put("month", month);
        condition.put("companyId", getCurrentShowCompanyId());
        condition.put("language", language);
        return paySlipPrinter.print(condition);
    }
}
