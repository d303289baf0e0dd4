/*
 * Holds one sheet's cells for display plus an error flag; the reader fills only the cells, so the
 * flag stays false until a caller sets it.
 */
package one.widebox.foggyland.tapestry5.services.jxl;

public class ExcelSheet {

	private HtmlCell[][] htmlCells;
	private boolean error;

	public HtmlCell[][] getHtmlCells() {
		return htmlCells;
	}

	public void setHtmlCells(HtmlCell[][] htmlCells) {
		this.htmlCells = htmlCells;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
