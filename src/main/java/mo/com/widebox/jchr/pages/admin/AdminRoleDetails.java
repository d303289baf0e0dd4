/*
 * Lets an admin add, edit or delete a user role of one company. companyId and id come from the
 * activation context and are persisted in the session. beginRender verifies the company and loads
 * the role into a persisted field. With no prepare-for-submit handler, the form binds into that
 * session-held role, which onSuccess then saves. Saving and deleting each call setCompanyStatus
 * afterwards, and after rendering the page requires the adminRoleDetails JavaScript module.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class AdminRoleDetails extends SuperAdminPage
{

    @Component
    private Form detailsForm;

    @Inject
    private CompanyService companyService;
    @Inject
    private WebSupport webSupport;

    @Inject
    private JavaScriptSupport javaScriptSupport;


    @Persist
    @Property
    private Long id;
    @Persist
    @Property
    private Long companyId;
    /**
     * Persisted so the role loaded in beginRender is still present when the form is submitted in a
     * later request.
     */
    @Persist
    @Property
    private Role row;

    @Property
    private Company company;


    @CommitAfter
    public Object onSuccess()
    {
        // id is null only for a new role, which is the only case that sets the company.
        if (id == null) row.setCompanyId(companyId);
        companyService.saveOrUpdateRole(row);
        companyService.setCompanyStatus(companyId);

        logPage(id == null ? "Created User Role" : "Updated User Role", row);
        
        return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
    }

    public String getSubmitLabel()
    {
        // Both labels switch on whether the role has an id: a new role shows save and add, and a
        // stored one shows update and view-or-update.
        return getMessages().get(row.getId() == null ? "save" : "update");
    }

    public String getDetailsLabel()
    {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }


    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        companyId = null;
        id = null;
        if (eventContext.getCount() > 0)
            companyId = eventContext.get(Long.class, 0);
        if (eventContext.getCount() > 1)
            id = eventContext.get(Long.class, 1);

        return null;
    }

    public Long[] onPassivate()
    {
        return new Long[] { companyId, id };
    }

    @CommitAfter
    public Object onActionFromDelete(Long id)
    {
        // Looked up by the link's id alone, with no company, and fetched before deletion so it can
        // be logged.
        row = companyService.findRole(id);
        companyService.deleteRole(id);
        companyService.setCompanyStatus(companyId);

        logPage("Deleted User Role", row);
        
        return AdminCompanyDetails.class;
    }

    public boolean isDeletable()
    {
        // Only a stored role, one with an id, can be deleted.
        if (row.getId() != null)
            return true;
        else
            return false;
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        company = companyService.findCompany(companyId);
        companyId = company.getId();
        if (companyId == null)
            throw new RedirectException(Home.class);

        row = companyService.findRole(id);
        id = row.getId();
    }

    @Override
    public void afterRender()
    {
        javaScriptSupport.require("adminRoleDetails");
    }
}
