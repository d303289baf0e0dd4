/*
 * Edits allowance values on one monthly salary record, identified by the salary id taken from the
 * page context and kept in the session. Rendering checks salary edit rights and loads the salary,
 * redirecting home when access is missing or the record comes back with a null id. On submit the
 * record is reloaded before form values are bound to it. It is then saved as a one-element list, a
 * success alert is shown and the change is logged.
 */
package mo.com.widebox.jchr.pages;

import java.util.Arrays;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class EditAllowance extends AdminPage
{

    @Inject
    private CompanyService companyService;

    @Inject
    private SalaryService salaryService;

    @Inject
    private Messages messages;

    @Inject
    private AlertManager alertManager;

    @Inject
    private BeanModelSource beanModelSource;

    @Persist
    @Property
    private Long salaryId;


    @Property
    private MonthlySalary row;

    public void onPrepareForSubmit()
    {
        // Loads the salary before the submitted values are applied so the form writes into this
        // entity.
        row = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(),
                getDepIds(), getSupervisorIds());
    }

    @CommitAfter
    public void onSuccess()
    {
        // Without edit rights the submit does nothing and no alert is shown.
        if (canEdit()) {
            salaryService.saveOrUpdateMonthlySalaries(Arrays.asList(row));
            alertManager.info(messages.get("save-success"));
            logPage("Edit Allowance", row);
        }
    }

    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        // Reset on every activation so the id comes only from the current URL context.
        salaryId = null;
        if (eventContext.getCount() > 0) {
            salaryId = eventContext.get(Long.class, 0);
        }

        return null;
    }

    public Long onPassivate()
    {
        return salaryId;
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        if (!canEdit()) throw new RedirectException(Home.class);

        row = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(),
                getDepIds(), getSupervisorIds());
        // A salary with a null id is treated as not found or not visible with the current filters.
        salaryId = row.getId();
        if (salaryId == null) {
            throw new RedirectException(Home.class);
        }
    }

    public boolean canEdit()
    {
        return canEditSalary();
    }
}
