/*
 * Edit page for one client device token, whose id arrives as the first activation context value
 * and is kept in the session. The form reloads the token before applying submitted fields, and a
 * translator converts the due time between text and Date. Save and delete commit the Hibernate
 * transaction, write a page log and return to AdminSecurityControl. Rendering loads the token and
 * marks a token with no id as valid by default.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Date;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.ClientDeviceToken;
import mo.com.widebox.jchr.services.ClientDeviceTokenService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;

public class AdminClientDeviceTokenDetails extends SuperAdminPage {
    @Inject
    private ClientDeviceTokenService clientDeviceTokenService;

    @Inject
    private Messages messages;

    @Persist
    @Property
    private Long id;

    @Property
    private ClientDeviceToken row;

    @InjectService("dateTimeTranslator")
    private FieldTranslator<Date> dateTimeTranslator;

    /**
     * The due time field uses the injected dateTimeTranslator in both directions; a parse failure
     * throws ValidationException, which Tapestry records against the field.
     */
    public String onToClientFromDueTime() {
        return dateTimeTranslator.toClient(row.getDueTime());
    }

    public Date onParseClientFromDueTime(String input)
            throws ValidationException {
        return dateTimeTranslator.parse(input);
    }

    /**
     * Runs before the form copies in submitted values, so they land on the loaded token rather
     * than on an empty row field.
     */
    public void onPrepareForSubmit() {
        row = clientDeviceTokenService.findClientDeviceToken(id);
    }

    @CommitAfter
    public Object onSuccess() {
        if (row.getId() == null) {
            row.setDueTime(row.getDueTime());
        }
        clientDeviceTokenService.saveOrUpdateClientDeviceToken(row);
        logPage(id == null ? "Created Client Device Token" : "Updated Client Device Token", row);
        return AdminSecurityControl.class;
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first, so a request with no context means a new token instead of reusing the id
        // left in the session.
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        row = clientDeviceTokenService.findClientDeviceToken(id);

        clientDeviceTokenService.deleteClientDeviceToken(id);
        logPage("Deleted Client Device Token", row);

        return AdminSecurityControl.class;
    }

    public void beginRender() {
        super.beginRender();
        row = clientDeviceTokenService.findClientDeviceToken(id);
        // The id is taken back from the loaded row, and a null id here marks a new token.
        id = row.getId();

        if (id == null) {
            row.setValid(Boolean.TRUE);
        }
    }
}
