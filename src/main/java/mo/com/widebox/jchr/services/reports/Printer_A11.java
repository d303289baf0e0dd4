/*
 * Fills a one-sheet Excel movement report that compares two position records per staff member. For
 * each id in "staffIds", listRows collects that staff member's records from the "positionRecords"
 * set and sorts them by their natural order. The first two sorted records then form one row.
 * Columns 7 to 11 describe the second record, and columns 12 to 17 describe the first, including
 * its effective date. The header and template handling match the other movement sheet.
 */
package mo.com.widebox.jchr.services.reports;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PositionRecord;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A11 extends SimpleExcelPrinter
{
    @Inject
    private Messages messages;

    @Override
    protected Object[][] listRows(WritableWorkbook book,
                                  int sheetIndex,
                                  ReportCondition condition)
    {
        Set<PositionRecord> positionRecords = (Set<PositionRecord>) condition
                .get("positionRecords");
        // Rows follow the order of staffIds, not the order of the records.
        List<Long> staffIds = (List<Long>) condition.get("staffIds");
        int size = staffIds.size();
        Object[][] objs = new Object[size][];

        for (int i = 0; i < size; i++)
        {
            List<PositionRecord> prs = new ArrayList<PositionRecord>();
            // The whole set is scanned once for each staff id, so the work grows as staff count
            // times record count.
            for (PositionRecord p : positionRecords)
            {
                if (p.getStaffId().equals(staffIds.get(i)))
                    prs.add(p);
            }
            // Each staff id must match at least two records, or get(1) throws
            // IndexOutOfBoundsException. Extra records beyond the first two are ignored.
            Collections.sort(prs);
            objs[i] = createRow(i, prs.get(0), prs.get(1));
        }
        return objs;
    }

    private Object[] createRow(int i, PositionRecord pr1, PositionRecord pr2)
    {
        // Only cells 0 to 18 are filled, and the remaining five stay null.
        Object[] objs = new Object[24];
        objs[0] = i + 1;
        // The staff number and all name columns come from the first record and its staff.
        objs[1] = pr1.getStaffNo();
        objs[2] = pr1.getStaff().getEngName();
        objs[3] = pr1.getStaff().getEngLastName();
        objs[4] = pr1.getStaff().getEngFirstName();
        objs[5] = pr1.getStaff().getPreferredName();
        objs[6] = pr1.getStaff().getChiName();

        objs[7] = pr2.getDivision().getEngName();
        objs[8] = pr2.getDepartment().getEngName();
        objs[9] = pr2.getPosition().getEngName();
        objs[10] = pr2.getGrading().getEngName();
        // With no staff on the second record, the category cell is null instead of a message.
        objs[11] = pr2.getStaff() == null
                ? null
                : messages.get("StaffCategory." + pr2.getCategory());

        objs[12] = pr1.getDivision().getEngName();
        objs[13] = pr1.getDepartment().getEngName();
        objs[14] = pr1.getPosition().getEngName();
        objs[15] = pr1.getGrading().getEngName();
        // The first record's category is looked up without any staff check, unlike column 11.
        objs[16] = messages.get("StaffCategory." + pr1.getCategory());
        objs[17] = pr1.getEffectiveDateText();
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

        SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 0, 0, company.getChiName());
        // The begin and end dates go in row 0 at columns 14 and 16, formatted like "dd-MMM-yyyy"
        // in English.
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
            // Each cell passes template row 6 and the same column.
            writeCellByTemplate(sheet, row, i, objs[i], 6, i);
        }
    }

    @Override
    protected String getSheetName(int sheetIndex, ReportCondition condition)
    {
        return "Employee Movement Report";
    }
}
