/*
 * The two output formats, each with the file name suffix and HTTP content type used for the
 * download's name and header.
 */
package one.widebox.foggyland.tapestry5.services.report;

public enum ReportOutputFormat {
	PDF("pdf", "application/pdf"), EXCEL("xls", "application/vnd.ms-excel");

	public final String surfix;
	public final String contentType;

	ReportOutputFormat(String surfix, String contentType) {
		this.surfix = surfix;
		this.contentType = contentType;
	}
}
