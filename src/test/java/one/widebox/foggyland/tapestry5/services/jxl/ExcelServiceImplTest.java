/*
 * Writes a two-sheet workbook in memory with JExcelApi and reads it back in two ways: the first
 * sheet as plain text, and every sheet as a grid of HTML cells. Input that is not a workbook must
 * fail with a runtime exception.
 */
package one.widebox.foggyland.tapestry5.services.jxl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;

public class ExcelServiceImplTest {

	private final ExcelService service = new ExcelServiceImpl();

	@Test
	public void readsUploadedWorkbooks() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet roster = book.createSheet("Roster", 0);
		roster.addCell(new Label(0, 0, "S001"));
		// This cell in column 2 of row 1 makes the sheet three columns wide and two rows high,
		// which sets the shape of the text grid.
		roster.addCell(new jxl.write.Number(2, 1, 2024));
		book.createSheet("Other", 1).addCell(new Label(0, 0, "<b>x</b>"));
		book.write();
		book.close();
		byte[] bytes = out.toByteArray();

		// rows are as wide as the sheet, empty cells read as ""
		String[][] text = service.readSheetAsText(new ByteArrayInputStream(bytes));
		assertArrayEquals(new String[][] { { "S001", "", "" }, { "", "", "2024" } }, text);

		List<ExcelSheet> sheets = service.readSheets(new ByteArrayInputStream(bytes));
		assertEquals(2, sheets.size());
		assertEquals("2024", sheets.get(0).getHtmlCells()[1][2].getText());
		assertFalse(sheets.get(0).isError());
		HtmlCell cell = sheets.get(1).getHtmlCells()[0][0];
		// Cell text is HTML-escaped. A cell with no style and no tooltip renders as a bare td.
		assertEquals("<td>&lt;b&gt;x&lt;/b&gt;</td>", cell.toHtml());
		cell.setStyle("error");
		cell.setTooltip("Can not be \"empty\"");
		// The style becomes the class attribute and the tooltip becomes the title attribute, with
		// quotes escaped as &quot;.
		assertEquals("<td class=\"error\" title=\"Can not be &quot;empty&quot;\">&lt;b&gt;x&lt;/b&gt;</td>", cell.toHtml());

		try {
			// Plain CSV bytes are not a workbook, so reading them must throw.
			service.readSheets(new ByteArrayInputStream("name,code\n".getBytes("UTF-8")));
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
