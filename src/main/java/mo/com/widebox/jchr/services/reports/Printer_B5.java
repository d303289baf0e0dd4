/*
 * Fills a one-sheet "cover letter" form at fixed cells rather than listing detail rows.
 * writeParpameters totals net pay over the condition's MonthlySalary list. It then places the bank
 * name, account number, "MOP "-prefixed total, count, contact person, phone and company name at
 * their fixed cells, all taken from the condition.
 */
package mo.com.widebox.jchr.services.reports;

import java.math.BigDecimal;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.MathHelper;

public class Printer_B5 extends SimpleExcelPrinter {

	@Override
	protected int getDetailMaxRows() {
		return 0;
	}

	@Override
	protected int getDetailStartRow() {
		return 1;
	}

	@Override
	protected Object[][] listRows(WritableWorkbook wb, int totalIdx, ReportCondition condition) {
		
		// Returns a single row holding one null cell; the letter's values are written in
		// writeParpameters.
		return new Object[1][1];
	}

	@Override
	protected String getSheetName(int totalIdx, ReportCondition condition) {
		return "cover letter";
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected void writeParpameters(WritableWorkbook wb, int totalIdx,
			ReportCondition condition) {
		List<MonthlySalary> monthlySalarys = (List<MonthlySalary>)condition.get("monthlySalarys");
		BigDecimal totalNetPay = BigDecimal.ZERO;
		for(MonthlySalary monthlySalary : monthlySalarys){
			totalNetPay = MathHelper.sum(totalNetPay, monthlySalary.getNetPay());
		}
		
		String bankName = (String)condition.get("bankName");
		String accountNo = (String)condition.get("accountNo");
		String contactPerson = (String)condition.get("contactPerson");
		String phoneNo = (String)condition.get("phoneNo");
		// The count is read from the condition, separate from the list that the total is summed
		// over.
		Integer count = (Integer)condition.get("count");
		String companyName = (String)condition.get("companyName");
		
		WritableSheet sheet = wb.getSheet(0);
		writeCell(sheet, 0, 0, bankName);
		writeCell(sheet, 8, 6, accountNo);
		// The total is written as text: "MOP " followed by StringHelper.formatNum of the sum.
		writeCell(sheet, 12, 6, new StringBuilder("MOP ").append(StringHelper.formatNum(totalNetPay)).toString());
		writeCell(sheet, 14, 6, count);
		writeCell(sheet, 16, 6, contactPerson);
		writeCell(sheet, 17, 6, phoneNo);
		writeCell(sheet, 21, 0, companyName);
	}

}
