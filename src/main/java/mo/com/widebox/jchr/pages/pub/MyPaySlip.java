/*
 * Produces a PDF pay slip for the staff member behind a client-session token. Year and month come
 * from the activation context, and the staff member's regular-payroll monthly salary for that
 * period is looked up. The salary is then handed, with year, month and company id, to the injected
 * paySlipPrinter report. A missing session, a missing salary or any exception during lookup or
 * export returns 404.
 */
package mo.com.widebox.jchr.pages.pub;

import java.util.Arrays;

import mo.com.widebox.jchr.base.PublicPage;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.StaffClientSession;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffClientSessionService;

import one.widebox.foggyland.tapestry5.PdfStreamResponse;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.ActivationRequestParameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;

public class MyPaySlip extends PublicPage {
    @InjectService("paySlipPrinter")
    private ReportPrinter paySlipPrinter;

    @Inject
    private StaffClientSessionService staffClientSessionService;

    @Inject
    private SalaryService salaryService;

    @ActivationRequestParameter("token")
    private String token;

    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private Integer month;

    @Persist
    @Property
    private String name;

    /**
     * Writes year, month and name into the page URL context; onActivate reads back only the first
     * two.
     */
    public Object[] onPassivate() {
        return new Object[]{year, month, name};
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        // Both values are cleared first, so values persisted from an earlier request are not
        // reused when the context is shorter. With no context, both stay null for the lookup.
        year = null;
        month = null;
        if (eventContext.getCount() > 0) {
            year = eventContext.get(Integer.class, 0);
        }
        if (eventContext.getCount() > 1) {
            month = eventContext.get(Integer.class, 1);
        }

        StaffClientSession clientSession = staffClientSessionService.findValidStaffClientSessionByToken(token);
        // A missing or invalid session comes back as an entity without an id rather than null.
        if (clientSession.getId() == null) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        try {
            MonthlySalary monthlySalary = findMonthlySalary(clientSession.getStaffId(), year, month);
            if (monthlySalary.getId() == null) {
                return ApplicationConstants.HTTP_ERROR_404;
            }
            ReportCondition condition = new ReportCondition();
            // The report takes a list of salaries, even for a single slip.
            condition.put("monthlySalaries", Arrays.asList(monthlySalary));
            condition.put("year", year);
            condition.put("month", month);
            condition.put("companyId", clientSession.getCompanyId());

            byte[] exportByteArray = paySlipPrinter.exportByteArray(condition);
            return new PdfStreamResponse(exportByteArray);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ApplicationConstants.HTTP_ERROR_404;
        }
    }

    private MonthlySalary findMonthlySalary(Long staffId, Integer year, Integer month) {
        return salaryService.findMonthlySalary(staffId, year, month, PayrollType.REGULAR_PAYROLL);
    }
}
