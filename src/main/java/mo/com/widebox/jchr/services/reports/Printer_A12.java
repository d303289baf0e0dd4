/*
 * Fills a one-sheet Excel report with one row per staff member from the condition's "staffs" list.
 * For each staff member, findFirstPositionRecord queries the Dao for the earliest position record.
 * That record supplies the division, department, position, grading and category columns, while the
 * staff entity supplies identity, ID number and onboarding dates. The header holds the company
 * name and the date range, and rows copy formats from template row 6.
 */
package mo.com.widebox.jchr.services.reports;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class Printer_A12 extends SimpleExcelPrinter
{
    @Inject
    private Dao dao;

    @Inject
    private Messages messages;

    @Override
    protected Object[][] listRows(WritableWorkbook book,
                                  int sheetIndex,
                                  ReportCondition condition)
    {
        List<Staff> staffs = (List<Staff>) condition.get("staffs");
        int size = staffs.size();
        Object[][] objs = new Object[size][];
        for (int i = 0; i < size; i++)
        {
            Staff staff = staffs.get(i);
            // One database query is run per staff member, in list order.
            PositionRecord positionRecord = findFirstPositionRecord(staff.getId());
            objs[i] = createRow(i, staff, positionRecord);
        }

        return objs;
    }

    /**
     * Lists every record whose staff.id equals staffId, in ascending effectiveDate order, so
     * element 0 is the earliest.
     */
    private PositionRecord findFirstPositionRecord(Long staffId)
    {
        List<PositionRecord> positionRecords = dao.list(PositionRecord.class,
                Arrays.asList(new SimpleExpression[] { Restrictions.eq("staff.id", staffId) }),
                Order.asc("effectiveDate"));
        // With no records, a new blank PositionRecord is used so createRow always gets a non-null
        // record.
        return positionRecords.isEmpty() ? new PositionRecord() : positionRecords.get(0);
    }

    private Object[] createRow(int i, Staff s, PositionRecord pr)
    {
        // All 17 cells are filled, and the last one is an empty string.
        Object[] objs = new Object[17];
        objs[0] = i + 1;
        objs[1] = s.getStaffNo();
        objs[2] = s.getEngName();
        objs[3] = s.getPreferredName();
        objs[4] = s.getChiName();

        objs[5] = pr.getDivision().getEngName();
        objs[6] = pr.getDepartment().getEngName();
        objs[7] = pr.getPosition().getEngName();
        objs[8] = pr.getGrading().getEngName();
        // The category comes from the earliest position record, not from the staff entity.
        objs[9] = messages.get("StaffCategory." + pr.getCategory());

        // Any value other than YES gives "Non Local". A null local flag throws on equals.
        objs[10] = s.getLocal().equals(YesOrNo.YES) ? "Local" : "Non Local";
        objs[11] = s.getIdNo();
        objs[12] = s.getHireDateText();

        // These three dates come from the staff entity itself and not from any position record.
        objs[13] = s.getProbationEndDateText();
        objs[14] = s.getPlanEffectiveDateText();
        objs[15] = s.getFundEffectiveDateText();

        objs[16] = "";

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
        // The dates sit at columns 12 and 14 here, matching this narrower 17-column layout.
        writeCell(sheet, 0, 12, date.format(beginDate));
        writeCell(sheet, 0, 14, date.format(endDate));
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
        return "Movement Report";
    }
}
