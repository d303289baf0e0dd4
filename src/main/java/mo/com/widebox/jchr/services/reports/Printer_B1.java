/*
 * Fills a one-sheet yearly tax report with one row per staff member, holding twelve monthly
 * amounts and a SUM formula. It then drops the columns of months not listed in the condition and
 * writes a "Sub-Total" label. writeSheet fixes the order: heading cells, detail rows, unused-row
 * removal using the detail count, then column removal. Detail cells copy formats from template row
 * EXAMPLE_ROW, which is also the first detail row.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jxl.Cell;
import jxl.format.CellFormat;
import jxl.write.Formula;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import mo.com.widebox.jchr.dtos.PrinterB1AndB2Row;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

public class Printer_B1 extends SimpleExcelPrinter {

    public static final Integer EXAMPLE_ROW = 6;
    /**
     * Zero-based column of month 1 (E). Month m sits at column m + 3, so month 12 is P.
     */
    public static final Integer MONTH_START_COL = 4;

    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        return null;
    }

    /**
     * Columns are removed last because the detail cells and the SUM formula are written at fixed
     * positions for all twelve months. Any exception is rethrown unchecked.
     */
    @Override
    protected void writeSheet(WritableWorkbook book, int index, ReportCondition condition) {
        try {
            writeParpameters(book, index, condition);
            int size = writeDetails(book, index, condition);
            removeUselessRows(book, index, size);
            removeUselessColumns(book, index, condition);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected int writeDetails(WritableWorkbook book, int index, ReportCondition condition) {
        WritableSheet sheet = book.getSheet(index);
        List<PrinterB1AndB2Row> rows = (List<PrinterB1AndB2Row>) condition.get("rows");
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            writeCell(sheet, i, rows.get(i));
        }

        return size;
    }

    /**
     * Position in the list is the column: A row number, B staff number, C name, D tax number, E to
     * P the twelve amounts, and Q the total. The formula at position 16 records size 17, which the
     * contains(j + 1) test matches. For the first row (sheet row 6) the formula reads SUM(E7:P7).
     */
    private void writeCell(WritableSheet sheet, int i, PrinterB1AndB2Row row) {
        List<Object> array = new ArrayList<Object>();
        List<Integer> indexsForFormula = new ArrayList<Integer>();
        int index = i + getDetailStartRow();

        array.add(i + 1);
        array.add(row.getStaffNo());
        array.add(row.getStaffName());
        array.add(row.getStaffTaxNo());
        array.add(row.getAmount0());
        array.add(row.getAmount1());
        array.add(row.getAmount2());
        array.add(row.getAmount3());
        array.add(row.getAmount4());
        array.add(row.getAmount5());
        array.add(row.getAmount6());
        array.add(row.getAmount7());
        array.add(row.getAmount8());
        array.add(row.getAmount9());
        array.add(row.getAmount10());
        array.add(row.getAmount11());

        array.add("SUM(E" + (index + 1) + ":" + "P" + (index + 1) + ")");
        indexsForFormula.add(array.size());

        int size = array.size();
        for (int j = 0; j < size; j++) {
            writeCellByTemplate(sheet, index, j, array.get(j), indexsForFormula.contains(j + 1));
        }
    }

    private void writeCellByTemplate(WritableSheet sheet, int row, int col, Object value, boolean isFormula) {

        if (isFormula) {
            writeCellFormula(sheet, row, col, (String) value);
        } else {
            writeCellByTemplate(sheet, row, col, value, EXAMPLE_ROW, col);
        }
    }

    /**
     * Formula cells take their format from the template row at the same column. Write exceptions
     * are printed rather than thrown.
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

    protected int getDetailStartRow() {
        return EXAMPLE_ROW;
    }

    /**
     * 500 minus the start row of 6 gives 494.
     */
    protected int getDetailMaxRows() {
        return 500 - getDetailStartRow();
    }

    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        String companyName = (String) condition.get("companyName");
        Integer year = (Integer) condition.get("year");
        WritableSheet sheet;
        sheet = book.getSheet(0);
        writeCell(sheet, 0, 0, companyName);
        writeCell(sheet, 1, 3, year);
    }

    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    protected String getSheetName(int index, ReportCondition condition) {
        return "Pro. Tax Report";
    }

    /**
     * Walks the months from 12 down to 1, so removing a column does not shift the columns of
     * months still to be checked. The label position comes from counts: 10 rows and 3 kept months
     * give 17 and 6 (7 + 10, 3 + 3). months is only tested with contains, so a value outside 1 to
     * 12 removes nothing but still counts in months.size().
     */
    protected void removeUselessColumns(WritableWorkbook book, int index, ReportCondition condition) {
        Set<Integer> months = (Set<Integer>) condition.get("months");
        List<PrinterB1AndB2Row> rows = (List<PrinterB1AndB2Row>) condition.get("rows");
        WritableSheet sheet = book.getSheet(0);
        for (int i = 12; i >= 1; i--) {
            if (!months.contains(i)) {
                sheet.removeColumn(i - 1 + MONTH_START_COL);
            }
        }
        int i = 7 + rows.size();
        int j = MONTH_START_COL - 1 + months.size();
        writeCell(sheet, i, j, "Sub-Total");
    }


}
