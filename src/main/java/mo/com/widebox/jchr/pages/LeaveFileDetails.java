/*
 * A Tapestry admin page that uploads one attachment to an existing leave. The staff and leave ids
 * come from the page context and are persisted in the session; beginRender sends the user Home
 * when they lack leave read rights or the leave is not found. On submit, validation checks that a
 * file is present, that it is within the size limit and that its extension is allowed. onSuccess
 * stores the bytes through OssService, records the returned path on a new LeaveFile and saves it,
 * then redirects to LeaveDetails for the same staff and leave.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveFile;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.LeaveService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class LeaveFileDetails extends AdminPage {
    @Component
    private Form detailsForm;

    @Inject
    private LeaveService leaveService;

    @Inject
    private BinarySupport binarySupport;

    @Inject
    private WebSupport webSupport;

    @Inject
    private OssService ossService;

    @Persist
    @Property
    private Long staffId;

    @Persist
    @Property
    private Long leaveId;

    @Property
    private Leave leave;

    @Property
    private LeaveFile row;

    @Property
    private UploadedFile file;

    /**
     * The row is not persisted, so each submit starts from a new, empty LeaveFile.
     */
    public void onPrepareForSubmit() {
        row = new LeaveFile();
    }

    /**
     * At most one error is recorded, and the checks run in this order. The extension is the text
     * after the last dot, compared with the allowed list exactly as given.
     */
    public void onValidateFromDetailsForm() {
        if (file == null) {
            detailsForm.recordError(getMessages().get("file-required"));
        } else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
            detailsForm.recordError(getMessages().get("size-exceeded"));
        } else if (!ApplicationConstants.FILES.contains(StringUtils.substringAfterLast(file.getFileName(), "."))) {
            detailsForm.recordError(getMessages().get("file-type-incorrect"));
        }
    }

    @CommitAfter
    public Object onSuccess() {
        // The leave is reloaded within the user's scope, and the file is saved only when the user
        // may edit and the leave exists; the redirect back to the leave happens in every case.
        leave = leaveService.findLeave(leaveId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        if (canEdit() && leave.getId() != null) {
            row.setLeaveId(leaveId);
            row.setSubmittedTime(new Date());
            byte[] readBinary = binarySupport.readBinary(file.getStream());
            String fileName = file.getFileName();
            row.setFileName(fileName);
            // The path returned by the storage service, not the file name, is what later locates
            // the stored bytes.
            row.setFilePath(ossService.write(readBinary, fileName));
            leaveService.saveOrUpdateLeaveFile(row);
            logPage("Created Leave File", row);
        }
        return webSupport.createPageRenderLink(LeaveDetails.class, staffId, leaveId);
    }

    public String getDetailsLabel() {
        return getMessages().get("add");
    }

    /**
     * Both ids are cleared first; context position 0 is the staff id and position 1 is the leave
     * id, the same order onPassivate writes.
     */
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        staffId = null;
        leaveId = null;
        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            leaveId = eventContext.get(Long.class, 1);
        }
        return null;
    }

    public Long[] onPassivate() {
        return new Long[]{staffId, leaveId};
    }

    public void beginRender() {
        super.beginRender();
        if (!canReadLeave()) {
            throw new RedirectException(Home.class);
        }
        leave = leaveService.findLeave(leaveId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        if (leave.getId() == null) {
            throw new RedirectException(Home.class);
        }
        row = new LeaveFile();
    }

    /**
     * Combines the staff member's English name with the leave type's Chinese or English name,
     * depending on the locale.
     */
    public String getLeaveText() {
        LeaveType type = leave.getType();
        return leave.getStaffEngName() + " " + (isChineseLocale() ? type.getChiName() : type.getEngName());
    }


    public boolean canEdit() {
        return canEditLeave();
    }
}
