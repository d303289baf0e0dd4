/*
 * Lets an admin create or edit a non-taxable type, identified by an optional id from the
 * activation context and held in a session-persisted field. beginRender and onPrepareForSubmit
 * each load the type fresh by that id. Validation rejects a repeated code, and a successful save
 * commits and returns to the basic data page.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminNonTaxableTypeDetails extends SuperAdminPage
{
    @Inject
    private AppService appService;
    @Inject
    private Messages messages;
    @Component
    private Form detailsForm;

    @Persist
    @Property
    private Long id;
    @Property
    private NonTaxableType row;


    public void onPrepareForSubmit()
    {
        row = appService.findNonTaxableType(id);
    }

    public void onValidateFromDetailsForm()
    {
        boolean repeated;
        // The last argument is null here, while the position page passes its companyId to the same
        // check.
        repeated = appService.isPropertyValueRepeated(NonTaxableType.class, row.getId(), "code", row.getCode(), null);

        if (repeated)
            detailsForm.recordError(getMessages().format("code-repeated", row.getCode()));

    }

    @CommitAfter
    public Object onSuccess()
    {
        appService.saveOrUpdate(row);
        logPage(id == null ? "Created Non Taxable Type" : "Updated Non Taxable Type", row);

        return AdminBasicData.class;
    }

    public String getDetailsLabel()
    {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }


    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        // Reset before reading so a link without context does not reuse the id left in the
        // session.
        id = null;
        if (eventContext.getCount() > 0) id = eventContext.get(Long.class, 0);

        return null;
    }

    public Long onPassivate()
    {
        return id;
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        row = appService.findNonTaxableType(id);
        id = row.getId();
    }

}
