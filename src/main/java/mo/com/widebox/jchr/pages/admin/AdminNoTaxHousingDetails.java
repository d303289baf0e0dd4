/*
 * Lets an admin add, edit or delete one no-tax housing entry of a company, stored either as a
 * ratio or as a fixed amount. The activation context carries companyId and then id. Both are kept
 * in session-persisted fields and written back into links by onPassivate. beginRender loads the
 * company and the entry for display. On submit, the entry is reloaded before binding and then
 * saved, and a by-ratio selector re-renders the zone by Ajax so only the matching input shows.
 */
package mo.com.widebox.jchr.pages.admin;

import java.math.BigDecimal;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.NoTaxHousing;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;

public class AdminNoTaxHousingDetails extends SuperAdminPage
{

    @Component
    private Zone zone;
    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;
    @Inject
    private Request request;
    @Component
    private Form detailsForm;

    @Inject
    private CompanyService companyService;
    @Inject
    private WebSupport webSupport;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;


    @Persist
    @Property
    private Long id;
    @Persist
    @Property
    private Long companyId;
    @Persist
    @Property
    private NoTaxHousing row;

    @Property
    private Company company;


    public void onPrepareForSubmit()
    {
        // Runs before submitted values are bound, so the form writes into a freshly loaded entry
        // rather than the one held in the session.
        row = companyService.findNoTaxHousing(id, companyId);
    }

    public void onValidateFromDetailsForm()
    {
        //No need to check
    }

    @CommitAfter
    public Object onSuccess()
    {
        // Nothing in this method sets id, so it is null only for a new entry, and only a new entry
        // is tied to the company here.
        if (id == null) row.setCompanyId(companyId);

        // Only the field matching the mode survives. For example, with byRatio YES, ratio 0.5 and
        // amount 1000, the saved amount becomes 0 and the ratio stays 0.5. Any other byRatio value
        // zeroes the ratio instead.
        if (YesOrNo.YES.equals(row.getByRatio()))
            row.setAmount(BigDecimal.ZERO);
        else
            row.setRatio(BigDecimal.ZERO);

        companyService.saveOrUpdateNoTaxHousing(row);
        
        alertManager.info(messages.get("save-success"));
        logPage(id == null ? "Created No Tax Housing" : "Updated No Tax Housing", row);
        
        return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
    }

    public String getDetailsLabel()
    {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }


    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        // Cleared before reading so a shorter context does not reuse ids persisted by an earlier
        // request.
        companyId = null;
        id = null;
        if (eventContext.getCount() > 0) companyId = eventContext.get(Long.class, 0);
        if (eventContext.getCount() > 1) id = eventContext.get(Long.class, 1);

        return null;
    }

    public Long[] onPassivate()
    {
        return new Long[] { companyId, id };
    }

    @CommitAfter
    public Object onActionFromDelete(Long id, Long companyId)
    {
        row = companyService.findNoTaxHousing(id, companyId);
        companyService.deleteNoTaxHousing(id);

        logPage("Deleted No Tax Housing", row);
        
        return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        // getId() is read without a null check, so findCompany is expected to return an object,
        // and one whose id is null redirects to Home.
        company = companyService.findCompany(companyId);
        companyId = company.getId();
        if (companyId == null)
            throw new RedirectException(Home.class);

        row = companyService.findNoTaxHousing(id, companyId);
        id = row.getId();
        // New entries start in amount mode, so isShowAmount is true on first render.
        if (id == null) row.setByRatio(YesOrNo.NO);
    }

    public void onValueChangedFromByRatio(YesOrNo byRatio)
    {
        row.setByRatio(byRatio);
        if (request.isXHR()) ajaxResponseRenderer.addRender(zone);
    }

    public boolean isShowRatio()
    {
        // A null byRatio makes both this and isShowAmount false.
        if (YesOrNo.YES.equals(row.getByRatio()))
            return true;
        else
            return false;
    }

    public boolean isShowAmount()
    {
        if (YesOrNo.NO.equals(row.getByRatio()))
            return true;
        else
            return false;
    }
}
