/*
 * Lists attendance records through JasperReports, one row per Attendance in the condition's order.
 * Each row shows the staff, the date with its weekday, the department name in the locale's
 * language, the start and end times of both shifts with late or early minutes, and a combined type
 * and status label. The parameters carry only the company name and the formatted begin and end
 * dates. The locale is read again for every row's department name.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PersistentLocale;

public class Printer_A7 extends JasperReportPrinter5 {
    @Inject
    private Messages messages;
    @Inject
    private PersistentLocale persistentLocaleService;

    @Override
    protected JRDataSource getDataSource(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        List<Attendance> attendances = (List<Attendance>) condition.get("attendances");
        for (Attendance attendance : attendances) {
            rows.add(createRow(attendance));
        }
        return new JRMapCollectionDataSource(rows);
    }

    private Map<String, Object> createRow(Attendance attendance) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("staffNo", attendance.getStaffNo());
        row.put("staffName", attendance.getStaffEngName());
        row.put("date", new StringBuilder().append(attendance.getDateText()).append(" ").append(attendance.getDateDayOfWeekText()).toString());
        row.put("department", getDepartmentText(attendance));
        // Minutes are appended only when non-null. A start text T with 5 late minutes gives
        // "T(5)", and a null minute leaves T unchanged. The end time and the second shift's times
        // follow the same pattern.
        String workStartTime = new StringBuilder().append(attendance.getWorkStartTimeShortText())
                .append(attendance.getBeLateMinute() != null ? "(" + attendance.getBeLateMinute() + ")" : "").toString();
        String workEndTime = new StringBuilder().append(attendance.getWorkEndTimeShortText())
                .append(attendance.getLeaveEarlyMinute() != null ? "(" + attendance.getLeaveEarlyMinute() + ")" : "").toString();
        // second work shift
        String workStartTime2 = new StringBuilder().append(attendance.getWorkStartTime2ShortText())
                .append(attendance.getBeLateMinute2() != null ? "(" + attendance.getBeLateMinute2() + ")" : "").toString();
        String workEndTime2 = new StringBuilder().append(attendance.getWorkEndTime2ShortText())
                .append(attendance.getLeaveEarlyMinute2() != null ? "(" + attendance.getLeaveEarlyMinute2() + ")" : "").toString();

        row.put("workStartTime", workStartTime);
        row.put("workEndTime", workEndTime);
        row.put("workStartTime2", workStartTime2);
        row.put("workEndTime2", workEndTime2);
        row.put("status", getType(attendance));
        return row;
    }

    /**
     * Reads the department through the attendance's staff. The Chinese name is used only when the
     * persisted locale equals Locale.TAIWAN, and every other locale gets the English name.
     */
    private String getDepartmentText(Attendance attendance) {
        Department department = attendance.getStaff().getDepartment();
        return isChineseLocale() ? department.getChiName() : department.getEngName();
    }

    /**
     * A null type gives an empty label whatever the status. Otherwise the label is the
     * "AttendanceType." message, followed by the "AttendanceStatus." message in parentheses.
     */
    private String getType(Attendance attendance) {
        AttendanceStatus status = attendance.getStatus();
        AttendanceType type = attendance.getType();
        return type == null ? "" : messages.get("AttendanceType." + type) + getStatus(status);
    }

    private String getStatus(AttendanceStatus status) {
        // A null or NORMAL status adds nothing, so a normal day shows only its type label.
        return status == null || AttendanceStatus.NORMAL.equals(status)
                ? "" : "(" + messages.get("AttendanceStatus." + status) + ")";
    }

    @Override
    protected Map<String, Object> getParameters(ReportCondition condition) {
        Map<String, Object> map = new HashMap<String, Object>();
        String companyName = (String) condition.get("companyName");
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");
        map.put("companyName", companyName);
        map.put("from", StringHelper.format(beginDate));
        map.put("to", StringHelper.format(endDate));
        return map;
    }

    /**
     * Matches Locale.TAIWAN exactly, so other Chinese locales and a null persisted locale all
     * count as not Chinese.
     */
    public boolean isChineseLocale() {
        return Locale.TAIWAN.equals(persistentLocaleService.get());
    }
}
