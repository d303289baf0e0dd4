/*
 * Fills a one-sheet Excel employee movement report from the "staffs" list in the condition, using
 * the hooks of SimpleExcelPrinter. listRows turns each staff member into an array of cells. Most
 * cells come from the staff entity; the resignation date and move reason come from the latest
 * position record fetched through StaffService. writeParpameters puts the company name and the
 * begin and end dates in the header row. writeRow copies each cell's format from template row 6.
 */
package mo.com.widebox.jchr.services.reports;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A10 extends SimpleExcelPrinter
{
    @Inject
    private Messages messages;

    @Inject
    private StaffService staffService;

    @Override
    protected Object[][] listRows(WritableWorkbook book,
                                  int sheetIndex,
                                  ReportCondition condition)
    {
        // Rows follow list order, and index i becomes the 1-based sequence number in column 0.
        List<Staff> staffs = (List<Staff>) condition.get("staffs");
        int size = staffs.size();
        Object[][] objs = new Object[size][];
        for (int i = 0; i < size; i++)
        {
            objs[i] = createRow(i, staffs.get(i));
        }
        return objs;
    }

    private Object[] createRow(int i, Staff s)
    {
        // Only cells 0 to 18 are set, so cells 19 to 23 stay null but are still passed to
        // writeRow.
        Object[] objs = new Object[24];
        objs[0] = i + 1;
        objs[1] = s.getStaffNo();
        objs[2] = s.getEngName();
        objs[3] = s.getEngLastName();
        objs[4] = s.getEngFirstName();
        objs[5] = s.getPreferredName();
        objs[6] = s.getChiName();
        objs[7] = s.getDivision().getEngName();
        objs[8] = s.getDepartment().getEngName();
        objs[9] = s.getPosition().getEngName();
        objs[10] = s.getGrading().getEngName();
        // The category label is looked up by key; for example, category X uses message
        // "StaffCategory.X".
        objs[11] = messages.get("StaffCategory." + s.getCategory());
        // Any value other than YES gives "Non Local". Calling equals on a null local flag throws
        // NullPointerException.
        objs[12] = s.getLocal().equals(YesOrNo.YES) ? "Local" : "Non Local";
        objs[13] = s.getHireDateText();

        // The resignation date and move reason come from the latest position record. The last day
        // and terminated date come from the staff member.
        PositionRecord positionRecord = staffService.findLatestPositionRecordByStaffId(s.getId());
        objs[14] = positionRecord.getResignationDateText();
        objs[15] = s.getLastDayText();
        objs[16] = s.getTerminatedDateText();

        MoveReason moveReason = positionRecord.getMoveReason();
        // A record without a move reason gives an empty cell instead of null.
        objs[17] = moveReason != null ? moveReason.getEngName() : "";
        objs[18] = "";

        return objs;
    }

    @Override
    protected int getDetailStartRow()
    {
        return 6;
    }

    @Override
    protected int getDetailMaxRows()
    {
        return 0;
    }

    @Override
    protected void writeParpameters(WritableWorkbook book,
                                    int sheetIndex,
                                    ReportCondition condition)
    {
        Company company = (Company) condition.get("company");
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");

        // English month abbreviations are used whatever the server's default locale is.
        SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // The header always goes on sheet 0, which fits getTotalSheets returning 1.
        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 0, 0, company.getChiName());
        writeCell(sheet, 0, 14, date.format(beginDate));
        writeCell(sheet, 0, 16, date.format(endDate));
    }

    @Override
    protected int getTotalSheets(ReportCondition condition)
    {
        return 1;
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] objs)
    {
        for (int i = 0; i < objs.length; i++)
        {
            // Every cell passes row 6 and the same column i as its template position.
            writeCellByTemplate(sheet, row, i, objs[i], 6, i);
        }
    }

    @Override
    protected String getSheetName(int sheetIndex, ReportCondition condition)
    {
        return "Employee Movement Report";
    }
}
