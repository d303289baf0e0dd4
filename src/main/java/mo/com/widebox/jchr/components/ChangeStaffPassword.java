/*
 * Lets the logged-in staff member change their own password through a form. Rendering loads the
 * current user's Staff record for the shown company into a session-persisted field and redirects
 * to Login when none is found. Validation then reads that record, checks the typed current
 * password against the stored digest and checks the new/confirm pair, stopping at the first error.
 * On success the password is reset, the client-session service is asked to invalidate sessions for
 * that staff id, and the Home page's active category is set.
 */
package mo.com.widebox.jchr.components;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.ChangePasswordProfile;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.pages.Login;
import mo.com.widebox.jchr.services.PasswordService;
import mo.com.widebox.jchr.services.StaffClientSessionService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ChangeStaffPassword extends BaseComponent {


    @InjectPage
    private Home myAccount;
    @Component
    private Form detailsForm;
    @Inject
    private AlertManager alertManager;
    @Inject
    private Messages messages;
    @Inject
    private StaffService staffService;
    @Inject
    private PasswordService passwordService;
    @Inject
    private StaffClientSessionService staffClientSessionService;
    @Property
    private ChangePasswordProfile profile;
    /**
     * Persisted because the record is loaded during render, but validation reads it on the later
     * submit request, when beginRender has not run again.
     */
    @Persist
    @Property
    private Staff staff;


    /**
     * A fresh profile must exist before the posted field values are bound into it; otherwise
     * binding would target a null profile.
     */
    public void onPrepareForSubmit() {
        profile = new ChangePasswordProfile();
    }

    public String getInfoText() {
        return messages.format("change-password", getCurrentUsername());
    }

    public void onValidateFromDetailsForm() {
        // findStaff marks a missing staff record with a Staff whose id is null, not with null, so
        // the id is what gets checked.
        if (staff.getId() == null) {
            detailsForm.recordError(messages.get("staff-not-exist"));
            return;
        }

        if (StringUtils.isEmpty(profile.getCurrentPassword())) {
            detailsForm.recordError(messages.get("null-current-password"));
            return;
        }

        // Only digests are compared: the typed password is hashed by the password service and
        // matched against the stored digest, never against a plain text value.
        if (!passwordService.digest(profile.getCurrentPassword()).equals(staff.getDigest())) {
            detailsForm.recordError(messages.get("wrong-current-password"));
            return;
        }

        if (StringUtils.isEmpty(profile.getNewPassword())) {
            detailsForm.recordError(messages.get("null-new-password"));
            return;
        }

        // A null or empty confirmation fails here too, because the new password is non-empty by
        // this point and equals returns false for any mismatch.
        if (!profile.getNewPassword().equals(profile.getConfirmNewPassword())) {
            detailsForm.recordError(messages.get("new-confirm-not-equal"));
            return;
        }

    }

    @CommitAfter
    public void onSuccess() {
        // The id is taken from the current user again rather than from the persisted staff;
        // beginRender loaded the staff for that same user id.
        Long staffId = getCurrentUserId();
        staffService.resetPassword(staffId, profile.getNewPassword());

        staffClientSessionService.invalidateStaffClientSessionOfStaffId(staffId);

        myAccount.setActiveCategory("staffAccountInfo");
        alertManager.info(messages.get("change-password-successful"));
        logPage("Change Password");

    }

    @BeginRender
    public void beginRender() {
        // Reloaded on every render, so the persisted copy always matches the record as it is at
        // the moment the form is shown.
        staff = staffService.findStaff(getCurrentUserId(), getCurrentShowCompanyId());
        if (staff.getId() == null) {
            throw new RedirectException(Login.class);
        }
        // Starts each render with an empty profile, so password text from an earlier request is
        // never shown again.
        profile = new ChangePasswordProfile();
    }
}
