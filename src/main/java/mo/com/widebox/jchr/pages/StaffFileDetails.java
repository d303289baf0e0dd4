/*
 * Tapestry page that uploads one new document file for the staff member named in the activation
 * context. beginRender checks read access and staff visibility and redirects otherwise. On submit
 * a fresh StaffFile receives the upload's bytes, file name and submission time, and is saved in a
 * committed transaction. The browser then returns to that staff member's details page.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffFile;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class StaffFileDetails extends AdminPage {

    @Component
    private Form detailsForm;
    @Inject
    private StaffService staffService;
    @Inject
    private BinarySupport binarySupport;
    @Inject
    private WebSupport webSupport;

    @Persist
    @Property
    private Long staffId;

    @Property
    private Staff staff;
    @Property
    private StaffFile row;
    @Property
    private UploadedFile file;

    public void onPrepareForSubmit() {
        // A new entity on each submit means this page only adds files and never edits an existing
        // one.
        row = new StaffFile();
    }

    public void onValidateFromDetailsForm() {
        if (file == null) {
            detailsForm.recordError(getMessages().get("file-required"));
        } else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
            detailsForm.recordError(getMessages().get("size-exceeded"));
        }
    }

    @CommitAfter
    public Object onSuccess() {
        if (canEdit()) {
            // staffId comes from the session, so visibility is checked again at submit time, and a
            // staff member no longer visible sends the user to the listing.
            staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            if (staff.getId() == null) {
                throw new RedirectException(StaffListing.class);
            }
            row.setStaffId(staff.getId());
            row.setSubmittedTime(new Date());
            row.setData(binarySupport.readBinary(file.getStream()));
            row.setFileName(file.getFileName());
            staffService.saveOrUpdateStaffFile(row);
            logPage("Created Personnel File Document", row);
        }
        // The details link is returned even when edit permission was missing and nothing was
        // saved.
        return webSupport.createPageRenderLink(StaffDetails.class, staffId);
    }

    public String getDetailsLabel() {
        return getMessages().get("add");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        // Resetting first means an activation without context leaves staffId null, and beginRender
        // then redirects.
        staffId = null;
        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return staffId;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadStaff()) {
            throw new RedirectException(Home.class);
        }
        staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        // Adopting the found id makes an id the user cannot see null, which triggers the redirect
        // below.
        staffId = staff.getId();
        if (staffId == null) {
            throw new RedirectException(StaffListing.class);
        }
        row = new StaffFile();
    }

    public boolean canEdit() {
        return canEditStaff();
    }
}
