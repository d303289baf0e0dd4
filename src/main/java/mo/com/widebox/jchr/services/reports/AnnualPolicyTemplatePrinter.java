/*
 * Produces a single-sheet Excel leave balance template through SimpleExcelPrinter's hooks.
 * listRows turns the "staffs" list in the report condition into one row per staff member: staff
 * number, English name and seven columns preset to "0.00". writeRow styles each cell from the
 * template. getOutputFilename builds the name from the "company" condition entry. The condition
 * must carry both "staffs" and "company", or the casts and calls here fail.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Staff;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AnnualPolicyTemplatePrinter extends SimpleExcelPrinter {

    @Inject
    private Messages messages;

    @Override
    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        // An unchecked cast: the caller must put a List of Staff under "staffs", and a missing
        // entry throws a NullPointerException on size().
        List<Staff> staffs = (List<Staff>) condition.get("staffs");
        int size = staffs.size();
        // Rows keep the list's order; an empty list yields an empty array, so the sheet has no
        // detail rows.
        Object[][] cells = new Object[size][];
        for (int i = 0; i < size; i++) {
            cells[i] = createRow(staffs.get(i));
        }
        return cells;
    }

    private Object[] createRow(Staff staff) {
        // Nine cells, matching the template's columns: two identity cells followed by seven
        // balances written as the text "0.00".
        Object[] row = new Object[9];
        row[0] = staff.getStaffNo();
        row[1] = staff.getEngName();
        row[2] = "0.00";
        row[3] = "0.00";
        row[4] = "0.00";
        row[5] = "0.00";
        row[6] = "0.00";
        row[7] = "0.00";
        row[8] = "0.00";
        return row;
    }

    @Override
    protected int getDetailStartRow() {
        // Detail rows begin at sheet row index 1.
        return 1;
    }

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {

    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            // Every cell passes 6 and its own column as the template position, unlike the ICBC
            // printers, which pass their start row.
            writeCellByTemplate(sheet, row, col, values[col], 6, col);
        }
    }

    @Override
    protected String getSheetName(int index, ReportCondition condition) {
        return "Template";
    }

    @Override
    protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
        // A company without a create year still works, because concatenating a null Integer
        // produces "null" in the name.
        Company company = (Company) condition.get("company");
        Integer createYear = company.getCreateYear();
        // The result is the English name, then "(<year> Leave Balance Template)_", then the report
        // name, then the format's suffix.
        return company.getEngName() + "(" + createYear + " Leave Balance Template)_" +
                getReportName(condition) + getFilenameSurfix(outputFormat);
    }
}
