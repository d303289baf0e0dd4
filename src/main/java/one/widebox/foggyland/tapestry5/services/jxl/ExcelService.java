package one.widebox.foggyland.tapestry5.services.jxl;

import java.io.InputStream;
import java.util.List;

public interface ExcelService {

	// the cells' text of the first sheet, [row][column]
	String[][] readSheetAsText(InputStream in);

	/**
	 * Every sheet of the workbook in order, each cell wrapped as an HtmlCell.
	 */
	List<ExcelSheet> readSheets(InputStream in);
}
