/*
 * Tapestry page that creates, edits and deletes identification documents of a staff member. The
 * activation context holds the staff id and then an optional document id. Both are persisted in
 * the session and returned together by onPassivate. Every lookup is scoped by company, departments
 * and supervisors. An upload is required only for a new document, and an existing document keeps
 * its stored data when no new file is sent.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffIdDocument;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class StaffIdDocumentDetails extends AdminPage {

    @Component
    private Form detailsForm;
    @Inject
    private Dao dao;
    @Inject
    private StaffService staffService;
    @Inject
    private BinarySupport binarySupport;
    @Inject
    private WebSupport webSupport;
    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Long id;

    @Persist
    @Property
    private Long staffId;

    @Property
    private Staff staff;
    @Property
    private StaffIdDocument row;
    @Property
    private UploadedFile file;

    public void onPrepareForSubmit() {
        // The document is reloaded before binding. When no document matches, the code treats a row
        // with a null id as new.
        row = staffService.findStaffIdDocument(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    }

    public void onValidateFromDetailsForm() {
        // A file is mandatory only when creating. The size limit applies whenever a file is sent.
        if (row.getId() == null && file == null) {
            detailsForm.recordError(getMessages().get("file-required"));
        }
        if (file != null && file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
            detailsForm.recordError(getMessages().get("size-exceeded"));
        }
    }

    @CommitAfter
    public void onSuccess() {
        if (canEdit()) {
            row.setStaffId(staffId);
            row.setSubmittedTime(new Date());
            // Without a new upload, the stored data and file name are left unchanged, while the
            // submission time is still updated.
            if (file != null) {
                row.setData(binarySupport.readBinary(file.getStream()));
                row.setFileName(file.getFileName());
            }
            dao.saveOrUpdate(row);
            // The id field is still the pre-save value here, which separates creation from update
            // in the log.
            logPage(id == null ? "Created Personnel Identification" : "Updated Personnel Identification", row);
            alertManager.info(getMessages().get("save-success"));
        }
    }

    public String getDetailsLabel() {
        return getMessages().get("add");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        staffId = null;
        id = null;

        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }

        return null;
    }

    public Long[] onPassivate() {
        // Staff id comes first and document id second, matching the order that onActivate reads
        // them.
        return new Long[]{staffId, id};
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        // canDelete checks the persisted id field, not this parameter. The document is loaded
        // before deletion so the log can record it.
        if (canDelete()) {
            row = staffService.findStaffIdDocument(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            staffService.deleteStaffIdDocument(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            logPage("Deleted Personnel Identification", row);
        }
        return webSupport.createPageRenderLink(StaffDetails.class, staffId);
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // Both read access and a staff id are required, and anything else goes to the home page.
        if (canReadStaff() && staffId != null) {
            staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            staffId = staff.getId();
            if (staffId == null) {
                throw new RedirectException(StaffListing.class);
            }
            row = staffService.findStaffIdDocument(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            // An id that matches no visible document becomes null, so the form shows a new
            // document.
            id = row.getId();
        } else {
            throw new RedirectException(Home.class);
        }
    }

    public boolean canEdit() {
        return canEditStaff();
    }

    public boolean canDelete() {
        // Deletion is offered only for an existing document and only with staff-delete permission.
        if (id != null && canDeleteStaff()) {
            return true;
        }
        return false;
    }
}
