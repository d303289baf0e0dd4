/*
 * Builds a monthly roster table for JasperReports. Each staff roster row becomes one report row
 * holding a nested data source of day cells, and each cell pairs its shift text with a backdrop
 * key chosen by weekend and holiday lookups for that staff type. getDataSource and getParameters
 * each rebuild the day list from the condition's beginDate and endDate, so the day cells and the
 * header cells line up only while both read the same range. The parameters add the company name, a
 * title, a header row of days, and legend rows of roster types and leave types packed up to three
 * per row. Three extra legend entries are appended for holidays and weekends.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.HolidayService;
import mo.com.widebox.jchr.services.LeaveService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A5 extends JasperReportPrinter5 {
    @Inject
    private Messages messages;
    @Inject
    private LeaveService leaveService;
    @Inject
    private AppService appService;
    @Inject
    private CompanyService companyService;
    @Inject
    private HolidayService holidayService;

    /**
     * Returns one backdrop key per date in the same order as dates, so entry i belongs to day
     * column i as read by getDataItems.
     */
    private List<String> getBgColorArray(Date[] dates, Long companyId, StaffType staffType) {
        List<String> bgColorArray = new ArrayList<String>();
        for (Date date : dates) {
            bgColorArray.add(getBackdrop(date, companyId, staffType));
        }
        return bgColorArray;
    }

    /**
     * Weekends are checked first, so a holiday on a Saturday still gives "weekend" and needs no
     * lookup. findOne's result is used without a null check. A holiday whose id is null means none
     * is recorded and gives "default". Otherwise a statutory flag of YES gives "statutory" and any
     * other value gives "holiday".
     */
    private String getBackdrop(Date date, Long companyId, StaffType staffType) {
        if (CalendarHelper.isSaturdayOrSunday(date)) {
            return "weekend";
        } else {
            Holiday holiday = holidayService.findOne(companyId, date, staffType);
            if (holiday.getId() == null) {
                return "default";
            }
            return YesOrNo.YES.equals(holiday.getStatutory()) ? "statutory" : "holiday";
        }
    }

    @Override
    protected JRDataSource getDataSource(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        Long companyId = (Long) condition.get("companyId");
        List<RosterRow> rosters = (List<RosterRow>) condition.get("rows");
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");

        // days sets both how many cells each staff row gets and how long each backdrop list is.
        Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
        int days = dates.length;

        // The backdrop lists are built once for each of the four staff types instead of once per
        // roster row. Holiday lookups therefore stay at most 4 × days, whatever the number of
        // rosters.
        List<String> bgColorArrayForOffice = getBgColorArray(dates, companyId, StaffType.OFFICE);
        List<String> bgColorArrayForOperation = getBgColorArray(dates, companyId, StaffType.OPERATION);
        List<String> bgColorArrayForOther1 = getBgColorArray(dates, companyId, StaffType.OTHER1);
        List<String> bgColorArrayForOther2 = getBgColorArray(dates, companyId, StaffType.OTHER2);
        for (RosterRow r : rosters) {
            rows.add(createRow(r, days, getBgColor(
                            bgColorArrayForOffice, bgColorArrayForOperation, bgColorArrayForOther1, bgColorArrayForOther2, r)));
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * OFFICE and any type without its own case fall through to the office backdrops.
     */
    private List<String> getBgColor(List<String> bgColorArrayForOffice,
                                    List<String> bgColorArrayForOperation,
                                    List<String> bgColorArrayForOther1,
                                    List<String> bgColorArrayForOther2,
                                    RosterRow r) {
        switch (r.getType()) {
            case OPERATION:
                return bgColorArrayForOperation;
            case OTHER1:
                return bgColorArrayForOther1;
            case OTHER2:
                return bgColorArrayForOther2;
            default:
                return bgColorArrayForOffice;
        }
    }

    /**
     * The staff label joins number and name with a hyphen, so number 105 and name X give "105-X".
     */
    private Map<String, Object> createRow(RosterRow r, Integer days, List<String> bgColorArray) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("staff", new StringBuilder().append(r.getStaffNo()).append("-").append(r.getStaffName()).toString());
        row.put("items", getDataItems(r, days, bgColorArray));
        return row;
    }

    /**
     * Reads the bean properties s0…s{days-1} and d0…d{days-1} by name. A non-blank s is put in
     * front of d with a space, so s3 "A" and d3 "B" give "A B", while a blank s leaves just d. Any
     * exception, such as a missing property or a backdrop list shorter than days, makes the whole
     * method return null instead of a partial list.
     */
    private JRDataSource getDataItems(RosterRow r, Integer days, List<String> bgColorArray) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        for (int i = 0; i < days; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            try {
                String s = (String)PropertyUtils.getProperty(r, "s" + i);
                row.put("data", new StringBuilder().append(StringHelper.isNotBlank(s) ? s + " " : "").append((String)PropertyUtils.getProperty(r, "d" + i)).toString());
                row.put("color", bgColorArray.get(i));
            } catch (Exception e) {
                return null;
            }
            rows.add(row);
        }
        return new JRMapCollectionDataSource(rows);
    }

    @Override
    protected Map<String, Object> getParameters(ReportCondition condition) {
        Map<String, Object> map = new HashMap<String, Object>();
        Long companyId = (Long) condition.get("companyId");
        Long departmentId = (Long) condition.get("departmentId");
        // The department is used only through its id. A null id puts "(All Personnel)" into the
        // title instead of the English name.
        Department department = appService.findDepartment(departmentId, companyId);
        Company company = companyService.findCompany(companyId);
        Integer year = (Integer) condition.get("year");
        Integer month = (Integer) condition.get("month");
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");
        SysLanguageType languageType = (SysLanguageType) condition.get("languageType");
        Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
        int days = dates.length;
        map.put("company", company.getChiName());
        map.put("days", days);
        // With department name "IT" and month 3 of year Y, the title is "IT : Y/3 Roster Table".
        // With no department it is "(All Personnel)Y/3 Roster Table", with no separator, and the
        // month is not zero-padded.
        map.put("title", new StringBuilder().append(department.getId() != null ? department.getEngName() + " : " : "(All Personnel)")
                .append(year).append("/").append(month).append(" Roster Table").toString());
        map.put("items", getDaysItems(dates));
        map.put("rosterItems", getRosterTypes(condition, languageType));
        map.put("leaveItems", getLeaveTypes(condition));

        return map;
    }

    /**
     * Reads dates[0], so the date range must hold at least one day. The weekday is not looked up
     * per date: it is stepped from the first one, and the array indexing treats 1 as Sunday and 7
     * as Saturday.
     */
    private JRDataSource getDaysItems(Date[] dates) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        String[] weekArray = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        Integer beginDayOfWeek = CalendarHelper.getDayOfWeek(dates[0]);
        for (Date date : dates) {
            Map<String, Object> row = new HashMap<String, Object>();
            // Each header cell is the day of month, then CRLF, then the weekday, for example
            // "15\r\nMON".
            row.put("data", new StringBuilder().append(CalendarHelper.getDayOfMonth(date)).append("\r\n").append(weekArray[beginDayOfWeek - 1]).toString());
            rows.add(row);
            beginDayOfWeek++;
            // Wraps 8 back to 1. A range starting on Friday (6) therefore labels its days FRI,
            // SAT, SUN, MON.
            beginDayOfWeek = beginDayOfWeek > 7 ? beginDayOfWeek - 7 : beginDayOfWeek;
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Packs the roster types into rows with slots code1/text1 to code3/text3. A fresh map starts
     * whenever j is 1, and the row is added once slot 3 is filled or the last type is reached.
     * Seven types give rows of 3, 3 and 1, and the last row has no code2 or code3 keys. An empty
     * list gives no rows.
     */
    private JRDataSource getRosterTypes(ReportCondition condition, SysLanguageType languageType) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        List<RosterType> rosterTypes = (List<RosterType>) condition.get("rosterTypes");
        int j = 1;

        Map<String, Object> row = new HashMap<String, Object>();
        int size = rosterTypes.size();
        for (int i = 0; i < size; i++) {
            RosterType type = rosterTypes.get(i);
            row = j == 1 ? new HashMap<String, Object>() : row;

            row.put("code" + j, type.getCode());
            row.put("text" + j, getText(type, languageType));
            j++;

            if (j == 4 || i == size - 1) {
                j = 1;
                rows.add(row);
            }
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Hands the localized "across-two-days" message to the roster type, which builds the text for
     * the given language.
     */
    public String getText(RosterType type, SysLanguageType languageType){
        return type.getRosterTypeText(languageType, messages.get("across-two-days"));
    }

    /**
     * Uses the same three-slot packing as getRosterTypes and adds colorN, which holds the entry's
     * id as a string. The appended entries therefore give "-1", "-2" and "-3".
     */
    private JRDataSource getLeaveTypes(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        List<CompanyLeaveType> leaveTypes = (List<CompanyLeaveType>) condition.get("leaveTypes");
        // Changes the list taken from the condition in place. Each call on the same condition
        // appends another three entries.
        addHolidayAndWeekend(leaveTypes);

        int j = 1;

        Map<String, Object> row = new HashMap<String, Object>();
        int size = leaveTypes.size();
        for (int i = 0; i < size; i++) {
            CompanyLeaveType c = leaveTypes.get(i);
            row = j == 1 ? new HashMap<String, Object>() : row;

            row.put("code" + j, c.getCode());
            row.put("text" + j, c.getEngName());
            row.put("color" + j, StringHelper.toString(c.getId()));
            j++;

            if (j == 4 || i == size - 1) {
                j = 1;
                rows.add(row);
            }

        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * The three entries come after the caller's leave types, so they always end the legend. Each
     * has a single-space code and a negative id: -1 is a public holiday, -2 a statutory holiday
     * and -3 a weekend.
     */
    private void addHolidayAndWeekend(List<CompanyLeaveType> leaveTypes) {
        CompanyLeaveType c1 = new CompanyLeaveType();
        CompanyLeaveType c2 = new CompanyLeaveType();
        CompanyLeaveType c3 = new CompanyLeaveType();
        c1.setId(-1L);
        c2.setId(-2L);
        c3.setId(-3L);
        LeaveType t1 = new LeaveType();
        LeaveType t2 = new LeaveType();
        LeaveType t3 = new LeaveType();
        t1.setCode(" ");
        t2.setCode(" ");
        t3.setCode(" ");

        t1.setEngName("Public holiday");
        t2.setEngName("Government Statutory Holiday");
        t3.setEngName("Weekend");

        c1.setLeaveType(t1);
        c2.setLeaveType(t2);
        c3.setLeaveType(t3);
        leaveTypes.add(c1);
        leaveTypes.add(c2);
        leaveTypes.add(c3);
    }
}
