/*
 * Lays out a one-sheet "cheque list" from the MonthlySalary list in the condition. Each record
 * becomes a numbered row of staff number, English name, a blank cell, MOP and net pay, written
 * from row 6 and styled per column after template row 6. writeParpameters puts the company name in
 * row 0 and the month name with the year in row 2.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.internal.ApplicationConstants;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

public class Printer_B6 extends SimpleExcelPrinter {

	@Override
	protected int getDetailMaxRows() {
		// Allows at most 515 - 6 = 509 detail rows, so the details occupy rows 6 to 514.
		return 515 - getDetailStartRow();
	}

	@Override
	protected int getDetailStartRow() {
		return 6;
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected Object[][] listRows(WritableWorkbook wb, int totalIdx, ReportCondition condition) {
		List<MonthlySalary> monthlySalarys = (List<MonthlySalary>)condition.get("monthlySalarys");
		int size = monthlySalarys.size();
		Object[][] rows = new Object[size][];
		for(int i = 0; i < size; i++){
			rows[i] = parse(i, monthlySalarys.get(i));
		}
		return rows;
	}

	private Object[] parse(int i, MonthlySalary monthlySalary) {
		Object[] arr = new Object[6];
		// Sequence numbers are 1-based: the first record gets 1.
		arr[0] = i + 1;
		arr[1] = monthlySalary.getStaffNo();
		arr[2] = new StringBuilder(String.valueOf(monthlySalary.getEngLastName())).append(" ").
				append(monthlySalary.getEngFirstName()).toString();
		arr[3] = " ";
		arr[4] = "MOP";
		arr[5] = monthlySalary.getNetPay();
		return arr;
	}
	
	@Override
	protected void writeRow(WritableSheet sheet, int row, Object[] data) {
		for(int i = 0; i < data.length; i++){
			// Row 6, column i is the style source for every detail cell in that column.
			writeCellByTemplate(sheet, row, i, data[i], 6, i);
		}
	}

	@Override
	protected String getSheetName(int totalIdx, ReportCondition condition) {
		return "cheque list";
	}
	
	@Override
	protected void writeParpameters(WritableWorkbook wb, int totalIdx,
			ReportCondition condition) {
		String companyName = (String)condition.get("companyName");
		Integer year = (Integer)condition.get("year");
		Integer month = (Integer)condition.get("month");
		
		WritableSheet sheet = wb.getSheet(0);
		writeCell(sheet, 0, 0, companyName);
		// month is 1-based: month 3 reads MONTH_ARRAY[2], followed by a space and the year.
		writeCell(sheet, 2, 0, new StringBuilder(String.valueOf(ApplicationConstants.MONTH_ARRAY[month - 1])).append(" ").append(year).toString());
	}

}
