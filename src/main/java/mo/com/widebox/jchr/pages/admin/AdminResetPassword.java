/*
 * Sets a new password for one user. It requires exactly one activation value, the user id, which
 * is persisted for the form submit. A missing password fails validation. On success the password
 * is reset, the action is logged with the user id, and the user listing is shown.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.UserService;

import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminResetPassword extends SuperAdminPage
{
    @Component
    private Form detailsForm;
    
    @Inject
    private UserService userService;
    @Inject
    private WebSupport webSupport;
    
    
    @Persist
    @Property
    private Long id;
    @Property
    private User user;
    @Property
    private String newPassword;

    public void onPrepareForSubmit()
    {
        user = userService.findUser(id);
    }

    public void onValidateFromDetailsForm()
    {
        // Only a null value is rejected, and no length or content rule is checked on this page.
        if (newPassword == null)
        {
            detailsForm.recordError(getMessages().get("newPassword-required"));
        }
    }

    @CommitAfter
    public Object onSuccess()
    {
        userService.resetPassword(id, newPassword);

        // The log detail is a small JSON text holding only the user id, for example {"user":42},
        // and the password itself is not written.
        logPage("Reset User Passwor", "{\"user\":" + id + "}");
        
        return AdminUserListing.class;
    }


    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        // Zero, two or more context values all yield the 404 response instead of rendering.
        if (eventContext.getCount() != 1) return ApplicationConstants.HTTP_ERROR_404;
        id = eventContext.get(Long.class, 0);
        return null;
    }

    public Long onPassivate()
    {
        return id;
    }

    public Object onActionFromCancel()
    {
        return AdminUserListing.class;
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        user = userService.findUser(id);
    }

}
