/*
 * Builds a one-sheet Excel payroll file for ICBC transfers through SimpleExcelPrinter. listRows
 * reads the "monthlySalarys" list from the report condition, keeping its order, and parse maps
 * each salary to five cells. Those cells are the bank's Chinese label, the payee name with spaces
 * removed, the bank account, the formatted net pay and a blank last cell. Unlike the HKD variant,
 * the net pay is written unconverted. writeRow styles each cell from template row START_ROW.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Bank;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

public class ICBCPrinter extends SimpleExcelPrinter {

    /**
     * Both the detail start and the template row used in writeRow come from this value, so they
     * stay aligned.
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
        // An unchecked cast: the caller must supply a List of MonthlySalary under
        // "monthlySalarys", and each salary needs a Staff.
        List<MonthlySalary> monthlySalarys = (List<MonthlySalary>) condition.get("monthlySalarys");
        int size = monthlySalarys.size();
        Object[][] cells = new Object[size][];
        for (int i = 0; i < size; i++) {
            cells[i] = parse(i, monthlySalarys.get(i));
        }
        return cells;
    }

    private Object[] parse(int i, MonthlySalary monthlySalary) {
        Object[] row = new Object[5];
        Staff staff = monthlySalary.getStaff();
        Bank bank = staff.getBank();
        String bankInfo = "";
        // An unsaved bank with no id counts as no bank, and the first cell stays empty.
        if (bank != null && bank.getId() != null) {
            bankInfo = bank.getLabel(SysLanguageType.CHINESE);
        }
        row[0] = bankInfo;
        String engName = staff.getEngName();
        // The Chinese name is used only when StringHelper treats the English name as blank.
        String name = StringHelper.isBlank(engName) ? staff.getChiName() : engName;
        // All spaces are stripped, e.g. "AB CD" becomes "ABCD", applied to whichever name was
        // chosen.
        row[1] = name.replace(" ", "");
        row[2] = staff.getBankAccount();
        // The net pay is written as stored, with no currency conversion.
        row[3] = StringHelper.format(monthlySalary.getNetPay());
        row[4] = "";
        return row;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            // Each cell copies its format from the same column of row START_ROW.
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
        return "ICBC";
    }
}
