/*
 * Lists a company's staff on a one-sheet workbook, with the company's Chinese name in row 0.
 * listRows queries staff through StaffService with two criteria: company id equal to the
 * condition's companyId, and initDigest not null. It writes staff number, Chinese name, English
 * name and initDigest from row 3, each column styled after template row 3. writeParpameters looks
 * up the company through CompanyService by the same companyId.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.Arrays;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class Printer_C1 extends SimpleExcelPrinter {
	@Inject
	private StaffService staffService;
	@Inject
	private CompanyService companyService;
	@Override
	protected Object[][] listRows(WritableWorkbook wb, int totalIdx,
			ReportCondition condition) {
		Long companyId = (Long)condition.get("companyId");
		// Restrictions.eq on "company.id" compares the associated company's id with the
		// condition's companyId.
		List<Criterion> criterionList = Arrays.asList(Restrictions.eq("company.id", companyId), 
				Restrictions.isNotNull("initDigest"));
		
		List<Staff> staffs = staffService.listStaffForReport(criterionList);
		int size = staffs.size();
		Object[][] rows = new Object[size][];
		for(int i = 0; i < size; i++){
			rows[i] = createRow(staffs.get(i));
		}
		return rows;
	}
	
	private Object[] createRow(Staff s){
		Object[] row = new Object[4];
		row[0] = s.getStaffNo();
		row[1] = s.getChiName();
		row[2] = s.getEngName();
		// The fourth column holds the initDigest value as returned by the entity.
		row[3] = s.getInitDigest();
		return row;
	}

	@Override
	protected int getDetailStartRow() {
		return 3;
	}

	@Override
	protected int getDetailMaxRows() {
		return 0;
	}

	@Override
	protected void writeParpameters(WritableWorkbook wb, int totalIdx,
			ReportCondition condition) {
		Long companyId = (Long)condition.get("companyId");
		Company company = companyService.findCompany(companyId);
		WritableSheet sheet = wb.getSheet(0);
		writeCell(sheet, 0, 0, company.getChiName());
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected void writeRow(WritableSheet sheet, int row, Object[] data) {
		for(int i = 0; i < data.length; i++){
			// Row 3 is both the detail start row and the style row for each column.
			writeCellByTemplate(sheet, row, i, data[i], 3, i);
		}
	}
	
	@Override
	protected String getSheetName(int totalIdx, ReportCondition condition) {
		return "初始化密碼";
	}
	
}
