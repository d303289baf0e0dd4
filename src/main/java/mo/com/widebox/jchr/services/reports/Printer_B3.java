/*
 * Builds a one-sheet monthly leave balance report from the annual policies in the report
 * condition. listRows turns each policy into a 15-value row using leave summaries from
 * LeaveService. The summaries run up to the end of the requested month and use a valid date taken
 * from the company's last rule. writeRow then writes each value with the format of the same column
 * in detail start row 6, and writeParpameters fills the company name and an "As of" title.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.dtos.LeaveSummaryData;
import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.LeaveService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Monthly Leave Balance Report
 */
public class Printer_B3 extends SimpleExcelPrinter {
    @Inject
    private LeaveService leaveService;
    @Inject
    private AppService appService;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return 6;
    }

    /**
     * Each policy's row is built independently. The end date passes the requested month with day
     * 0, the same pattern getValidDate uses for rules whose day is 0.
     */
    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        List<AnnualPolicy> annualPolicys = (List<AnnualPolicy>) condition.get("annualPolicys");
        Long companyId = (Long) condition.get("companyId");

        Integer year = (Integer) condition.get("year");
        Integer month = (Integer) condition.get("month");

        Date validDate = getValidDate(companyId, year);
        Date end = CalendarHelper.createDate(year, month, 0);

        int size = annualPolicys.size();
        Object[][] cells = new Object[size][];
        for (int i = 0; i < size; i++) {
            cells[i] = parse(i, companyId, annualPolicys.get(i), end, validDate, year);
        }
        return cells;
    }

    /**
     * Returns null when the last rule has no id, and that null is passed on to LeaveService.
     * Otherwise the date uses the report year with the rule's month and day: a non-zero day passes
     * month - 1, while day 0 passes the month unchanged.
     */
    private Date getValidDate(Long companyId, Integer year) {
        Rule rule = appService.findLastRule(companyId);
        if (rule.getId() == null) {
            return null;
        }
        Integer day = rule.getDay();
        Integer month = rule.getMonth();
        return CalendarHelper.createDate(year, day != 0 ? month - 1 : month, day);
    }

    /**
     * The first summary entry fills columns 5, 6 and 8 to 10, and the second fills 11 to 14.
     * Column 7 comes from the policy itself. An empty list gives blank summaries for both.
     * Positions follow the running col counter, so inserting a value shifts every later column.
     */
    private Object[] parse(int i, Long companyId, AnnualPolicy annualPolicy, Date end, Date validDate, Integer year) {
        List<LeaveSummaryData> list = leaveService.listLeaveSummaryData(companyId, annualPolicy.getStaffId(), year, false, validDate, true, end);
        LeaveSummaryData alData = list.isEmpty() ? new LeaveSummaryData() : list.get(0);
        LeaveSummaryData clData = list.isEmpty() ? new LeaveSummaryData() : list.get(1);
        // Fifteen slots match the 15 assignments below exactly.
        Object[] row = new Object[15];
        int col = 0;
        row[col++] = (i + 1);//0
        row[col++] = annualPolicy.getStaffNo();
        row[col++] = annualPolicy.getStaffEngName();
        row[col++] = annualPolicy.getPreferredName();
        row[col++] = annualPolicy.getHireDateText();

        row[col++] = alData.getTransfer();
        row[col++] = alData.getTransferTaken();
        row[col++] = annualPolicy.getManually();
        row[col++] = alData.getEarned();
        row[col++] = alData.getTaken();//9
        row[col++] = alData.getBalance();

        row[col++] = clData.getTransfer();
        row[col++] = clData.getEarned();
        row[col++] = clData.getTaken();
        row[col++] = clData.getBalance();

        return row;
    }

    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    /**
     * Every column uses detail start row 6 of the same column as its format template.
     */
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], getDetailStartRow(), col);
        }
    }

    /**
     * The month is not zero-padded, so month 3 gives a title ending in "-3)".
     */
    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        String companyName = (String) condition.get("companyName");
        Integer year = (Integer) condition.get("year");
        Integer month = (Integer) condition.get("month");

        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 0, 0, companyName);
        writeCell(sheet, 1, 0, "Monthly Leave Balance Report (As of " + year + "-" + month + ")");
    }


    @Override
    protected String getSheetName(int index, ReportCondition condition) {
        return "Monthly Leave Balance Report";
    }
}
