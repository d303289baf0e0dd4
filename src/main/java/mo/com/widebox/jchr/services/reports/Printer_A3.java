/*
 * Supplies JasperReports data for a staff list. Each row holds the staff's tax number, combined
 * name, ID type with ID number, and termination date. getDataSource maps each Staff under "staffs"
 * to one row through createRow. getParameters fills the header from the Company under "company"
 * and today's date.
 */
package mo.com.widebox.jchr.services.reports;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.services.StaffService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A3 extends JasperReportPrinter5 
{
	
	/**
	 * Shared formatter that gives two-digit day and month, then a four-digit year, separated by
	 * slashes.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    @Inject
    private Messages messages;
    
    @Inject
    private StaffService staffService;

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
    
    @SuppressWarnings("unchecked")
    private Map<String, Object> createRow(Staff staff)
    {
        Map<String, Object> row = new HashMap<String, Object>();
        
        row.put("fiscalNo", staff.getTaxNo());
        // The Chinese and English names are joined by a single space, Chinese first.
        row.put("name", staff.getChiName() + " " + staff.getEngName());
        
        String idTypeNo = staffService.getIdTypeNo(staff.getIdType());
        // Joins the service's number for the ID type with the ID number. For example, type number
        // 1 and ID 1234567 give "1 - 1234567".
        row.put("idNo", idTypeNo + " - " + staff.getIdNo());
        
        Date terminatedDate = staff.getTerminatedDate();
        // With no termination date, the key is left out of the row.
        if (terminatedDate != null) {
        	row.put("terminatedDate", DATE_FORMAT.format(terminatedDate));
        }
        
        return row;
    }
    
    
    @SuppressWarnings("unchecked")
    protected Map<String, Object> getParameters(ReportCondition condition)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        
        Company company = (Company)condition.get("company");
        
        // The header's registrationNo holds the company's employer number, whereas Printer_A2
        // takes its row field of that name from the staff's company place.
        map.put("registrationNo", company.getEmployerNo());
        map.put("companyName", company.getChiName());
        map.put("companyTel", company.getTel());
        
        // Today's date is passed once as parameters, with the month raised by 1 from monthOfToday.
        map.put("today_d", CalendarHelper.dayOfToday());
        map.put("today_m", CalendarHelper.monthOfToday() + 1);
        map.put("today_y", CalendarHelper.yearOfToday());
        
        return map;
    }

}
