/*
 * Shows a staff member's photo and lets an editor replace it. The staff id comes from the page
 * context and is kept in the session. The record is loaded within the current company, department
 * and supervisor scope. The image is served through a "photo" event link that streams the stored
 * bytes. A successful upload resizes the file, saves it, and moves to StaffDetails.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.PhotoResizeHelper;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class UploadPhoto extends AdminPage {
	@Component
	private Form form;

	@Inject
	private Dao dao;
	@Inject
	private WebSupport webSupport;
	@Inject
	private Messages messages;
	@Inject
	private ComponentResources resources;
	@Inject
	private StaffService staffService;

	@Inject
	private BinarySupport binarySupport;

	@Persist
	@Property
	private Long id;

	@Property
	private Staff row;

	@Property
	private UploadedFile file;

	@Override
	public void beginRender() {
		super.beginRender();
		if (!canReadStaff()) {
			throw new RedirectException(Home.class);
		}
		// Loaded on every render because row is not persisted.
		row = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return id;
	}

	public Object onSuccess() {
		// doUpload runs only if canEditStaff passes; a null return renders this page again with
		// any recorded form errors.
		if (canEditStaff() && doUpload()) {
			return StaffDetails.class;
		} else {
			return null;
		}
	}

	public Link getPhoto() {
		final Link returnLink = resources.createEventLink("photo", new Object[] { row.getId() });
		return returnLink;
	}

	/**
	 * The event URL carries the staff id, so the read permission and the scoped lookup are checked
	 * again here instead of trusting the id.
	 */
	public StreamResponse onPhoto(Long staffId) {
		if (!canReadStaff()) {
			return null;
		}
		Staff staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
		// An id outside the allowed scope returns null, and no photo is sent.
		if (staff == null || staff.getId() == null) {
			return null;
		}
		byte[] binary = staffService.findStaffPhotoBinary(staff.getId());
		return new OctetStreamResponse(binary, "staff_photo.jpg");
	}

	@CommitAfter
	private boolean doUpload() {
		// Loaded again because row is only set during render and is not kept through the form
		// submit.
		row = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
		if (row.getId() == null) {
			return false;
		}
		// A missing or zero-length file returns false, so nothing is saved and the page stays.
		if (file != null && file.getSize() > 0) {
			byte[] resized = null;
			try {
				// Passes 600 by 600 as the target size; a stream that cannot be read as an image
				// is reported as a form error.
				resized = PhotoResizeHelper.resize(file.getStream(), 600, 600);
			} catch (Exception e) {
				this.form.recordError(messages.get("not-image-file"));
				return false;
			}
			staffService.savePhoto(id, resized);
			logPage("Updated Staff Photo", "{\"staff\":" + id + "}");
			return true;
		}
		return false;
	}

}
