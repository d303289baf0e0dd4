/*
 * Builds the data source and parameters for a Jasper form, with one map of fields per staff
 * member. getDataSource turns the "staffs" list in the condition into rows through createRow, and
 * getParameters adds the company's SSE registration number and Chinese name. Check-box style
 * fields work by putting a tick character under exactly one of several alternative keys. Any key
 * that is left out is absent from that row's map.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AddrArea;
import mo.com.widebox.jchr.entities.enums.Gender;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A1 extends JasperReportPrinter5
{
    @Inject
    private Messages messages;

    /**
     * Each staff member becomes one map, in list order. An empty list yields an empty data source.
     */
    protected JRDataSource getDataSource(ReportCondition condition)
    {
        List<Map<String, ?>> list4Print = new ArrayList<Map<String, ?>>();
        List<Staff> staffs = (List<Staff>) condition.get("staffs");

        for (Staff staff : staffs)
        {
            list4Print.add(createRow(staff));
        }

        return new JRMapCollectionDataSource(list4Print);
    }

    private Map<String, Object> createRow(Staff staff)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only one gender key and one area key receive this tick per row, so the template's other
        // boxes get no value.
        String tick = "\u2713";
        map.put("chiName", staff.getChiName());
        map.put("engName", staff.getEngLastName() + " " + staff.getEngFirstName());
        // Any gender other than F, including null, ticks gender_M.
        map.put(Gender.F.equals(staff.getGender()) ? "gender_F" : "gender_M", tick);

        Date birthdate = staff.getBirthdate();
        // Without a birthdate the three birthday keys are left out of the map entirely.
        if(birthdate != null)
        {
            map.put("birthday_d", CalendarHelper.getDayOfMonth(birthdate));
            // One is added to the helper's month value, so a value of 0 is printed as 1.
            map.put("birthday_m", CalendarHelper.getMonth(birthdate) + 1);
            map.put("birthday_y", CalendarHelper.getYear(birthdate));
        }


        map.put("idNo", staff.getIdNo());
        map.put("issueDate", staff.getIssueDateText());

        // MACAU ticks area_M and TAIPA ticks area_T. Any other area, including null, ticks area_C.
        map.put(AddrArea.MACAU.equals(staff.getAddrArea()) ? "area_M" :
                (AddrArea.TAIPA.equals(staff.getAddrArea()) ? "area_T" : "area_C"), tick);
        map.put("street", staff.getStreet());
        map.put("streetNo", staff.getStreetNo());
        map.put("building", staff.getBuilding());
        map.put("block", staff.getBlock());
        map.put("floor", staff.getFloor());
        map.put("unit", staff.getUnit());
        map.put("tel", staff.getTel());
        map.put("mobile", staff.getMobile());

        map.put("hireDate_d", CalendarHelper.getDayOfMonth(staff.getHireDate()));
        map.put("hireDate_m", CalendarHelper.getMonth(staff.getHireDate()) + 1);
        map.put("hireDate_y", CalendarHelper.getYear(staff.getHireDate()));

        // Today's date is read from the clock again for every row, not once per report.
        map.put("today_d", CalendarHelper.dayOfToday());
        map.put("today_m", CalendarHelper.monthOfToday() + 1);
        map.put("today_y", CalendarHelper.yearOfToday());

        return map;
    }

    /**
     * The company is taken from the condition's "company" entry. It fills the report-wide
     * parameters rather than per-row fields.
     */
    protected Map<String, Object> getParameters(ReportCondition condition)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        Company company = (Company) condition.get("company");
        map.put("registrationSSENo", company.getRegistrationSSENo());
        map.put("companyName", company.getChiName());

        return map;
    }
}
