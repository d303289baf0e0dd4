/*
 * Shows one punch client device and lets an admin save it, delete it, regenerate its secret, and
 * switch it between enabled and disabled. The optional device id is the only activation context
 * value and is persisted in the session. beginRender and onPrepareForSubmit both load the device
 * by that id. The secret and status actions return the page itself, so after each one the device
 * is reloaded and its status text and button flags are recomputed.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.enums.PunchClientDeviceStatus;
import mo.com.widebox.jchr.services.PasswordService;
import mo.com.widebox.jchr.services.PunchClientDeviceService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminPunchClientDeviceDetails extends SuperAdminPage
{
    @Inject
    private Messages messages;
    @Component
    private Form detailsForm;
    @Inject
    private PunchClientDeviceService punchClientDeviceService;
    @Inject
    private PasswordService passwordService;
    @Inject
    private AlertManager alertManager;


    @Persist
    @Property
    private Long id;

    @Property
    private PunchClientDevice row;


    public void onPrepareForSubmit()
    {
        row = punchClientDeviceService.findPunchClientDevice(id);
    }

    @CommitAfter
    public void onSuccess()
    {
        punchClientDeviceService.saveOrUpdatePunchClientDevice(row);
        
        logPage(id == null ? "Created New Client Device" : "Updated New Client Device", row);
        // Copied only after logging, so the log text can still tell creation from update. The void
        // return keeps the user on this page, now passivated with the saved device's id.
        id = row.getId();
        alertManager.success(messages.get("save-success"));
    }

    public String getDetailsLabel()
    {
        return messages.get(row.getId() == null ? "add" : "edit");
    }

    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);

        this.id = null;
        if (eventContext.getCount() > 0) this.id = eventContext.get(Long.class, 0);

        return null;
    }

    public Long onPassivate()
    {
        return this.id;
    }

    @CommitAfter
    public Object onActionFromDelete(Long id)
    {
        row = punchClientDeviceService.findPunchClientDevice(id);
        // Loaded and logged before deletion, while the device still exists.
        logPage("Delete New Client Device", row);
        punchClientDeviceService.deletePunchClientDevice(id);

       return AdminSecurityControl.class;
    }

    @CommitAfter
    public Object onActionFromRegenerate()
    {
        punchClientDeviceService.regeneratePunchClientDeviceSecret(id);
        return this;
    }

    @CommitAfter
    public Object onActionFromEnabled()
    {
        // Enabling first calls activatePunchClientDevice and then sets the ENABLED status. The row
        // is reloaded afterwards so the log records the new state.
        punchClientDeviceService.activatePunchClientDevice(id);
        punchClientDeviceService.updatePunchClientDevice(id, PunchClientDeviceStatus.ENABLED);
        row = punchClientDeviceService.findPunchClientDevice(id);
        
        logPage("Set enabled for New Client Device", row);
    
        return this;
    }

    @CommitAfter
    public Object onActionFromDisabled()
    {
        punchClientDeviceService.updatePunchClientDevice(id, PunchClientDeviceStatus.DISABLED);
        row = punchClientDeviceService.findPunchClientDevice(id);

        logPage("Set disabled for New Client Device", row);
        
        return this;
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        row = punchClientDeviceService.findPunchClientDevice(id);
    }

    public String getStatusText()
    {
        // The message key is the enum name prefixed with PunchClientDeviceStatus., for example
        // PunchClientDeviceStatus.ENABLED, and a null status shows as an empty string.
        return row.getStatus() == null ? "" : messages.get("PunchClientDeviceStatus." + row.getStatus());
    }

    ///状态表为待激活或者为禁用才会显示启用按钮
    public boolean isShowEnabled()
    {
        if (PunchClientDeviceStatus.PENDING.equals(row.getStatus()) ||
            PunchClientDeviceStatus.DISABLED.equals(row.getStatus()))
            return true;

        return false;
    }

    /**
     * PENDING appears in both checks, so a pending device offers both the enable and the disable
     * button. With a null status, neither button shows.
     */
    public boolean isShowDisabled()
    {
        if (PunchClientDeviceStatus.PENDING.equals(row.getStatus()) ||
            PunchClientDeviceStatus.ENABLED.equals(row.getStatus()))
            return true;

        return false;
    }
}
