/*
 * Edits, creates and deletes a leave type, which belongs to no company, with the leave type id as
 * its page context. A submit reloads the row, binds the form into it, rejects a seq value already
 * in use, saves it, and returns to AdminBasicData. Deletion is refused while LeaveService reports
 * the type as used, and isDeletable lets the template offer deletion only for saved types whose id
 * is above LeaveType.WL_ID.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.LeaveService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminLeaveTypeDetails extends SuperAdminPage
{

	@Inject
	private Dao dao;

	@Inject
	private AppService appService;

	@Inject
	private LeaveService leaveService;

	@Inject
	private Messages messages;

	@Component
	private Form detailsForm;

	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private LeaveType row;

	public void onPrepareForSubmit()
	{
		// Reloads the row so the form can write the submitted values into it.
		row = appService.findLeaveType(id);

	}

	public void onValidateFromDetailsForm()
	{
		// Passes null as the company, so the seq check is not scoped to a company.
		boolean repeated = appService
				.isPropertyValueRepeated(LeaveType.class, row.getId(), "seq", row.getSeq(), null);
		if (repeated)
		{
			detailsForm.recordError(getMessages().format("seq-repeated", row.getSeq()));
		}
	}

	@CommitAfter
	public Object onSuccess()
	{
		dao.saveOrUpdate(row);
		logPage(id == null ? "Created Leave Type" : "Updated Leave Type", row);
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
		id = null;
		if (eventContext.getCount() > 0)
			id = eventContext.get(Long.class, 0);
		return null;
	}

	public Long onPassivate()
	{
		return id;
	}

	@CommitAfter
	public Object onActionFromDelete()
	{
		row = appService.findLeaveType(id);
		// A leave type still in use is not deleted: the error goes onto the details form and
		// returning this keeps the user on this page.
		if (leaveService.leaveTypeIsUsed(null, row.getId()))
		{
			detailsForm.recordError(getMessages().format("leaveType-used", row.getCode()));
			return this;
		}
		appService.deleteLeaveType(id);
		logPage("Deleted Leave Type", row);
		return AdminBasicData.class;
	}

	/**
	 * True only for a saved type whose id is greater than LeaveType.WL_ID, so new rows and rows at
	 * or below that id are reported as not deletable.
	 */
	public boolean isDeletable()
	{
		if (row.getId() != null && row.getId() > LeaveType.WL_ID)
			return true;
		return false;
	}

	@Override
	public void beginRender()
	{
		super.beginRender();
		row = appService.findLeaveType(id);
		// Keeps the field equal to the loaded row's id.
		id = row.getId();
	}

}
