/*
 * Writes the condition's AnnualProfessionalTax list to a one-sheet workbook, with the year in row
 * 1, column 1. Each record becomes an eight-column row: English and Chinese name, SSF number,
 * taxable, non-taxable and total income, tax paid, and last-day text. Rows are written from row 4,
 * with each column styled after the cells of row 3.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.AnnualProfessionalTax;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_C2 extends SimpleExcelPrinter {
	@Inject
	private StaffService staffService;
	@Inject
	private CompanyService companyService;

	@Override
	protected Object[][] listRows(WritableWorkbook wb, int totalIdx, ReportCondition condition) {
		// The caller must put the list under "annualProfessionalTaxs", and the row order follows
		// the list.
		List<AnnualProfessionalTax> annualProfessionalTaxs = (List<AnnualProfessionalTax>) condition.get("annualProfessionalTaxs");
		int size = annualProfessionalTaxs.size();
		Object[][] rows = new Object[size][];
		for (int i = 0; i < size; i++) {
			rows[i] = createRow(annualProfessionalTaxs.get(i));
		}
		return rows;
	}

	private Object[] createRow(AnnualProfessionalTax annualProfessionalTax) {
		Object[] row = new Object[8];
		row[0] = annualProfessionalTax.getStaffEngName();
		row[1] = annualProfessionalTax.getStaffChiName();
		row[2] = annualProfessionalTax.getSsfNo();
		// Income and tax amounts are passed as the getter values, while the last day uses its text
		// form.
		row[3] = annualProfessionalTax.getTaxableIncome();
		row[4] = annualProfessionalTax.getNonTaxableIncome();
		row[5] = annualProfessionalTax.getTotalIncome();
		row[6] = annualProfessionalTax.getTaxPaid();
		row[7] = annualProfessionalTax.getLastDayText();
		return row;
	}

	@Override
	protected int getDetailStartRow() {
		return 4;
	}

	@Override
	protected int getDetailMaxRows() {
		return 0;
	}

	@Override
	protected void writeParpameters(WritableWorkbook wb, int totalIdx, ReportCondition condition) {
		Integer year = (Integer) condition.get("year");
		WritableSheet sheet = wb.getSheet(0);
		writeCell(sheet, 1, 1, year);
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected void writeRow(WritableSheet sheet, int row, Object[] data) {
		for (int i = 0; i < data.length; i++) {
			// Style is taken from row 3, one row above where the details start; for example,
			// column 5 uses row 3, column 5 as its template.
			writeCellByTemplate(sheet, row, i, data[i], 3, i);
		}
	}

	@Override
	protected String getSheetName(int totalIdx, ReportCondition condition) {
		return "Sheet";
	}

}
