/*
 * Writes one Excel sheet with a row for each monthly salary record: the staff bank account, the
 * formatted net pay, and the staff name with every space removed. Detail rows start at row 1 and
 * no parameters are written.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.List;

import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

public class TFBPrinter extends SimpleExcelPrinter {

	@Override
	protected String getReportName(ReportCondition condition) {
		return "TFB";
	}

	@Override
	protected int getDetailMaxRows() {
		return 0;
	}

	@Override
	protected int getDetailStartRow() {
		return 1;
	}

	@Override
	protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
		// The condition key is spelled monthlySalarys, so a caller must put the list under exactly
		// this name.
		List<MonthlySalary> monthlySalarys = (List<MonthlySalary>) condition.get("monthlySalarys");
		int size = monthlySalarys.size();
		Object[][] cells = new Object[size][];
		
		// Rows keep the order of the list; an empty list yields an empty array.
		for(int i=0;i< size;i++) {
			cells[i] = parse(i, monthlySalarys.get(i));			
		}
		
		return cells;
	}
	
	private Object[] parse(int i, MonthlySalary monthlySalary) {
		//Bank Account No. \ Amount \ Name
		Object[] objs = new Object[3];
		Staff staff = monthlySalary.getStaff();
		objs[0] = staff.getBankAccount();
		objs[1] = StringHelper.format(monthlySalary.getNetPay());
		String name = staff.getEngName();
		// A blank English name falls back to the Chinese name. Spaces are then stripped from
		// whichever name is used, so "A B C" becomes "ABC".
		name = StringHelper.isBlank(name) ? staff.getChiName() : name;
		objs[2] = name.replace(" ", "");
		return objs;
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
		
	}

	@Override
	protected String getSheetName(int index, ReportCondition condition) {
		return "sheet";
	}
	
}
