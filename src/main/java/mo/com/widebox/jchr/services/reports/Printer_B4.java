/*
 * Exports the condition's MonthlySalary list as one "autopay list" sheet. Each record becomes a
 * row of bank account, net pay and English name, written from row 2 and styled after template row
 * 2. writeParpameters sums the net pay and writes the company account number, that sum and the
 * record count into row 0. It then repeats the sum below the details. The company comes from the
 * Dao by the condition's companyId.
 */
package mo.com.widebox.jchr.services.reports;

import java.math.BigDecimal;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_B4 extends SimpleExcelPrinter {
	@Inject
	private Dao dao;
	@Override
	protected int getDetailMaxRows() {
		return 0;
	}

	@Override
	protected int getDetailStartRow() {
		return 2;
	}

	@Override
	protected Object[][] listRows(WritableWorkbook wb, int totalIdx, ReportCondition condition) {
		// Row order follows the order of the "monthlySalarys" list.
		List<MonthlySalary> monthlySalarys = (List<MonthlySalary>)condition.get("monthlySalarys");
		int size = monthlySalarys.size();
		Object[][] rows = new Object[size][];
		for(int i = 0; i < size; i++){
			rows[i] = parse(i, monthlySalarys.get(i));
		}
		return rows;
	}

	private Object[] parse(int i, MonthlySalary monthlySalary) {
		Object[] arr = new Object[3];
		arr[0] = monthlySalary.getBankAccount();
		arr[1] = monthlySalary.getNetPay();
		// A null name part is written as the text "null" by String.valueOf and append.
		arr[2] = new StringBuilder(String.valueOf(monthlySalary.getEngLastName())).append(" ").
				append(monthlySalary.getEngFirstName()).toString();
		return arr;
	}

	@Override
	protected String getSheetName(int totalIdx, ReportCondition condition) {
		return "autopay list";
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected void writeRow(WritableSheet sheet, int row, Object[] data) {
		for(int i = 0; i < data.length; i++){
			writeCellByTemplate(sheet, row, i, data[i], 2, i);
		}
	}
	
	@Override
	protected void writeParpameters(WritableWorkbook wb, int totalIdx,
			ReportCondition condition) {
		List<MonthlySalary> monthlySalarys = (List<MonthlySalary>)condition.get("monthlySalarys");
		BigDecimal amountTotal = BigDecimal.ZERO;
		for(MonthlySalary monthlySalary : monthlySalarys){
			amountTotal = MathHelper.sum(amountTotal, monthlySalary.getNetPay());
		}
		
		Long companyId = (Long)condition.get("companyId");
		Company company = dao.findById(Company.class, companyId);
		int row = 0;
		WritableSheet sheet = wb.getSheet(0);
		String accountNo = company.getAccountNo();
		// Hyphens are stripped, so 12-345-6 becomes 123456, and a blank account number gives an
		// empty cell.
		writeCell(sheet, row, 0, StringHelper.isBlank(accountNo) ? "" : accountNo.replace("-", ""));
		writeCell(sheet, row, 2, amountTotal);
		int size = monthlySalarys.size();
		writeCell(sheet, row, 3, size);
		
		// 写入总计金额
		int totalRow = size + 3;
		// With 5 records the details start at row 2 and the total lands in row 8 (5 + 3), styled
		// like row 2, column 1.
		writeCellByTemplate(sheet, totalRow, 1, amountTotal, 2, 1);
	}

}
