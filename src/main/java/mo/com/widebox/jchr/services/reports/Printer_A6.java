/*
 * Lists punch card records through JasperReports, one map per PunchCard in the condition's list
 * order, under a fixed title parameter. Each row carries staff number, Chinese name, formatted
 * time, a localized status label and terminal.
 */
package mo.com.widebox.jchr.services.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A6 extends JasperReportPrinter5 {
    @Inject
    private Messages messages;

    @Override
    protected JRDataSource getDataSource(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        List<PunchCard> punchCards = (List<PunchCard>) condition.get("punchCards");
        for (PunchCard punchCard : punchCards) {
            rows.add(createRow(punchCard));
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * The status label is the message under "PunchCardStatus." followed by the status's string
     * form, so a status X reads key "PunchCardStatus.X". The time is formatted by
     * StringHelper.formatDateAndTime.
     */
    private Map<String, Object> createRow(PunchCard punchCard) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("staffNo", punchCard.getStaffNo());
        row.put("staffName", punchCard.getStaffChiName());
        row.put("time", StringHelper.formatDateAndTime(punchCard.getTime()));
        row.put("status", messages.get("PunchCardStatus." + punchCard.getStatus()));
        row.put("terminal", punchCard.getTerminal());
        return row;
    }

    @Override
    protected Map<String, Object> getParameters(ReportCondition condition) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "Punch Card Datas");
        return map;
    }
}
