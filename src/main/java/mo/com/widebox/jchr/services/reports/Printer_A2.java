/*
 * Builds the JasperReports input for a per-staff form. Each staff becomes one row of fields:
 * names, birth and hire dates split into day, month and year, ID details, address, contact
 * details, today's date and a registration number. Choice fields are drawn by putting a tick
 * string under one key of each group. getDataSource and getParameters both read from the
 * ReportCondition, which must hold a Staff list under "staffs" and a Company under "company".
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
import mo.com.widebox.jchr.entities.enums.LanguageType;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.services.StaffService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A2 extends JasperReportPrinter5 
{
    @Inject
    private StaffService staffService;
    @Inject
    private Messages messages;

    /**
     * Turns each staff, in list order, into one map row through createRow. The cast is unchecked,
     * so a value of another type under "staffs" only fails once it is iterated.
     */
    protected JRDataSource getDataSource(ReportCondition condition)
    {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();

        List<Staff> staffs = (List<Staff>)condition.get("staffs");
        
        for (Staff staff : staffs)
        {
            rows.add(createRow(staff));
        }
        return new JRMapCollectionDataSource(rows);
    }
    
    /**
     * Gender, address area and category each put the tick under exactly one key and leave the
     * other keys of that group out of the map. The receive_ and language_ keys are always present
     * and hold either the tick or an empty string.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> createRow(Staff staff)
    {
        Map<String, Object> row = new HashMap<String, Object>();
        
        String tick = "\u2713";
        
        row.put("chiLastName", staff.getChiLastName());
        row.put("chiFirstName", staff.getChiFirstName());
        
        row.put("engLastName", staff.getEngLastName());
        row.put("engFirstName", staff.getEngFirstName());
        
        // Any gender other than F, including none, marks gender_M.
        row.put(Gender.F.equals(staff.getGender()) ? "gender_F" : "gender_M", tick);
        
        Date birthdate = staff.getBirthdate();
        // With no birthdate, none of the three birthday keys are put.
        if (birthdate != null) {
        	row.put("birthday_d", CalendarHelper.getDayOfMonth(birthdate));
        	// The month is printed as getMonth plus 1, so a getMonth result of 0 prints as 1.
        	row.put("birthday_m", CalendarHelper.getMonth(birthdate) + 1);
        	row.put("birthday_y", CalendarHelper.getYear(birthdate));
        }
        
        row.put("idType", staffService.getIdTypeNo(staff.getIdType()));
        
        row.put("idNo", staff.getIdNo());
        row.put("email", staff.getEmail());
        
        // MACAU marks area_M and TAIPA marks area_T. Every other area, including none, marks
        // area_C.
        row.put(AddrArea.MACAU.equals(staff.getAddrArea()) ? "area_M" : AddrArea.TAIPA.equals(staff.getAddrArea()) ? "area_T" : "area_C", tick);
        
        row.put("street", staff.getStreet());
        row.put("streetNo", staff.getStreetNo());
        row.put("building", staff.getBuilding());
        row.put("block", staff.getBlock());
        row.put("floor", staff.getFloor());
        row.put("unit", staff.getUnit());
        
        row.put("tel", staff.getTel());
        row.put("mobile", staff.getMobile());
        
        // The hire date has no null guard, unlike the birthdate above, so each staff passed in
        // must carry one.
        row.put("hireDate_d", CalendarHelper.getDayOfMonth(staff.getHireDate()));
        row.put("hireDate_m", CalendarHelper.getMonth(staff.getHireDate()) + 1);
        row.put("hireDate_y", CalendarHelper.getYear(staff.getHireDate()));
        
        // Only FULL_TIME marks category_E; any other category marks category_A.
        row.put(StaffCategory.FULL_TIME.equals(staff.getCategory()) ? "category_E" : "category_A", tick);
        
        row.put("receive_M", Boolean.TRUE.equals(staff.getMobileReceive()) ? tick : "");
        row.put("receive_E", Boolean.TRUE.equals(staff.getEmailReceive()) ? tick : "");
        
        row.put("language_C", LanguageType.CHINESE.equals(staff.getLanguage()) ? tick : "");
        row.put("language_P", LanguageType.PORTUGUESE.equals(staff.getLanguage()) ? tick : "");
        
        // Today's date is repeated in every row rather than passed once as a parameter.
        row.put("today_d", CalendarHelper.dayOfToday());
        row.put("today_m", CalendarHelper.monthOfToday() + 1);
        row.put("today_y", CalendarHelper.yearOfToday());
        
        // The registration number comes from the staff's own company place, so it can differ from
        // row to row.
        String registrationNo = staff.getCompanyPlace().getRegistrationNo();
        row.put("registrationNo", registrationNo);
        
        return row;
    }
    
    
    /**
     * Supplies the values shared by the whole report: the Chinese name and phone of the Company
     * stored under "company".
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> getParameters(ReportCondition condition)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        
        Company company = (Company)condition.get("company");
        
        map.put("companyName", company.getChiName());
        map.put("companyTel", company.getTel());
        
        return map;
    }

}
