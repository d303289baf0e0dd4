/*
 * Turns a subclass's export into a download. print runs the export once and wraps the bytes in a
 * stream response with the format's content type and an attachment name built from the report name
 * and the format suffix. Checked export failures become unchecked, while runtime ones pass through
 * unchanged. Subclasses supply the default format and the export, and may override the report
 * name, which also picks the template.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

// What both printers share: the download, the file name and the template lookup.
public abstract class AbstractReportPrinter implements ReportPrinter {

	protected abstract ReportOutputFormat getDefaultOutputFormat();

	protected abstract byte[] export(ReportCondition condition, ReportOutputFormat outputFormat) throws Exception;

	public StreamResponse print(ReportCondition condition) {
		return print(condition, getDefaultOutputFormat());
	}

	public StreamResponse print(ReportCondition condition, final ReportOutputFormat outputFormat) {
		// The export runs before the response is built, so a failing report throws to the caller
		// instead of breaking a half-sent download.
		final byte[] bytes = exportByteArray(condition, outputFormat);
		final String filename = getOutputFilename(condition, outputFormat);
		return new StreamResponse() {
			public String getContentType() {
				return outputFormat.contentType;
			}

			public InputStream getStream() {
				// A fresh stream over the same bytes on each call, so the response body can be
				// read more than once.
				return new ByteArrayInputStream(bytes);
			}

			public void prepareResponse(Response response) {
				try {
					// Spaces become %20 instead of "+"; a report named "Leave Summary" printed as
					// PDF is sent as "Leave%20Summary.pdf".
					String name = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
					response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	public byte[] exportByteArray(ReportCondition condition) {
		return exportByteArray(condition, getDefaultOutputFormat());
	}

	private byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat) {
		try {
			return export(condition, outputFormat);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected String getReportName(ReportCondition condition) {
		return getClass().getSimpleName();
	}

	protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
		// A class named StaffReport printing EXCEL yields "StaffReport.xls".
		return getReportName(condition) + "." + getFilenameSurfix(outputFormat);
	}

	protected String getFilenameSurfix(ReportOutputFormat outputFormat) {
		return outputFormat.surfix;
	}

	// Template rule: the classpath resource reports/<getReportName(condition)>.<extension> (by default the class's simple name).
	protected InputStream openTemplate(ReportCondition condition, String extension) {
		String path = "reports/" + getReportName(condition) + "." + extension;
		InputStream in = getClass().getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new IllegalStateException("Report template not found: " + path);
		}
		return in;
	}
}
