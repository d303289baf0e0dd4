package one.widebox.foggyland.tapestry5.services.jxl;

import org.apache.commons.lang.StringEscapeUtils;

// A cell of an uploaded sheet, shown as a table cell with its style (e.g. "error") and tooltip.
public class HtmlCell {

	private final String text;
	private String style;
	private String tooltip;

	public HtmlCell(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String toHtml() {
		StringBuilder html = new StringBuilder("<td");
		// A null style or tooltip leaves that attribute out; e.g. text "a<b", style "error" gives
		// <td class="error">a&lt;b</td>.
		if (style != null) {
			// Every value is escaped, so quotes or angle brackets in the sheet end up as text, not
			// markup.
			html.append(" class=\"").append(StringEscapeUtils.escapeHtml(style)).append('"');
		}
		if (tooltip != null) {
			html.append(" title=\"").append(StringEscapeUtils.escapeHtml(tooltip)).append('"');
		}
		return html.append('>').append(StringEscapeUtils.escapeHtml(text)).append("</td>").toString();
	}
}
