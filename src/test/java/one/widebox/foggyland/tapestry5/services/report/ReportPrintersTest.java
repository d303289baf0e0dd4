/*
 * Drives the two report printer bases through minimal subclasses and inspects the streamed result.
 * The Excel printer starts from an in-memory template for every sheet, writes the parameters, and
 * places the rows from listRows from the detail start row on; the test then reads the workbook
 * back to check sheet names, formats, data and where the footer lands. The Jasper printer fills a
 * design from a map data source and a parameter map and exports a PDF, whose text is extracted for
 * checking. headers() captures setHeader calls through a dynamic Response proxy so the download
 * file names can be checked.
 */
package one.widebox.foggyland.tapestry5.services.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class ReportPrintersTest {

	// template: bold title, detail rows 2..4 (amount formatted "0.00" in row 2), footer "Total" in row 5
	static class TestExcelPrinter extends SimpleExcelPrinter {
		@Override
		protected InputStream openTemplate(ReportCondition condition, String extension) {
			// Builds the template in memory rather than reading a file. Columns and rows in the
			// JExcelApi calls are zero-based, so the amount format sits in B3 and the footer in
			// A6.
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				WritableWorkbook book = Workbook.createWorkbook(out);
				WritableSheet sheet = book.createSheet("Template", 0);
				sheet.addCell(new Label(0, 0, "Title", new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD))));
				sheet.addCell(new jxl.write.Number(1, 2, 0, new WritableCellFormat(new NumberFormat("0.00"))));
				sheet.addCell(new Label(0, 5, "Total"));
				book.write();
				book.close();
				return new ByteArrayInputStream(out.toByteArray());
			} catch (Exception e) {
				// Exceptions are rethrown unchecked, because the overridden method declares none.
				throw new RuntimeException(e);
			}
		}

		protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
			// Sheet 0 gets two rows, with a BigDecimal and an Integer in the amount column. Sheet
			// 1 gets one row with a null amount.
			return index == 0 ? new Object[][] { { "Ann", new BigDecimal("1.5") }, { "Ben", 2 } } : new Object[][] { { "Cat", null } };
		}

		protected int getDetailStartRow() {
			return 2;
		}

		protected int getDetailMaxRows() {
			// The template leaves room for three detail rows from row 2. Unused rows are removed:
			// with two rows, Total moves from row 5 to row 4; with one row, it moves to row 3.
			return 3;
		}

		protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
			// Overwrites the title cell with the company and the sheet index, for example "ACME
			// 0". The test then checks that the bold format survives.
			writeCell(book.getSheet(index), 0, 0, condition.get("company") + " " + index);
		}

		protected int getTotalSheets(ReportCondition condition) {
			return 2;
		}

		protected String getSheetName(int index, ReportCondition condition) {
			// These names replace the template's own sheet name on both sheets.
			return "Sheet" + index;
		}
	}

	static class TestJasperPrinter extends JasperReportPrinter5 {
		protected JRDataSource getDataSource(ReportCondition condition) {
			// Two map records, each with a name field, feed the report's data.
			return new JRMapCollectionDataSource(Arrays.<Map<String, ?>> asList(
					Collections.singletonMap("name", "Alice"), Collections.singletonMap("name", "Bob")));
		}

		protected Map<String, Object> getParameters(ReportCondition condition) {
			return Collections.singletonMap("title", condition.get("title"));
		}
	}

	@Test
	public void excelPrinterFillsEverySheetFromTheTemplate() throws Exception {
		ReportCondition condition = new ReportCondition();
		condition.put("company", "ACME");
		StreamResponse response = new TestExcelPrinter().print(condition);
		assertEquals("application/vnd.ms-excel", response.getContentType());
		// The download name is the printer's simple class name plus the extension.
		assertTrue(headers(response).get("Content-Disposition").contains("filename=\"TestExcelPrinter.xls\""));

		Workbook book = Workbook.getWorkbook(response.getStream());
		assertArrayEquals(new String[] { "Sheet0", "Sheet1" }, book.getSheetNames());
		Sheet first = book.getSheet(0);
		assertEquals("ACME 0", first.getCell(0, 0).getContents());
		// 700 is the JExcelApi bold weight, so the template's title format is kept after
		// writeCell.
		assertEquals(700, first.getCell(0, 0).getCellFormat().getFont().getBoldWeight());
		assertEquals("Ben", first.getCell(0, 3).getContents());
		// The 0.00 format from the first detail row also applies to the second, so Ben's Integer 2
		// shows as 2.00.
		assertEquals("2.00", first.getCell(1, 3).getContents());
		assertEquals("Total", first.getCell(0, 4).getContents());
		// Five rows in total: the title row, an empty row, two detail rows and the footer.
		assertEquals(5, first.getRows());
		Sheet second = book.getSheet(1);
		assertEquals("ACME 1", second.getCell(0, 0).getContents());
		assertEquals("Cat", second.getCell(0, 2).getContents());
		assertEquals("Total", second.getCell(0, 3).getContents());
	}

	@Test
	public void jasperPrinterFillsItsDesignAsPdf() throws Exception {
		ReportCondition condition = new ReportCondition();
		condition.put("title", "Staff list");
		StreamResponse response = new TestJasperPrinter().print(condition);
		assertEquals("application/pdf", response.getContentType());
		assertTrue(headers(response).get("Content-Disposition").contains("filename=\"TestJasperPrinter.pdf\""));
		// Page 1 must contain the title parameter and both names from the data source.
		String text = new PdfTextExtractor(new PdfReader(response.getStream())).getTextFromPage(1);
		assertTrue(text, text.contains("Staff list") && text.contains("Alice") && text.contains("Bob"));

		try {
			// Points the printer at a report name that has no design. The failure is expected as
			// an IllegalStateException naming the path reports/Missing.jrxml.
			new TestJasperPrinter() {
				protected String getReportName(ReportCondition c) {
					return "Missing";
				}
			}.exportByteArray(condition);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("reports/Missing.jrxml"));
		}
	}

	private static Map<String, String> headers(StreamResponse streamResponse) {
		final Map<String, String> headers = new HashMap<String, String>();
		streamResponse.prepareResponse((Response) Proxy.newProxyInstance(Response.class.getClassLoader(), new Class<?>[] { Response.class },
				(proxy, method, args) -> method.getName().equals("setHeader") ? headers.put((String) args[0], (String) args[1]) : null));
		return headers;
	}
}
