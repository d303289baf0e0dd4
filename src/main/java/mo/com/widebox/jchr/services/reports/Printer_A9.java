/*
 * Builds the one-sheet payroll master spreadsheet for a company and month from a list of monthly
 * salaries passed in the report condition. writeParpameters fills the heading cells. writeDetails
 * then walks the salaries in list order. For each salary it sorts adjustments, revisions and leave
 * amounts into a positive bucket and a non-positive bucket, and writeCell lays out one row of
 * values and SUM formulas. Every detail cell copies its format from the same column of template
 * row EXAMPLE_ROW, which is also the first detail row.
 */
package mo.com.widebox.jchr.services.reports;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Cell;
import jxl.format.CellFormat;
import jxl.write.Formula;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import mo.com.widebox.jchr.entities.Adjustment;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.entities.enums.PayrollMainType;
import mo.com.widebox.jchr.entities.enums.SalaryType;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RevisionService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class Printer_A9  extends SimpleExcelPrinter{
    /**
     * Zero-based row whose cell formats are copied into every detail cell. getDetailStartRow
     * returns it too, so the first salary row is written over the template row itself.
     */
    public static final Integer EXAMPLE_ROW = 4;
    @Inject
    private Messages messages;
    @Inject
    private Dao dao;
    @Inject
    private RevisionService revisionService;
    @Inject
    private AppService appService;

    /**
     * Builds two date windows. The cutoff-date period from AppService bounds the revisions counted
     * as adjustments, while the calendar month bounds each staff member's working-day span.
     * Returns the number of salaries written.
     */
    protected int writeDetails(WritableWorkbook book, int index, ReportCondition condition) {
        WritableSheet sheet = book.getSheet(index);
        List<MonthlySalary> monthlySalaries = (List<MonthlySalary>) condition.get("monthlySalaries");
        Integer year = (Integer) condition.get("year");
        Integer month = (Integer) condition.get("month");
        Long companyId = (Long) condition.get("companyId");

        // The company is loaded only for its cutoff date, which shifts the period used for
        // revisions.
        Company company = dao.findById(Company.class,companyId);

        Integer cutoffDate = company.getCutoffDate();

        Date beginByCutoffDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endByCutoffDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
        // Calendar month bounds: the start passes month - 1 with day 1, and the end passes month
        // unchanged with day 0.
        Date beginByMonth = CalendarHelper.createDate(year, month - 1, 1);
        Date endByMonth = CalendarHelper.createDate(year, month, 0);

        int size = monthlySalaries.size();
        for (int i = 0; i < size; i++) {
            MonthlySalary monthlySalary = monthlySalaries.get(i);
            BigDecimal[] adjustments = handleAdjustment(beginByCutoffDate, endByCutoffDate, monthlySalary);
            writeCell(sheet, i, monthlySalary, adjustments, beginByMonth, endByMonth);
        }

        return size;
    }

    /**
     * Returns two sums in a fixed order, later written to columns AA and AE: slot 0 collects
     * positive amounts and slot 1 the rest. The sources are the salary's saved Adjustment rows
     * ordered by id, the staff member's revisions in the cutoff period, and six amount fields on
     * the salary itself.
     */
    private BigDecimal[] handleAdjustment(Date begin, Date end, MonthlySalary monthlySalary) {
        BigDecimal[] array = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
        List<Adjustment> adjustments = dao.list(Adjustment.class, Arrays.asList(Restrictions.eq("monthlySalary.id", monthlySalary.getId())), Order.asc("id"));
        List<RevisionBase> revisions = revisionService.listRevision(monthlySalary.getStaffId(), begin, end);
        for (Adjustment adjustment : adjustments) {
            handle(array, adjustment.getAmount());
        }

        for (RevisionBase revision : revisions) {
            handle(array, revision.getAmount());
        }

        handle(array, monthlySalary.getAnnualLeave());
        handle(array, monthlySalary.getCompensationLeave());
        handle(array, monthlySalary.getHourlyLeave());
        handle(array, monthlySalary.getAdjustment1());
        handle(array, monthlySalary.getAdjustment2());
        handle(array, monthlySalary.getAdjustment3());
        return array;
    }

    /**
     * Null amounts are skipped. An amount above zero goes into slot 0 through MathHelper.sum,
     * while zero or a negative amount goes into slot 1 through MathHelper.subtract; slot 1 ends up
     * in column AE, which the AF formula subtracts.
     */
    private void handle(BigDecimal[] array, BigDecimal amount) {
        if (amount == null) {
            return;
        }
        if (amount.compareTo(BigDecimal.ZERO)>0) {
            array[0] = MathHelper.sum(array[0], amount);
        } else {
            array[1] = MathHelper.subtract(array[1], amount);
        }
    }

    /**
     * Builds the row as a list whose position is the column (0 = A, 14 = O, 21 = V, up to 41 =
     * AP). After each formula string is added, the list size is recorded; that size equals the
     * formula's column plus one, hence the contains(j + 1) test below. Example: V is added at
     * position 21, the size becomes 22, and j = 21 matches.
     */
    private void writeCell(WritableSheet sheet, int i, MonthlySalary salary, BigDecimal[] adjustments, Date beginByMonth, Date endByMonth) {
        List<Object> array = new ArrayList<Object>();
        List<Integer> indexsForFormula = new ArrayList<Integer>();
        // Zero-based sheet row. Formulas use index + 1 because spreadsheet row numbers start at 1,
        // so salary 0 lands on row 4 and its V cell reads SUM(O5:U5).
        int index = i + getDetailStartRow();
        Staff staff = salary.getStaff();
        array.add(i+1);
        array.add(salary.getStaffNo());
        array.add(staff.getEngName());
        array.add(staff.getPreferredName());
        array.add(staff.getCompanyPlace().getEngName());
        array.add(staff.getDivision().getEngName());
        array.add(staff.getDepartment().getEngName());
        array.add(staff.getPosition().getEngName());
        array.add(staff.getHireDateText());
        array.add(staff.getLastDayText());
        // Only MONTHLY prints M; any other salary type, including null, prints H.
        array.add(SalaryType.MONTHLY.equals(salary.getSalaryType()) ? "M" : "H");

        // Worked span inside the calendar month, clipped by hire date and last day. The count of
        // dates between the two ends goes to column N as text.
        Date[] dates = getBeginAndEnd(staff, beginByMonth, endByMonth);
        array.add(StringHelper.format(dates[0]));
        array.add(StringHelper.format(dates[1]));
        int length = CalendarHelper.getDatesBetween(dates[0], dates[1]).length;
        array.add(StringHelper.toString(length));

        array.add(salary.getBaseSalary());          //O
        array.add(salary.getGuaranteedCommission());//P
        array.add(salary.getMeal());                //Q
        array.add(salary.getTransportation());      //R
        array.add(salary.getHousing());             //S
        array.add(salary.getOtherAllowance1());     //T
        array.add(salary.getOtherAllowance2());     //U
        array.add("SUM(O" + (index+1) + ":" + "U" + (index+1) + ")");  //V
        indexsForFormula.add(array.size());
        // The three incentive fields are summed into a single value for column W.
        array.add(MathHelper.sum(salary.getOtherIncentive1(),salary.getOtherIncentive2(),salary.getOtherIncentive3()));  //W
        array.add(salary.getCommission());              //X
        array.add(salary.getCompOfOvertime());           //Y
        array.add(salary.getWorkAtHoliday());          //Z
        array.add(adjustments[0]);  //AA
        array.add(salary.getDiscretionaryBonus());   //AB
        array.add("SUM(V" + (index+1) + ":" + "AB" + (index+1) + ")");  //AC
        indexsForFormula.add(array.size());
        array.add(salary.getNoPayLeave());          //AD
        array.add(adjustments[1]);     //AE
        // Net before tax: the gross in AC minus AD and AE, written as a SUM with negated
        // references.
        array.add("SUM(AC" + (index+1) + "," + "-AD" + (index+1) + "," + "-AE" + (index+1) + ")");   //AF
        indexsForFormula.add(array.size());
        array.add(salary.getTax());     //AG
        array.add(salary.getSsf());    //AH
        array.add(salary.getSsfEmployer());  //AI
        // AJ totals the deduction columns AD, AE, AG and AH.
        array.add("SUM(AD" + (index+1) + "," + "AE" + (index+1) + "," + "AG" + (index+1) + "," + "AH" + (index+1) + ")");       //AJ
        indexsForFormula.add(array.size());
        // Column AK is always written as zero.
        array.add(BigDecimal.ZERO);                         //AK
        array.add(salary.getNonTaxableAllowance());    //AL
        array.add(salary.getPrepay());                 //AM
        // Net pay: AF less AG, AH and AM, plus AL. The value in AI is not part of this sum.
        array.add("SUM(AF" + (index+1) + ",-AG" + (index+1) + ",-AH" + (index+1) + ",-AM" + (index+1) + ",AL" + (index+1) + ")");       //AN
        indexsForFormula.add(array.size());
        // AO stays blank, but its slot keeps AP at position 41.
        array.add("");       //AO

        // The settlement method is shown through a message key built from "SettlementMethod." plus
        // the method's string form.
        array.add(messages.get("SettlementMethod." + salary.getSettlementMethod()));       //AP
        int size = array.size();

        for (int j = 0; j < size; j++) {
            writeCellByTemplate(sheet, index, j, array.get(j), indexsForFormula.contains(j + 1));
        }
    }

    /**
     * The start moves to the hire date when hiring falls on or after the month's first day, and
     * the end moves to the last day when that falls on or before month end. Example: a hire date
     * on the 10th gives a span from the 10th to month end. A hire date before the month, or a last
     * day after it, leaves the month bound in place.
     */
    private Date[] getBeginAndEnd(Staff staff, Date beginByMonth, Date endByMonth) {
        Date hireDate = staff.getHireDate();
        Date lastDay = staff.getLastDay();
        Date begin = beginByMonth;
        Date end = endByMonth;
        if (hireDate != null && !beginByMonth.after(hireDate)) {
            begin = hireDate;
        }
        if (lastDay != null && !endByMonth.before(lastDay)) {
            end = lastDay;
        }
        return new Date[]{begin, end};
    }

    /**
     * Formula columns get a Formula cell. Every other value goes to the inherited template writer
     * with template row EXAMPLE_ROW and the same column.
     */
    private void writeCellByTemplate(WritableSheet sheet, int row, int col, Object value, boolean isFormula) {

        if (isFormula) {
            writeCellFormula(sheet, row, col, (String) value);
        } else {
            writeCellByTemplate(sheet, row, col, value, EXAMPLE_ROW, col);
        }
    }

    /**
     * Takes the format of the same column in the template row, so formula cells look like the
     * value cells. Write exceptions are printed, and the remaining cells are still written.
     */
    private void writeCellFormula(WritableSheet sheet, int row, int col, String formula) {
        try {
            Cell cell = sheet.getCell(col, EXAMPLE_ROW);
            CellFormat cf = cell.getCellFormat();
            sheet.addCell(new Formula(col, row, formula, cf));
        } catch (RowsExceededException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detail rows are written by writeDetails, so no row array is built here.
     */
    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {

        return null;
    }

    protected int getDetailStartRow() {
        return EXAMPLE_ROW;
    }

    /**
     * 400 minus the start row of 4 gives 396.
     */
    protected int getDetailMaxRows() {
        return 400 - getDetailStartRow();
    }

    /**
     * Writes the heading values: the company name, an English "MMM yyyy" title with the payroll
     * type, the month label, and the number of days in the month. Locale.ENGLISH keeps month
     * abbreviations such as "Mar" independent of the server locale.
     */
    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        Integer year = (Integer) condition.get("year");
        Integer month = (Integer) condition.get("month");
        PayrollMainType type = (PayrollMainType) condition.get("type");
        String companyName = (String) condition.get("companyName");

        WritableSheet sheet = book.getSheet(0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
        Date date = CalendarHelper.createDate(year, month - 1, 1);
        writeCell(sheet, 0, 0, companyName);
        writeCell(sheet, 0, 6, dateFormat.format(date) + " Payroll Master(" + type + ")");
        writeCell(sheet, 1, 3, dateFormat.format(date));
        writeCell(sheet, 1, 5, CalendarHelper.daysOfMonth(year, month));
    }

    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    /**
     * The sheet name embeds the payroll type's string form.
     */
    protected String getSheetName(int index, ReportCondition condition) {
        PayrollMainType type = (PayrollMainType) condition.get("type");
        return "Payroll Report(" + type + ")";
    }
}
