/*
 * Builds an Excel report from an xls template read as a workbook and written to a fresh in-memory
 * copy. Each sheet is named and then filled in three steps: the subclass's fixed cells, then the
 * detail rows from getDetailStartRow down, then the removal of the unused reserved detail rows.
 * New cells take their format from template cells, so the output keeps the template's look.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jxl.CellType;
import jxl.Range;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.CellFormat;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

// Fills the Excel template (its first sheet, copied once per sheet) with the subclass's parameters and detail rows.
public abstract class SimpleExcelPrinter extends AbstractReportPrinter {

	protected abstract Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition);

	protected abstract int getDetailStartRow();

	// rows the template keeps for details; those left unused are removed (0: none kept)
	protected abstract int getDetailMaxRows();

	protected abstract void writeParpameters(WritableWorkbook book, int index, ReportCondition condition);

	protected abstract int getTotalSheets(ReportCondition condition);

	protected abstract String getSheetName(int index, ReportCondition condition);

	@Override
	protected ReportOutputFormat getDefaultOutputFormat() {
		return ReportOutputFormat.EXCEL;
	}

	@Override
	protected byte[] export(ReportCondition condition, ReportOutputFormat outputFormat) throws Exception {
		Workbook template;
		try (InputStream in = openTemplate(condition, "xls")) {
			template = Workbook.getWorkbook(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// fresh settings: the template's own (e.g. the WRITEACCESS of a jxl-made template) can break the write
		WritableWorkbook book = Workbook.createWorkbook(out, template, new WorkbookSettings());
		int total = getTotalSheets(condition);
		// Copies start at index 1 and all come from sheet 0 before anything is written, so each
		// copy is an untouched template; a total of 0 or 1 adds none.
		for (int i = 1; i < total; i++) {
			copySheet(book.getSheet(0), book.createSheet(getSheetName(i, condition), i));
		}
		for (int i = 0; i < total; i++) {
			// Sheet 0 keeps the template's name until it is renamed here along with the others.
			book.getSheet(i).setName(getSheetName(i, condition));
			writeSheet(book, i, condition);
		}
		book.write();
		book.close();
		template.close();
		return out.toByteArray();
	}

	// jxl's own copySheet/importSheet fail (NullPointerException) on cells without features
	private void copySheet(WritableSheet from, WritableSheet to) throws WriteException {
		for (int col = 0; col < from.getColumns(); col++) {
			to.setColumnView(col, from.getColumnView(col));
		}
		for (int row = 0; row < from.getRows(); row++) {
			to.setRowView(row, from.getRowView(row));
			for (int col = 0; col < from.getColumns(); col++) {
				WritableCell cell = from.getWritableCell(col, row);
				// A cell with neither content nor a format carries nothing to copy and is left
				// out.
				if (cell.getType() != CellType.EMPTY || cell.getCellFormat() != null) {
					to.addCell(cell.copyTo(col, row));
				}
			}
		}
		// Merged regions are recreated from their corners after the cells, so the copy merges the
		// same areas as the template.
		for (Range range : from.getMergedCells()) {
			to.mergeCells(range.getTopLeft().getColumn(), range.getTopLeft().getRow(), range.getBottomRight().getColumn(), range.getBottomRight().getRow());
		}
	}

	protected void writeSheet(WritableWorkbook book, int index, ReportCondition condition) {
		writeParpameters(book, index, condition);
		int size = writeDetails(book, index, condition);
		// Rows are removed only after the details are written, since each removal shifts every
		// later row up.
		removeUselessRows(book, index, size);
	}

	protected int writeDetails(WritableWorkbook book, int index, ReportCondition condition) {
		WritableSheet sheet = book.getSheet(index);
		Object[][] rows = listRows(book, index, condition);
		for (int i = 0; i < rows.length; i++) {
			// Row i lands at the start row plus i, and every detail cell borrows the format of the
			// first detail row in the same column.
			writeRow(sheet, getDetailStartRow() + i, rows[i]);
		}
		return rows.length;
	}

	protected void writeRow(WritableSheet sheet, int row, Object[] values) {
		for (int col = 0; col < values.length; col++) {
			writeCellByTemplate(sheet, row, col, values[col], getDetailStartRow(), col);
		}
	}

	protected void removeUselessRows(WritableWorkbook book, int index, int size) {
		WritableSheet sheet = book.getSheet(index);
		// Works from the bottom of the reserved block upward so the remaining indices do not
		// shift; with start 5, max 10 and 3 rows written, rows 14 down to 8 are removed, leaving
		// rows 5 to 7.
		for (int row = getDetailStartRow() + getDetailMaxRows() - 1; row >= getDetailStartRow() + size; row--) {
			sheet.removeRow(row);
		}
	}

	// writes the value keeping the format of the cell it replaces
	protected void writeCell(WritableSheet sheet, int row, int col, Object value) {
		writeCellByTemplate(sheet, row, col, value, row, col);
	}

	// writes the value with the format of the template cell
	protected void writeCellByTemplate(WritableSheet sheet, int row, int col, Object value, int templateRow, int templateCol) {
		CellFormat format = sheet.getCell(templateCol, templateRow).getCellFormat();
		if (format == null) {
			format = WritableWorkbook.NORMAL_STYLE;
		}
		WritableCell cell;
		// Null writes a formatted blank, a Number writes a numeric cell holding its double value,
		// and anything else writes its string form as a label.
		if (value == null) {
			cell = new Blank(col, row, format);
		} else if (value instanceof Number) {
			cell = new jxl.write.Number(col, row, ((Number) value).doubleValue(), format);
		} else {
			cell = new Label(col, row, String.valueOf(value), format);
		}
		try {
			// addCell replaces any cell already at that position, which is how the template's
			// placeholder cells get overwritten.
			sheet.addCell(cell);
		} catch (WriteException e) {
			throw new RuntimeException(e);
		}
	}
}
