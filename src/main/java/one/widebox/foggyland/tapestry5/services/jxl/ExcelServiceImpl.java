/*
 * Reads old-format Excel workbooks with jxl into cell text: either the first sheet as a grid, or
 * every sheet wrapped as HTML cells with no style or tooltip yet. Both paths open the workbook
 * once, read each cell's displayed contents into a rectangular array and close the book in a
 * finally block. A stream that cannot be opened is rethrown unchecked.
 */
package one.widebox.foggyland.tapestry5.services.jxl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

public class ExcelServiceImpl implements ExcelService {

	public String[][] readSheetAsText(InputStream in) {
		Workbook book = open(in);
		try {
			return readText(book.getSheet(0));
		} finally {
			book.close();
		}
	}

	public List<ExcelSheet> readSheets(InputStream in) {
		Workbook book = open(in);
		try {
			List<ExcelSheet> sheets = new ArrayList<ExcelSheet>();
			for (Sheet sheet : book.getSheets()) {
				String[][] text = readText(sheet);
				HtmlCell[][] cells = new HtmlCell[text.length][];
				for (int row = 0; row < text.length; row++) {
					cells[row] = new HtmlCell[text[row].length];
					for (int col = 0; col < text[row].length; col++) {
						cells[row][col] = new HtmlCell(text[row][col]);
					}
				}
				ExcelSheet excelSheet = new ExcelSheet();
				excelSheet.setHtmlCells(cells);
				sheets.add(excelSheet);
			}
			return sheets;
		} finally {
			book.close();
		}
	}

	private Workbook open(InputStream in) {
		try {
			return Workbook.getWorkbook(in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// every row as wide as the sheet
	private String[][] readText(Sheet sheet) {
		String[][] text = new String[sheet.getRows()][sheet.getColumns()];
		for (int row = 0; row < text.length; row++) {
			for (int col = 0; col < text[row].length; col++) {
				// jxl addresses cells as (column, row), the reverse of the array indices;
				// getContents gives the displayed text, so numbers and dates come back as
				// formatted strings.
				text[row][col] = sheet.getCell(col, row).getContents();
			}
		}
		return text;
	}
}
