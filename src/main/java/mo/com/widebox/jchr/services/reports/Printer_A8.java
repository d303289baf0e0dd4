/*
 * Fills an Excel template sheet through jxl with one row per staff member taken from position
 * records, under header cells for the company name and the reporting period. Only the first record
 * met for each staff id is kept, in the condition's list order. The kept rows are numbered from 1
 * without gaps. Each row has 21 columns, and every cell is written using the template position at
 * row 6 and the same column. The report always has one sheet, and the header is written to sheet
 * 0.
 */
package mo.com.widebox.jchr.services.reports;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A8 extends SimpleExcelPrinter {
    @Inject
    private Messages messages;

    @Override
    protected Object[][] listRows(WritableWorkbook book, int sheetNo, ReportCondition condition) {
        List<PositionRecord> positionRecords = (List<PositionRecord>) condition.get("positionRecords");
        Set<Long> staffSet = new HashSet<Long>();
        List<Object[]> cells = new ArrayList<Object[]>();
        int j = 0;
        for (int i = 0, size = positionRecords.size(); i < size; i++) {
            PositionRecord positionRecord = positionRecords.get(i);
            // HashSet.add returns false for a staff id already seen, so later records for that
            // staff are skipped and j counts only the kept rows.
            if (staffSet.add((positionRecord.getStaffId()))) {
                cells.add(createRow(j++, positionRecord));
            }
        }
        // The zero-length outer array makes toArray allocate one sized to the list. Each element
        // is a 21-entry row built by createRow.
        return cells.toArray(new Object[0][24]);
    }

    /**
     * Column 0 is the 1-based sequence number, and column 13 is always "M". Column 9 is the
     * message under "StaffCategory." plus the category. Column 10 reads "Local" only when the
     * staff's local flag equals YES, and "Non Local" otherwise.
     */
    private Object[] createRow(int i, PositionRecord positionRecord) {
        Object[] row = new Object[21];
        Staff staff = positionRecord.getStaff();
        row[0] = i + 1;
        row[1] = staff.getStaffNo();
        row[2] = staff.getEngName();
        row[3] = staff.getPreferredName();
        row[4] = staff.getChiName();
        row[5] = positionRecord.getDivision().getEngName();
        row[6] = positionRecord.getDepartment().getEngName();
        row[7] = positionRecord.getPosition().getEngName();
        row[8] = positionRecord.getGrading().getEngName();
        row[9] = messages.get("StaffCategory." + positionRecord.getCategory());
        row[10] = staff.getLocal().equals(YesOrNo.YES) ? "Local" : "Non Local";
        row[11] = staff.getIdNo();
        row[12] = staff.getHireDateText();
        row[13] = "M";
        row[14] = positionRecord.getMonthlySalary();
        row[15] = positionRecord.getGuaranteedCommission();
        row[16] = positionRecord.getMeal();
        row[17] = positionRecord.getTransportation();
        row[18] = positionRecord.getHousing();
        row[19] = staff.getBankName();
        row[20] = staff.getBankAccount();
        return row;
    }

    @Override
    protected int getDetailStartRow() {
        return 6;
    }

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    /**
     * Always writes to sheet 0, which fits getTotalSheets returning 1. The company's Chinese name
     * goes to (0,0), and the begin and end dates go to (0,12) and (0,14). The dates are formatted
     * as day, English month abbreviation and four-digit year, such as "05-Mar-YYYY".
     */
    protected void writeParpameters(WritableWorkbook book, int sheetNo, ReportCondition condition) {
        Company company = (Company) condition.get("company");
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");
        SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 0, 0, company.getChiName());
        writeCell(sheet, 0, 12, date.format(beginDate));
        writeCell(sheet, 0, 14, date.format(endDate));
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    /**
     * Each value in column col is written using the template cell at row 6 and the same column, so
     * every detail row copies row 6's layout.
     */
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], 6, col);
        }
    }

    @Override
    protected String getSheetName(int sheetNo, ReportCondition condition) {
        return "Employee Movement Report";
    }
}
