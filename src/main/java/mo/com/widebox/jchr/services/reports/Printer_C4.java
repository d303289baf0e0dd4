/*
 * Turns a list of attendance records from the report condition into rows of a one-sheet Excel
 * report, one row per record, and writes the begin and end dates into two fixed cells of the first
 * sheet. Each row holds staff identity, local status, date, roster type, both pairs of start and
 * end times tagged with late or early minutes, the late, early and combined minute totals, and the
 * remark.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_C4 extends SimpleExcelPrinter {
    @Inject
    private StaffService staffService;

    @Inject
    private CompanyService companyService;

    /**
     * The attendances list must be present in the condition. Rows keep the list's order, and an
     * empty list gives an empty array.
     */
    protected Object[][] listRows(WritableWorkbook book, int sheetIndex, ReportCondition condition) {
        List<Attendance> attendances = (List<Attendance>) condition.get("attendances");

        int size = attendances.size();
        Object[][] cells = new Object[size][];

        for (int i = 0; i < size; i++) {
            cells[i] = createRow(attendances.get(i));
        }

        return cells;
    }

    /**
     * Builds sixteen cells in a fixed order, which writeRow maps one to one onto columns 0 to 15.
     */
    private Object[] createRow(Attendance attendance) {
        Object[] row = new Object[16];
        Staff staff = attendance.getStaff();
        row[0] = staff.getStaffNo();
        row[1] = staff.getDepartmentEngName();
        row[2] = staff.getChiName();
        row[3] = staff.getEngName();

        row[4] = staff.getPreferredName();
        // Any value other than YES, including null, is labelled non-local.
        row[5] = YesOrNo.YES.equals(staff.getLocal()) ? "Local Staff" : "Non-local Staff";
        row[6] = attendance.getDateText();
        row[7] = getRosterTypeText(attendance);

        Integer beLateMinute = attendance.getBeLateMinuteReport();
        Integer leaveEarlyMinute = attendance.getLeaveEarlyMinuteReport();
        Integer beLateMinute2 = attendance.getBeLateMinute2Report();
        Integer leaveEarlyMinute2 = attendance.getLeaveEarlyMinute2Report();

        // The minute count is added in brackets only when it is not null. Start text T with 5 late
        // minutes becomes T(5), and with null it stays T.
        row[8] = attendance.getWorkStartTimeShortText() + (beLateMinute != null ? ("(" + beLateMinute + ")") : "");
        row[9] = attendance.getWorkEndTimeShortText() + (leaveEarlyMinute != null ? ("(" + leaveEarlyMinute + ")") : "");

        row[10] = attendance.getWorkStartTime2ShortText() + (beLateMinute2 != null ? ("(" + beLateMinute2 + ")") : "");
        row[11] = attendance.getWorkEndTime2ShortText() + (leaveEarlyMinute2 != null ? ("(" + leaveEarlyMinute2 + ")") : "");

        // Column 12 totals the late minutes of both shifts, column 13 the early-leave minutes, and
        // column 14 all four counts together.
        row[12] = MathHelper.sum(new Integer[]{beLateMinute, beLateMinute2});
        row[13] = MathHelper.sum(new Integer[]{leaveEarlyMinute, leaveEarlyMinute2});

        row[14] = MathHelper.sum(new Integer[]{beLateMinute, beLateMinute2, leaveEarlyMinute, leaveEarlyMinute2});
        row[15] = attendance.getRemark();

        return row;
    }

    private String getRosterTypeText(Attendance attendance) {
        RosterType rosterType = attendance.getRosterType();
        // A record with no roster type gets an empty cell.
        return rosterType != null ? rosterType.getTypeInfo2() : "";
    }

    protected int getDetailStartRow() {
        return 5;
    }

    protected int getDetailMaxRows() {
        return 0;
    }

    /**
     * Always targets sheet 0, which matches getTotalSheets returning 1. The index argument is not
     * used.
     */
    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");
        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 1, 1, StringHelper.format(beginDate));
        writeCell(sheet, 2, 1, StringHelper.format(endDate));
    }

    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    /**
     * Each value is written with template row 5 and the same column, the row that
     * getDetailStartRow also returns.
     */
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], 5, col);
        }
    }

    protected String getSheetName(int index, ReportCondition condition) {
        return "Sheet";
    }
}
