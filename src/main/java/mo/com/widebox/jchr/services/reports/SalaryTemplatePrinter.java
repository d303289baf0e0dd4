/*
 * Fills a Jasper salary-template report with one row per monthly salary record in the condition.
 * It passes year, month and type straight through as parameters and names the output after the
 * company and the zero-padded year-month. Only the staff number, trimmed preferred name and
 * English name reach the rows; no salary amount is read.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class SalaryTemplatePrinter extends JasperReportPrinter5 {
        @Inject
        private Messages messages;

        @Override
        protected JRDataSource getDataSource(ReportCondition condition) {
                List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
                // The condition must hold a List<MonthlySalary> under this key. Each record adds a
                // row for its staff, so a staff member with two records appears twice.
                List<MonthlySalary> monthlySalaries = (List<MonthlySalary>) condition.get("monthlySalaries");
                for (MonthlySalary monthlySalary : monthlySalaries) {
                        rows.add(createRow(monthlySalary.getStaff()));
                }
                return new JRMapCollectionDataSource(rows);
        }

        private Map<String, Object> createRow(Staff staff) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("no", staff.getStaffNo());
                row.put("preferredName", StringHelper.trim(staff.getPreferredName()));
                row.put("engName", staff.getEngName());
                return row;
        }

        @Override
        protected Map<String, Object> getParameters(ReportCondition condition) {
                Map<String, Object> map = new HashMap<String, Object>();
                Integer year = (Integer) condition.get("year");
                Integer month = (Integer) condition.get("month");
                // type only reaches the report; the filename ignores it, so exports that differ
                // only in type get the same name.
                String type = (String) condition.get("type");
                map.put("year", year);
                map.put("month", month);
                map.put("type", type);
                return map;
        }

        @Override
        protected String getReportName(ReportCondition condition) {
                return "SalaryTemplate";
        }

        @Override
        protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
                Company company = (Company) condition.get("company");
                Integer year = (Integer) condition.get("year");
                Integer month = (Integer) condition.get("month");
                // Pads a single-digit month so the filename keeps six digits for year and month:
                // month 3 becomes 03, while month 11 stays 11. month must not be null, because
                // unboxing it for the comparison would throw.
                String monthStr = (month < 10) ? ("0" + month) : month.toString();
                return company.getEngName() + "_" + getReportName(condition) + "(" + year + monthStr + ")" + "." + getFilenameSurfix(outputFormat);
        }
}
