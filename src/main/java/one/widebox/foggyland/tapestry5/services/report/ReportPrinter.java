/*
 * Contract for producing a report as a download, in the default or a chosen format, or as raw
 * bytes.
 */
package one.widebox.foggyland.tapestry5.services.report;

import org.apache.tapestry5.StreamResponse;

public interface ReportPrinter {

	StreamResponse print(ReportCondition condition);

	StreamResponse print(ReportCondition condition, ReportOutputFormat outputFormat);

	byte[] exportByteArray(ReportCondition condition);
}
