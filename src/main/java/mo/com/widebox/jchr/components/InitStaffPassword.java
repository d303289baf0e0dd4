/*
 * Form component that, on successful submission, prints a report through the injected printer_C1
 * service. The only report condition it passes is the currently shown company's id, and the
 * printer's stream is returned as the response.
 */
package mo.com.widebox.jchr.components;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.ioc.annotations.InjectService;

public class InitStaffPassword extends BaseComponent {

    @BeginRender
    public void beginRender() {

    }

    @InjectService("printer_C1")
    private ReportPrinter printer_C1;

    public StreamResponse onSuccess() {
        ReportCondition condition = new ReportCondition();
        condition.put("companyId", getCurrentShowCompanyId());
        return printer_C1.print(condition);
    }
}
