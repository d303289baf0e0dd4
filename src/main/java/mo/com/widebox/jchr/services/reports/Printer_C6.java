/*
 * Builds the JasperReports data source for one company's annual professional tax form, filling one
 * page per ten staff. getDataSource works out the page count, then creates one record per page.
 * Each record holds a nested single-record source with company header fields, up to ten numbered
 * staff slots and three money totals. The totals live in one array shared across pages and keep
 * adding up, so each page's sums cover every staff printed so far. getParameters separately
 * supplies the company name and registration number.
 */
package mo.com.widebox.jchr.services.reports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.AnnualProfessionalTax;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 打印需要扣员工个人所得税表
 *
 */
public class Printer_C6 extends JasperReportPrinter5 {
    @Inject
    private Messages messages;


    /**
     * Counts pages of ten, rounding up. For example, 23 entries give 2 full pages plus 1 for the
     * remaining 3, so 3 pages; 20 give 2, and 0 give 0.
     */
    private int getSize(int size) {
        int a = size / 10;
        int b = size % 10;

        return a + (b > 0 ? 1 : 0);
    }

    /**
     * Splits the year into single digits joined by two spaces, so a four-digit year becomes four
     * spaced-out digits.
     */
    private String getYearText(Integer year) {
        String str = String.valueOf(year);
        int length = str.length();

        List<String> list = new ArrayList<String>();

        for (int i = 0; i < length; i++) {
            list.add(str.substring(i, i + 1));
        }

        return StringUtils.join(list, "  ");
    }

    protected JRDataSource getDataSource(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();

        Company company = (Company) condition.get("company");
        Integer year = (Integer) condition.get("year");
        String yearText = getYearText(year);

        List<AnnualProfessionalTax> annualProfessionalTaxs = (List<AnnualProfessionalTax>) condition.get("annualProfessionalTaxs");
        // With no tax entries the page count is 0 and the returned source has no records.
        final int size = getSize(annualProfessionalTaxs.size());

        // Running totals of total income, non-taxable income and tax paid. They are created once
        // here so they carry over from page to page.
        BigDecimal[] sum = new BigDecimal[3];
        sum[0] = BigDecimal.ZERO;
        sum[1] = BigDecimal.ZERO;
        sum[2] = BigDecimal.ZERO;

        for (int i = 0; i < size; i++) {
            rows.add(createRow(annualProfessionalTaxs, i, size, company, yearText, sum));
        }

        return new JRMapCollectionDataSource(rows);
    }

    private Map<String, Object> createRow(List<AnnualProfessionalTax> annualProfessionalTaxs, int i, int size, Company company, String yearText, BigDecimal[] sum) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("items", getDataItems(annualProfessionalTaxs, i, size, company, yearText, sum));

        return row;
    }

    /**
     * Page i covers entries i*10 to i*10+9, cut short at the end of the list. The slots are
     * numbered 1 to 10 in field names such as no1 and name1.
     */
    private JRDataSource getDataItems(List<AnnualProfessionalTax> annualProfessionalTaxs, int i, int size, Company company, String yearText, BigDecimal[] sum) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        final int taxSize = annualProfessionalTaxs.size();
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("currentPage", i + 1);
        row.put("totalPage", size);
        row.put("name", company.getChiName());
        row.put("addr", company.getAddr());
        row.put("year", yearText);

        row.put("no", company.getBusinessTaxNo());
        row.put("tel", company.getTel());

        // j counts the slot on this page, while rowIndex walks the shared list. On the last page
        // of 23 entries, rowIndex runs from 20 to 22, so slots 1 to 3 are filled and slots 4 to 10
        // stay unset.
        int j = 1;
        for (int rowIndex = i * 10; j <= 10 && rowIndex < taxSize; rowIndex++, j++) { // 最多只能填10个人
            AnnualProfessionalTax annualProfessionalTax = annualProfessionalTaxs.get(rowIndex);
            row.put("no" + j, annualProfessionalTax.getSsfNo());
            row.put("name" + j, annualProfessionalTax.getStaffChiName() + " " + annualProfessionalTax.getStaffEngName());
            row.put("totalIncome" + j, annualProfessionalTax.getTotalIncomeText());
            row.put("nonTaxableIncome" + j, annualProfessionalTax.getNonTaxableIncomeText());
            row.put("taxPaid" + j, annualProfessionalTax.getTaxPaidText());
            row.put("lastDay" + j, annualProfessionalTax.getLastDayText());

            // Adds the raw amounts, not the formatted texts placed in the slots above.
            sum[0] = MathHelper.sum(new BigDecimal[]{sum[0], annualProfessionalTax.getTotalIncome()});
            sum[1] = MathHelper.sum(new BigDecimal[]{sum[1], annualProfessionalTax.getNonTaxableIncome()});
            sum[2] = MathHelper.sum(new BigDecimal[]{sum[2], annualProfessionalTax.getTaxPaid()});

        }

        // The sums are written after the loop, so they include this page's staff and all earlier
        // pages.
        row.put("totalIncomeSum", StringHelper.formatNum(sum[0]));
        row.put("nonTaxableIncomeSum", StringHelper.formatNum(sum[1]));
        row.put("taxPaidSum", StringHelper.formatNum(sum[2]));

        rows.add(row);

        return new JRMapCollectionDataSource(rows);
    }


    /**
     * These values go to the report as parameters, apart from the per-page records.
     */
    protected Map<String, Object> getParameters(ReportCondition condition) {
        Map<String, Object> map = new HashMap<String, Object>();

        Company company = (Company) condition.get("company");
        map.put("registrationSSENo", company.getRegistrationSSENo());
        map.put("companyName", company.getChiName());

        return map;
    }


}
