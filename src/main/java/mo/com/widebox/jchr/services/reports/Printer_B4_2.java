/*
 * Writes the MonthlySalary list as a one-sheet "autopay list" in a seven-column layout starting at
 * row 1, with no header values because writeParpameters is left empty. Each row holds the English
 * name, the bank account, the fixed currency MOP and the net pay formatted as text by
 * StringHelper. Columns 0, 1 and 3 are empty strings.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.List;

import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

public class Printer_B4_2 extends SimpleExcelPrinter {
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
		List<MonthlySalary> monthlySalarys = (List<MonthlySalary>)condition.get("monthlySalarys");
		int size = monthlySalarys.size();
		Object[][] rows = new Object[size][];
		for(int i = 0; i < size; i++){
			rows[i] = parse(i, monthlySalarys.get(i));
		}
		return rows;
	}

	private Object[] parse(int i, MonthlySalary monthlySalary) {
		Object[] arr = new Object[7];
		arr[0] = "";
		arr[1] = "";
		arr[2] = new StringBuilder(String.valueOf(monthlySalary.getEngLastName())).append(" ").
				append(monthlySalary.getEngFirstName()).toString();
		arr[3] = "";
		arr[4] = monthlySalary.getBankAccount();
		arr[5] = "MOP";
		// Net pay goes in as formatted text rather than as the number that the B4 sheet writes.
		arr[6] = StringHelper.format(monthlySalary.getNetPay());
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
	protected void writeParpameters(WritableWorkbook wb, int totalIdx,
			ReportCondition condition) {
		
	}

}
