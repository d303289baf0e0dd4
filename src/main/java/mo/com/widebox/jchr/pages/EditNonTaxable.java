/*
 * Edits the non-taxable entries of one monthly salary. The salary id comes from the page context,
 * and a session-persisted flag chooses between the normal and the extended list of entries.
 * Rendering and form preparation both load the salary and the matching list. A successful submit
 * saves the list against the salary. The flag is then reset so the next view shows the normal
 * list, and the More and Cancel links switch it on or off.
 */
package mo.com.widebox.jchr.pages;

import java.util.List;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.NonTaxable;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class EditNonTaxable extends AdminPage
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
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private BeanModelSource beanModelSource;

    @Persist
    @Property
    private Long salaryId;

    @Property
    private MonthlySalary row;

    @Property
    private List<NonTaxable> nonTaxables;

    @Property
    private NonTaxable nonTaxable;

    /**
     * Kept in the session so the choice survives the redirect after each action link or submit.
     */
    @Persist
    @Property
    private boolean more;

    public void onPrepareForSubmit()
    {
        row = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(),
                getDepIds(), getSupervisorIds());
        // Uses the same flag value as at render time so the submitted rows line up with the
        // rendered ones.
        nonTaxables = salaryService.listNonTaxableBySalaryIdAndMore(salaryId, more);
    }

    @CommitAfter
    public void onSuccess()
    {
        if (canEdit()) {
            // The salary is passed along with the entries.
            salaryService.saveOrUpdateNonTaxables(nonTaxables, row);
            alertManager.info(messages.get("save-success"));
            logPage("Edit Non-Taxable", nonTaxables.toArray(new NonTaxable[0]));
        }
        // Reset even when editing is not allowed, so every submit returns to the normal list.
        more = false;
    }

    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        // Reset each activation so the id comes only from the URL context.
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
        // A salary with a null id is treated as not found or not visible, and the page redirects
        // home.
        salaryId = row.getId();
        if (salaryId == null) {
            throw new RedirectException(Home.class);
        }
        nonTaxables = salaryService.listNonTaxableBySalaryIdAndMore(salaryId, more);
    }

    public String getNonTaxableTypeText()
    {
        // Picks the Chinese or English type name for the current loop row according to the locale.
        return isChineseLocale() ? nonTaxable.getNonTaxableTypeChiName() : nonTaxable.getNonTaxableTypeEngName();
    }

    public void onActionFromMore()
    {
        more = true;
    }

    public void onActionFromCancel()
    {
        more = false;
    }

    public BeanModel<NonTaxable> getModel()
    {
        // Builds a display model for NonTaxable with all columns unsortable.
        BeanModel<NonTaxable> model = beanModelSource.createDisplayModel(NonTaxable.class, getMessages());
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public boolean canEdit()
    {
        return canEditSalary();
    }

    @Override
    public void afterRender()
    {
        // Loads the formatCurrency JavaScript module after the page renders.
        javaScriptSupport.require("formatCurrency");
    }
}
