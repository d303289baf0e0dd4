/*
 * Builds a punch card report with one row per attendance, grouped by staff. listRows finds the
 * distinct staff in "attendances" and narrows the punches to each staff member. It then picks the
 * punches inside each attendance's time window and lets createRow print up to eight of their
 * times. The usedPunchCardIds field carries state between consecutive rows of the same staff
 * member: each row stores the punch ids it considered, and the next row skips them. For this to
 * work, the rows for one staff member must be built in attendance order, and the list must be
 * reset before each staff member.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A13 extends SimpleExcelPrinter
{
    @Inject
    private Messages messages;

    /**
     * Holds the ids considered by the previous row of the current staff member. listRows replaces
     * it before any row is built, so the injected value is never read.
     */
    @Inject
    private List<Long> usedPunchCardIds;

    public List<Long> getUsedPunchCardIds()
    {
        return usedPunchCardIds;
    }

    public void setUsedPunchCardIds(List<Long> usedPunchCardIds)
    {
        this.usedPunchCardIds = usedPunchCardIds;
    }

    /**
     * Set.add returns false for a repeated id, so only the first Staff seen per id is kept. The
     * result is sorted by Staff's natural order.
     */
    private List<Staff> listStaff(List<Attendance> attendances)
    {
        Set<Long> staffIdSet = new HashSet<Long>();
        List<Staff> staffs = new ArrayList<Staff>();
        for (Attendance attendance : attendances)
        {
            if (staffIdSet.add(attendance.getStaffId()))
            {
                staffs.add(attendance.getStaff());
            }
        }
        Collections.sort(staffs);
        return staffs;
    }

    /**
     * The staff member's attendances are sorted by natural order, and this order decides which row
     * sees each punch first.
     */
    private List<Attendance> filterAttendance(List<Attendance> attendances,
                                              Long staffId)
    {
        List<Attendance> list = new ArrayList<Attendance>();

        for (Attendance attendance : attendances)
        {
            if (staffId.equals(attendance.getStaffId()))
            {
                list.add(attendance);
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * This overload only selects by staff id and does not sort. Sorting happens in the
     * per-attendance overload.
     */
    private List<PunchCard> filterPunchCard(List<PunchCard> punchCards, Long staffId)
    {
        List<PunchCard> list = new ArrayList<PunchCard>();

        for (PunchCard punchCard : punchCards)
        {
            if (staffId.equals(punchCard.getStaffId()))
            {
                list.add(punchCard);
            }
        }

        return list;
    }

    // Keeps the punches inside the attendance's window: the whole day without a roster,
    // otherwise the duty times widened by the company's margins (or fixed defaults)
    private List<PunchCard> filterPunchCard(List<PunchCard> punchCards,
                                            Attendance attendance,
                                            Company company)
    {
        boolean isAttCalMethodTwo = Company.CALCULATION_METHOD_2.compareTo(company
                .getAttCalMethod()) == 0;
        RosterType rosterType = attendance.getRosterType();
        Date date = attendance.getDate();

        Date begin;
        Date end;
        // Without a roster, the window is the whole day, from date up to date plus one day.
        if (rosterType == null)
        {
            begin = date;
            end = CalendarHelper.increaseDays(date, 1);
        }
        else
        {
            // The window is anchored on the roster's first duty start and second duty end, parsed
            // as times on the attendance date.
            begin = StringHelper.parseDateAndTimeToOthers(date, rosterType.getDutyTimeBegin1Text());
            end = StringHelper.parseDateAndTimeToOthers(date, rosterType.getDutyTimeEnd2Text());

            // An unparsed start falls back to the date itself. Otherwise the start moves earlier
            // by the company's begin1Before under method two, or by 120 minutes; for example, a
            // 09:00 start becomes 07:00.
            if (begin == null)
                begin = date;
            else
                begin = CalendarHelper.increaseMinutes(begin, isAttCalMethodTwo
                        ? -company.getBegin1Before()
                        : -120);
            // An unparsed end falls back to the next midnight. Otherwise the end moves later by
            // end2After or by 540 minutes; for example, 18:00 becomes 03:00 the next day.
            if (end == null)
                end = CalendarHelper.increaseDays(date, 1);
            else
            {
                end = CalendarHelper.increaseMinutes(end, isAttCalMethodTwo
                        ? company.getEnd2After()
                        : 540);
                // A shift whose second duty ends the next day gets one more day added after the
                // margin.
                if (Boolean.TRUE.equals(rosterType.getEndNextDate2()))
                    end = CalendarHelper.increaseDays(end, 1);
            }
        }
        System.out.println("---------");
        System.out.println(StringHelper.formatDateAndTime(begin));
        System.out.println(StringHelper.formatDateAndTime(end));

        List<PunchCard> list = new ArrayList<PunchCard>();

        for (PunchCard punchCard : punchCards)
        {
            Date time = punchCard.getTime();
            // The window is half-open, so a punch exactly at begin counts and one exactly at end
            // does not.
            if (!time.before(begin) && time.before(end))
            {
                list.add(punchCard);
            }
        }
        Collections.sort(list);
        return list;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook book,
                                  int sheetIndex,
                                  ReportCondition condition)
    {
        Company company = (Company) condition.get("company");
        List<Attendance> attendances = (List<Attendance>) condition.get("attendances");
        List<PunchCard> punchCards = (List<PunchCard>) condition.get("punchCards");

        List<Staff> staffs = listStaff(attendances);
        List<Object[]> list = new ArrayList<Object[]>();
        for (Staff staff : staffs)
        {
            Long staffId = staff.getId();
            // Punches are narrowed to the staff member once here, then again per attendance by
            // time window.
            List<PunchCard> punchCard2 = filterPunchCard(punchCards, staffId);
            
            List<Attendance> attendance2 = filterAttendance(attendances, staffId);
            // Clearing the list here stops the previous staff member's last row from hiding this
            // staff member's punches.
            setUsedPunchCardIds(new ArrayList<Long>());

            for (Attendance attendance : attendance2)
            {
                // Overlapping windows can pick up the same punch for two attendances, and
                // usedPunchCardIds is what stops it printing twice in a row.
                list.add(createRow(staff, attendance, filterPunchCard(punchCard2,
                        attendance,
                        company)));
            }
        }

        // The row count equals the total number of attendances, so it can exceed the number of
        // staff.
        return list.toArray(new Object[0][]);
    }

    private Object[] createRow(Staff staff,
                               Attendance attendance,
                               List<PunchCard> punchCards)
    {
        Object[] objs = new Object[17];
        objs[0] = staff.getStaffNo();
        objs[1] = staff.getChiName();
        objs[2] = staff.getEngName();
        objs[3] = staff.getPreferredName();
        objs[4] = staff.getDepartment().getEngName();
        objs[5] = staff.getPosition().getEngName();
        objs[6] = attendance.getDateText();
        objs[7] = attendance.getWorkStartTimeShortText();
        objs[8] = attendance.getWorkEndTime2ShortText();

        // A punch whose time exactly equals the scheduled start or second end time is not printed.
        List<Date> list = Arrays.asList(attendance.getWorkStartTime(), attendance
                .getWorkEndTime2());

        // Slots start as empty strings so that unused punch columns are written blank instead of
        // null.
        String[] array = new String[8];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = "";
        }
        int x = 0;
        List<Long> punchCardIds = new ArrayList<Long>();
        for (PunchCard punchCard : punchCards)
        {
        	// A punch already linked to another attendance is skipped and not recorded. Punches
        	// with no link or with this attendance's id go on.
        	Long attendanceId = punchCard.getAttendanceId();
        	if(attendanceId != null 
        			&& attendanceId.compareTo(attendance.getId()) != 0){
    			System.out.println("---"+StringHelper.format(attendance.getDate()));
    			continue;
        	}
        	
            // The id is recorded even when the punch is not printed, so the next row will also
            // skip it.
            punchCardIds.add(punchCard.getId());
            Date time = punchCard.getTime();
            // A punch is printed only if it is not a scheduled time, was not used by the previous
            // row, and one of the eight slots is still free. A ninth eligible punch is dropped.
            if (!list.contains(time) && !usedPunchCardIds.contains(punchCard.getId())
                    && x < array.length)
            {
                System.out.println(StringHelper.formatTime(punchCard.getTime()));
                array[x] = StringHelper.formatTime(punchCard.getTime());
                x++;
            }else{
            	System.out.println("///---"+StringHelper.format(attendance.getDate()));
            }
        }
        // The eight slots fill columns 9 to 16.
        for (int i = 0; i < array.length; i++)
        {
            objs[9 + i] = array[i];
        }
        System.out.println("------------------123");
        System.out.println(usedPunchCardIds);
        System.out.println(punchCardIds);
        // Only this row's ids are kept, so the check covers the previous attendance alone, not all
        // earlier ones.
        setUsedPunchCardIds(punchCardIds);
        System.out.println(usedPunchCardIds);
        System.out.println("------------------123");
        return objs;
    }

    @Override
    protected int getDetailStartRow()
    {
        // Detail rows start at row 5, which is also the template row that writeRow passes.
        return 5;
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

        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 0, 0, company.getChiName());
        writeCell(sheet, 1, 0, company.getEngName());
        // The begin and end dates go in row 2, columns 7 and 8. The company's Chinese and English
        // names fill rows 0 and 1.
        writeCell(sheet, 2, 7, StringHelper.format(beginDate));
        writeCell(sheet, 2, 8, StringHelper.format(endDate));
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
            writeCellByTemplate(sheet, row, i, objs[i], 5, i);
        }
    }

    @Override
    protected String getSheetName(int sheetIndex, ReportCondition condition)
    {
        return "Punch Card Report";
    }

}
