/*
 * Lists the current company's monthly salary records in a paged grid and turns them into payroll
 * bank reports and a fixed-width payment file. The year, month, staff text, staff number and
 * settlement-method filters are kept in the session with @Persist. Each render resets the row
 * counter, reloads the rows through listMonthlySalary and re-sums the net pay. Each report action
 * runs the same query again with its own settlement method. An empty result re-renders the
 * component with a warning; otherwise the action returns the printer's response or, for BNU, a
 * text file built here.
 */
package mo.com.widebox.jchr.components;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Bank;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.enums.SettlementMethod;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class PaymentMethod extends BaseComponent {

    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Inject
    private AppService appService;

    @Inject
    private SalaryService salaryService;

    @Inject
    private CompanyService companyService;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private AlertManager alertManager;

    @InjectService("printer_B4")
    private ReportPrinter printer_B4;

    @InjectService("printer_B4_2")
    private ReportPrinter printer_B4_2;

    @InjectService("printer_B5")
    private ReportPrinter printer_B5;

    @InjectService("printer_B6")
    private ReportPrinter printer_B6;

    @InjectService("printer_B7")
    private ReportPrinter printer_B7;

    @InjectService("TFBPrinter")
    private ReportPrinter TFBPrinter;

    @InjectService("ICBCPrinter")
    private ReportPrinter ICBCPrinter;

    @InjectService("ICBCHKDPrinter")
    private ReportPrinter ICBCHKDPrinter;

    /**
     * Kept in the session so that the edit form's success handler can save the list that was
     * rendered; beginRender replaces it on every render.
     */
    @Persist
    @Property
    private List<MonthlySalary> rows;

    @Property
    private MonthlySalary row;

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

    @Persist
    @Property
    private SettlementMethod settlementMethod;

    /**
     * Net-pay sum of the rows loaded by the latest beginRender, shown through getTotalNetPayText.
     */
    @Property
    private BigDecimal totalNetPay;

    /**
     * Running row number; beginRender sets it back to 1 before the rows are listed.
     */
    private Integer index;

    /**
     * Returns the current value and then advances it, so three successive calls after beginRender
     * give 1, 2, 3; called before any beginRender, the unboxing of a null field throws
     * NullPointerException.
     */
    public Integer getIndex() {
        Integer index = this.index;
        this.index++;
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Depends on rows having been loaded by a render or kept from the session; with null rows this
     * throws.
     */
    public int getRowCount() {
        return rows.size();
    }

    @CommitAfter
    public void onSuccessFromEditForm() {
        salaryService.saveOrUpdateMonthlySalaries(rows);
        logPage("Updated Other Payroll", rows.toArray(new MonthlySalary[]{}));
    }

    /**
     * Returns the grid to its first page so that a new filter isn't shown on a page number that
     * may no longer exist.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    /**
     * Clears every filter; the next beginRender refills year and month with today's values, so the
     * list falls back to the current month, not to all records.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        year = null;
        month = null;
        staffInfo = null;
        staffNo = null;
        settlementMethod = null;
    }

    @BeginRender
    public void beginRender() {
        // Year and month are defaulted before the query, so a grid render never lists salaries
        // across all periods.
        if (year == null) year = CalendarHelper.yearOfToday();
        if (month == null) month = CalendarHelper.monthOfToday() + 1;
        index = 1;

        totalNetPay = BigDecimal.ZERO;
        // The grid uses the persisted settlement-method filter, which may be null and then matches
        // every method.
        rows = listMonthlySalary(settlementMethod);
        for (MonthlySalary ms : rows) {
            totalNetPay = MathHelper.sum(totalNetPay, ms.getNetPay());
        }
    }

    /**
     * Sums the loaded rows again instead of reading totalNetPay, and formats the sum with
     * StringHelper.format rather than formatNum.
     */
    public String getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (MonthlySalary salary : rows) {
            total = MathHelper.sum(total, salary.getNetPay());
        }
        return StringHelper.format(total);
    }

    public boolean canShow() {
        if (getRowCount() > 0) return true;
        return false;
    }

    /**
     * Builds a Hibernate Criteria query that joins staff under the alias "staff", keeps only the
     * company shown now, and sorts by staff number. Each optional filter is added only when set.
     * The settlement method comes from the parameter, which shadows the field: the grid passes the
     * field, and the report actions pass a fixed method.
     */
    private List<MonthlySalary> listMonthlySalary(SettlementMethod settlementMethod) {
        Criteria crit = session.createCriteria(MonthlySalary.class)
                .createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()))
                .addOrder(Order.asc("staff.staffNo"));
        if (!StringHelper.isBlank(staffInfo)) {
            // ilike with MatchMode.ANYWHERE is a case-insensitive substring match, so "an" matches
            // "Chan".
            crit.add(Restrictions.ilike("staff.staffInfo", staffInfo, MatchMode.ANYWHERE));
        }
        if (!StringHelper.isBlank(staffNo)) {
            crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }
        if (year != null) crit.add(Restrictions.eq("year", year));
        if (month != null) crit.add(Restrictions.eq("month", month));
        if (settlementMethod != null) crit.add(Restrictions.eq("settlementMethod", settlementMethod));
        // The department limit is applied only when the list has ids; an empty list adds no
        // department restriction.
        if (!getDepIds().isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", getDepIds()));
        }
        // Staff whose ids appear in the supervisor list are left out.
        if (!getSupervisorIds().isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }
        return crit.list();
    }

    /**
     * Autopay report that receives the rows and the company id. Returning this re-renders the
     * component so that the no-data warning shows instead of a download.
     */
    private Object onActionFromReportB4() {
        ReportCondition condition = new ReportCondition();
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.ATUOPAY);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("companyId", getCurrentShowCompanyId());
        return printer_B4.print(condition);
    }

    /**
     * Same autopay rows as B4, but the printer receives the company name instead of the id.
     */
    private Object onActionFromReportB4_2() {
        ReportCondition condition = new ReportCondition();
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.ATUOPAY);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("companyName", getCurrentCompanyName());
        return printer_B4_2.print(condition);
    }

    /**
     * The company is loaded before the empty check because its bank name, account number, contact
     * person and phone number go into the report with the row count.
     */
    private Object onActionFromReportB5() {
        ReportCondition condition = new ReportCondition();
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.ATUOPAY);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("count", monthlySalarys.size());
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("bankName", company.getBankName());
        condition.put("accountNo", company.getAccountNo());
        condition.put("contactPerson", company.getContactPerson());
        condition.put("phoneNo", company.getPhoneNo());
        condition.put("companyName", getCurrentCompanyName());
        return printer_B5.print(condition);
    }

    /**
     * Takes only cheque-settled rows and passes the selected year and month with the company name.
     */
    private Object onActionFromReportB6() {
        ReportCondition condition = new ReportCondition();
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.CHEQUE);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("companyName", getCurrentCompanyName());
        condition.put("year", year);
        condition.put("month", month);
        return printer_B6.print(condition);
    }

    /**
     * Same layout as B6, but for cash-settled rows.
     */
    private Object onActionFromReportB7() {
        ReportCondition condition = new ReportCondition();
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.CASH);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("companyName", getCurrentCompanyName());
        condition.put("year", year);
        condition.put("month", month);
        return printer_B7.print(condition);
    }

    /**
     * ICBC, ICBCHKD and TFB build identical conditions from the autopay rows and differ only in
     * which printer renders them.
     */
    private Object onActionFromICBC() {
        ReportCondition condition = new ReportCondition();
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.ATUOPAY);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("companyName", getCurrentCompanyName());
        condition.put("year", year);
        condition.put("month", month);
        return ICBCPrinter.print(condition);
    }

    private Object onActionFromICBCHKD() {
        ReportCondition condition = new ReportCondition();
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.ATUOPAY);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("companyName", getCurrentCompanyName());
        condition.put("year", year);
        condition.put("month", month);
        return ICBCHKDPrinter.print(condition);
    }

    private Object onActionFromTFB() {
        ReportCondition condition = new ReportCondition();
        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.ATUOPAY);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        condition.put("monthlySalarys", monthlySalarys);
        condition.put("companyName", getCurrentCompanyName());
        condition.put("year", year);
        condition.put("month", month);
        return TFBPrinter.print(condition);
    }

    // Builds the fixed-width autopay text file for BNU: account line, header line, one "D" line per staff, "ZY" trailer.
    private Object onActionFromBNU() {

        List<MonthlySalary> monthlySalarys = listMonthlySalary(SettlementMethod.ATUOPAY);
        if (monthlySalarys.isEmpty()) {
            alertManager.warn(getMessages().get("no-data"));
            return this;
        }
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        // The period end date comes from the company's cutoff day, and it fills both date fields
        // of the account line.
        Date endDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);

        String accountNo = formatAccount(company.getAccountNo(), 13);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        // With the dot removed below, the amount becomes nine digits in whole cents: 12345.6 gives
        // "0012345.60" and then "001234560"; amounts of ten million or more get more digits.
        DecimalFormat markFormat = new DecimalFormat("0000000.00");

        Date today = CalendarHelper.today();
        String endDateFormat = dateFormat.format(endDate);
        String todayFormat = dateFormat.format(today);


        // Account line: "A", a 13-digit account, "SR", the end date twice as yyMMdd, then "01",
        // which gives 29 characters when the account fits.
        String headerLine = new StringBuilder().append("A").append(accountNo)
                .append("SR").append(endDateFormat)
                .append(endDateFormat).append("01").toString();

        BigDecimal netPayTotal = BigDecimal.ZERO;
        StringBuffer buffer = new StringBuffer();
        for (MonthlySalary monthlySalary : monthlySalarys) {
            String bankAccount = formatAccount(monthlySalary.getBankAccount(), 13);
            String staffEngName = formatName(monthlySalary.getStaffEngName(), 20);
            BigDecimal netPay = monthlySalary.getNetPay();
            netPayTotal = MathHelper.sum(netPayTotal, netPay);
            String netPayText = markFormat.format(netPay).replace(".", "");

            // Detail line: "D", a 13-character account, a 20-character name and a 9-digit amount,
            // 43 characters in all; a blank account or name adds nothing and shortens the line.
            String line = new StringBuilder().append("D").append(bankAccount).
                    append(staffEngName).append(netPayText).toString();
            buffer.append(line);
            buffer.append("\r\n");
        }

        // Batch header: "H001", today as yyMMdd, the row count in 5 digits and the total in 15
        // digits without the dot. For 3 staff totalling 4500.50 that gives "00003" and
        // "000000000450050".
        DecimalFormat sizeFormat = new DecimalFormat("00000");
        int size = monthlySalarys.size();
        DecimalFormat markFormat2 = new DecimalFormat("0000000000000.00");
        String header = new StringBuilder().append("H001").append(todayFormat)
                .append(sizeFormat.format(size)).append(markFormat2.format(netPayTotal).replace(".", "")).toString();

        // Every detail line already ends in CRLF, so the extra CRLF before "ZY" leaves one empty
        // line above the trailer.
        String responseText = new StringBuilder().append(headerLine).append("\r\n").append(header).append("\r\n")
                .append(buffer.toString()).append("\r\n").append("ZY").toString();
        String filename = new StringBuilder("BNU_").append(dateFormat.format(today)).append(".txt").toString();
        // getBytes() uses the platform's default charset, so non-ASCII names are encoded to match
        // the server's setting.
        return new OctetStreamResponse(responseText.getBytes(), filename);
    }

    // Left-pads the account number with zeros up to the given size.
    private String formatAccount(String account, Integer size) {
        // A blank account gives "", not 13 zeros. One longer than size is returned unchanged
        // because the loop count is then negative; "12345" with size 13 gets 8 leading zeros.
        if (StringHelper.isBlank(account)) return "";
        int length = size - account.length();
        for (int i = 0; i < length; i++) {
            account = "0".concat(account);
        }
        return account;
    }

    // Cuts the name to 20 characters or right-pads it with spaces up to the given size.
    private String formatName(String name, Integer size) {
        if (StringHelper.isBlank(name)) return "";
        // The cut uses the fixed limit 20, not size, while padding uses size; "ABC" with size 20
        // gets 17 trailing spaces.
        if (name.length() > 20) return name.substring(0, 20);
        int length = size - name.length();
        for (int i = 0; i < length; i++) {
            name = name.concat(" ");
        }
        return name;
    }

    public String getTotalNetPayText() {
        return StringHelper.formatNum(totalNetPay);
    }

    /**
     * Builds a new display model on each call and turns sorting off for every column, so the grid
     * keeps the staff-number order from the query.
     */
    public BeanModel<MonthlySalary> getModel() {
        BeanModel<MonthlySalary> model = beanModelSource.createDisplayModel(MonthlySalary.class, getMessages());
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    /**
     * Shows the Chinese label of the current row's staff bank. It is empty when the staff has no
     * bank or the bank has no id yet.
     */
    public String getBankText() {
        Bank bank = row.getStaff().getBank();
        return bank != null && bank.getId() != null ? bank.getLabel(SysLanguageType.CHINESE) : "";
    }

}
