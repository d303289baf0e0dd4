/*
 * Edits one location (CompanyPlace) of a company. The activation context carries the company id
 * first and the place id second; both are kept in the session and passivated back in that order.
 * The loaded place is kept in the session too, so a form submit writes into the row loaded during
 * render. Saving and a successful delete both refresh the company status through the service, log
 * the change and leave the page, while a refused delete stays here with an alert.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminCompanyPlaceDetails extends SuperAdminPage {
    @Component
    private Form detailsForm;

    @Inject
    private Dao dao;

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
    private CompanyPlace row;

    @Property
    private Company company;



    @CommitAfter
    public Object onSuccess() {

        // Only a new place gets the company id; an existing place keeps the company it was stored
        // with.
        if(id ==null){
            row.setCompanyId(companyId);
        }

        dao.saveOrUpdate(row);
        companyService.setCompanyStatus(companyId);

        alertManager.info(messages.get("save-success"));
        logPage(id ==null?"Created Location":"Updated Location", row);

        return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Both ids are cleared first, so missing context values mean no company or a new place
        // rather than values left in the session.
        companyId = null;
        id = null;
        if (eventContext.getCount() > 0) {
            companyId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        return null;
    }

    public Long[] onPassivate() {
        return new Long[]{companyId, id};
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        row = companyService.findCompanyPlace(id);
        // A false result means the place could not be removed; the user then sees the is-used
        // alert and the page renders again.
        boolean isSuccess = companyService.deleteCompanyPlace(id);

        if(isSuccess){
            companyService.setCompanyStatus(companyId);
            logPage("Deleted Location", row);
            return AdminCompanyDetails.class;
        }else{
            alertManager.info(messages.format("is-used", messages.get("company-place")));
            return this;
        }
    }


    public void beginRender() {
        super.beginRender();
        company = companyService.findCompany(companyId);
        // A missing company leaves companyId null and sends the user to Home before any place is
        // loaded.
        companyId = company.getId();
        if(companyId ==null){
            throw new RedirectException(Home.class);
        }
        row = companyService.findCompanyPlace(id);
        id = row.getId();
    }
}
