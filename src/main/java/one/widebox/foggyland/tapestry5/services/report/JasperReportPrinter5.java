/*
 * Produces a report with JasperReports. The template is compiled once per report name and cached,
 * then filled with the subclass's parameters and data source. The result is exported to XLS when
 * EXCEL is asked for and to PDF in every other case, and collected in memory as bytes.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

public abstract class JasperReportPrinter5 extends AbstractReportPrinter {

	/**
	 * Compiled templates keyed by report name; every thread using this printer shares them, hence
	 * the concurrent map.
	 */
	private final Map<String, JasperReport> reports = new ConcurrentHashMap<String, JasperReport>();

	protected abstract JRDataSource getDataSource(ReportCondition condition);

	protected abstract Map<String, Object> getParameters(ReportCondition condition);

	@Override
	protected ReportOutputFormat getDefaultOutputFormat() {
		return ReportOutputFormat.PDF;
	}

	@Override
	protected byte[] export(ReportCondition condition, ReportOutputFormat outputFormat) throws Exception {
		// Copies the parameters so the fill works on its own mutable map rather than on the
		// subclass's.
		Map<String, Object> parameters = new HashMap<String, Object>(getParameters(condition));
		JasperPrint print = JasperFillManager.fillReport(compile(condition), parameters, getDataSource(condition));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SimpleOutputStreamExporterOutput output = new SimpleOutputStreamExporterOutput(out);
		if (ReportOutputFormat.EXCEL.equals(outputFormat)) {
			JRXlsExporter exporter = new JRXlsExporter();
			exporter.setExporterInput(new SimpleExporterInput(print));
			exporter.setExporterOutput(output);
			exporter.exportReport();
		} else {
			JRPdfExporter exporter = new JRPdfExporter();
			exporter.setExporterInput(new SimpleExporterInput(print));
			exporter.setExporterOutput(output);
			exporter.exportReport();
		}
		return out.toByteArray();
	}

	private JasperReport compile(ReportCondition condition) throws Exception {
		String name = getReportName(condition);
		JasperReport report = reports.get(name);
		// No lock is held, so two first calls may both compile; the later put replaces an
		// equivalent result.
		if (report == null) {
			// The template stream is closed right after compiling, even when compiling fails.
			try (InputStream in = openTemplate(condition, "jrxml")) {
				report = JasperCompileManager.compileReport(in);
			}
			reports.put(name, report);
		}
		return report;
	}
}
