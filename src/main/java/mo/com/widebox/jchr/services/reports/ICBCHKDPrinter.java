/*
 * Builds a one-sheet Excel payroll file for an HKD transfer through SimpleExcelPrinter. listRows
 * reads the "monthlySalarys" list from the report condition, and parse turns each salary into six
 * cells. Those cells are a blank first cell, the staff bank account, "HKD", the converted net pay,
 * the trimmed English name, and a reference made from a fixed prefix and the row's position.
 * writeRow takes each cell's format from the template row START_ROW.
 */
package mo.com.widebox.jchr.services.reports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

public class ICBCHKDPrinter extends SimpleExcelPrinter {

    /**
     * Shared by getDetailStartRow and writeRow, so detail data and template styling both start at
     * sheet row 1.
     */
    private static final Integer START_ROW = 1; 


    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return START_ROW;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        // An unchecked cast: the condition must hold a List of MonthlySalary under
        // "monthlySalarys", and each salary must have a Staff.
        List<MonthlySalary> monthlySalarys = (List<MonthlySalary>) condition.get("monthlySalarys");
        int size = monthlySalarys.size();
        Object[][] cells = new Object[size][];
        for (int i = 0; i < size; i++) {
            cells[i] = parse(i, monthlySalarys.get(i));
        }
        return cells;
    }

    /**
     * The index i is the row's zero-based position in the list, used only for the reference cell.
     */
    private Object[] parse(int i, MonthlySalary monthlySalary) {
        Object[] row = new Object[6];
        Staff staff = monthlySalary.getStaff();
        row[0] = "";
        row[1] = staff.getBankAccount();
        row[2] = "HKD";
        BigDecimal netPay = monthlySalary.getNetPay();
        // Net pay converted to HKD at a fixed rate of 1.03
        BigDecimal netPayHKD = netPay == null ? BigDecimal.ZERO : netPay.divide(new BigDecimal(1.03), 2, RoundingMode.HALF_UP);
        row[3] = StringHelper.format(netPayHKD);
        row[4] = StringHelper.trim(staff.getEngName());
        // The reference is numbered from 1, so the third salary gets the prefix followed by 3.
        row[5] = "\u85aa\u8cc7" + (i + 1);
        return row;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            // The template position is the start row for every cell, so all detail rows copy that
            // row's format column by column.
            writeCellByTemplate(sheet, row, col, values[col], START_ROW, col);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {

    }

    @Override
    protected String getSheetName(int index, ReportCondition condition) {
        return "sheet";
    }

    @Override
    protected String getReportName(ReportCondition condition){
        // A fixed name replaces the base class's report name for this export.
        return "ICBC-HKD";
    }
}
