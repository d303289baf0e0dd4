/*
 * Renders a two-dimensional HtmlCell array as a raw HTML table. beginRender opens the table and
 * writes every row, and afterRender closes it, so any body content falls after the last row but
 * inside the table.
 */
package mo.com.widebox.jchr.components;

import one.widebox.foggyland.tapestry5.services.jxl.HtmlCell;

import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;

public class SheetDisplay {
    @Parameter(required = true, defaultPrefix = "prop")
    private HtmlCell[][] cells;

    @Parameter(defaultPrefix = "literal")
    private String cssClass;


    @BeginRender
    public void beginRender(MarkupWriter writer) {
        writer.writeRaw("<table\tclass=\"" + cssClass + "\">");

        // Each outer array entry becomes one tr; a zero-length array yields an empty table.
        for(int i=0;i<cells.length;i++) {
            renderRow(writer,cells[i]);
        }
    }

    private void renderRow(MarkupWriter writer, HtmlCell[] row) {
        writer.writeRaw("<tr>");
        for(int i=0;i<row.length;i++) {
            // Cells provide their own markup, written unescaped, so toHtml must return complete
            // cell elements.
            writer.writeRaw(row[i].toHtml());
        }
        writer.writeRaw("</tr>");
    }

    @AfterRender
    public void afterRender(MarkupWriter writer) {
        writer.writeRaw("</table>");
    }

}
