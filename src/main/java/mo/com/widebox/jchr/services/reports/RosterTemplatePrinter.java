/*
 * Builds the data source and parameters for a Jasper roster-template report covering the date
 * range from begin to end. Each RosterRow becomes one row holding staff fields and a nested source
 * of per-day cells. The parameters carry the day headers for the same range and a roster-type
 * legend. Both paths build the date array with CalendarHelper.getDatesBetween, so the header and
 * the day cells line up by index.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class RosterTemplatePrinter extends JasperReportPrinter5 {
    @Inject
    private Messages messages;

    @Override
    protected JRDataSource getDataSource(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        List<RosterRow> rosterRows = (List<RosterRow>) condition.get("rosterRows");
        Date begin = (Date) condition.get("begin");
        Date end = (Date) condition.get("end");
        // The length of this array sets how many day properties handleItems2 tries per staff, so
        // it must span the same range as the headers built in getParameters.
        Date[] dates = CalendarHelper.getDatesBetween(begin, end);
        for (RosterRow rosterRow : rosterRows) {
            rows.add(createRow(rosterRow, dates));
        }

        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Each row carries the keys the report fields use: no, preferredName (trimmed), engName, and
     * items2, which is a sub-data-source of this staff's day cells.
     */
    private Map<String, Object> createRow(RosterRow rosterRow, Date[] dates) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("no", rosterRow.getStaffNo());
        String preferredName = StringHelper.trim(rosterRow.getPreferredName());
        row.put("preferredName", preferredName);
        row.put("engName", rosterRow.getEngName());
        row.put("items2", handleItems2(dates, rosterRow));
        return row;
    }

    @Override
    protected Map<String, Object> getParameters(ReportCondition condition) {
        Map<String, Object> map = new HashMap<String, Object>();
        List<RosterType> rosterTypes = (List<RosterType>) condition.get("rosterTypes");
        Integer year = (Integer) condition.get("year");
        Integer month = (Integer) condition.get("month");
        Date begin = (Date) condition.get("begin");
        Date end = (Date) condition.get("end");
        SysLanguageType languageType = (SysLanguageType) condition.get("languageType");
        Date[] dates = CalendarHelper.getDatesBetween(begin, end);
        map.put("year", year);
        map.put("month", month);
        map.put("items", handleItems(dates));
        map.put("items3", handleItems3(rosterTypes, languageType));
        return map;
    }

    /**
     * Looks up the weekday of the first date only, then steps it by one for each later date and
     * wraps past 7 back to 1, which relies on the dates being consecutive. The 1-based value
     * indexes weekArray, so 1 gives SUN; a range starting at 7 (SAT) goes on to 8, which wraps to
     * 1 (SUN). The dates array must not be empty, since dates[0] is read.
     */
    private JRDataSource handleItems(Date[] dates) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        String[] weekArray = {"SUN","MON","TUE","WED","THU","FRI","SAT"};
        Integer beginDayOfWeek = CalendarHelper.getDayOfWeek(dates[0]);
        for (Date date : dates) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("data", CalendarHelper.getDayOfMonth(date) + "\r\n" + weekArray[beginDayOfWeek - 1]);
            rows.add(row);
            beginDayOfWeek++;
            beginDayOfWeek = (beginDayOfWeek > 7) ? (beginDayOfWeek - 7) : beginDayOfWeek;
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Reads day i from the property named d0, d1, and so on by bean reflection, so cell i pairs
     * with date i. A read that throws, for example when the property is missing, adds no row for
     * that day.
     */
    private JRDataSource handleItems2(Date[] dates, RosterRow rosterRow) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        for (int i = 0; i < dates.length; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            try {
                String d = (String) PropertyUtils.getProperty(rosterRow, "d" + i);
                row.put("data", d);
                rows.add(row);
            } catch (Exception e) {
                // days without a matching "d" property are skipped
            }
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Lays the legend out three types per row, as code1/desc1 to code3/desc3. Two blank RosterType
     * objects are appended so that get(i + 1) and get(i + 2) stay in range on the last row, and
     * their null id makes their text empty. The bound uses the size taken before padding: 4 types
     * give rows at i = 0 and i = 3, the second row holding type 4 and two blanks. The caller's
     * list is changed.
     */
    private JRDataSource handleItems3(List<RosterType> rosterTypes, SysLanguageType languageType) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        int size = rosterTypes.size();
        rosterTypes.add(new RosterType());
        rosterTypes.add(new RosterType());
        for (int i = 0; i < size; i = i + 3) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("code1", rosterTypes.get(i).getCode());
            row.put("desc1", getRosterTypeText(rosterTypes.get(i), languageType));
            row.put("code2", rosterTypes.get(i + 1).getCode());
            row.put("desc2", getRosterTypeText(rosterTypes.get(i + 1), languageType));
            row.put("code3", rosterTypes.get(i + 2).getCode());
            row.put("desc3", getRosterTypeText(rosterTypes.get(i + 2), languageType));
            rows.add(row);
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * An entity without an id, such as the padding above, yields an empty string. Otherwise the
     * entity builds its own text, given the localized across-two-days message.
     */
    public String getRosterTypeText(RosterType rosterType, SysLanguageType languageType) {
        if (rosterType.getId() == null)
            return "";
        else
            return rosterType.getRosterTypeText(languageType, messages.get("across-two-days"));
    }

    @Override
    protected String getReportName(ReportCondition condition) {
        return "Roster_Template";
    }

    @Override
    protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
        Company company = (Company) condition.get("company");
        Date begin = (Date) condition.get("begin");
        Date end = (Date) condition.get("end");
        // Gives the company English name, then Roster_Template, then both formatted dates in
        // brackets joined by " ~ ", then the suffix for the output format.
        return company.getEngName() + "_" + getReportName(condition) + "(" + StringHelper.format(begin) + " ~ " + StringHelper.format(end) + ")" + "." + getFilenameSurfix(outputFormat);
    }

}
