/*
 * Edits, creates and deletes a movement reason, which belongs to no company, with the reason id as
 * the page context. Rendering and submitting both reload the row by that id. On submit, the code
 * and both names must not already be in use, and then the row is saved. A save or a delete is
 * logged and returns to AdminBasicData.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminMoveReasonDetails extends SuperAdminPage
{
	@Component
	private Form detailsForm;

	@Inject
	private Dao dao;

	@Inject
	private AppService appService;

	@Inject
	private CompanyService companyService;

	@Inject
	private Messages messages;

	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private MoveReason row;

	public void onPrepareForSubmit()
	{
		// Gives the form a freshly loaded row to bind into.
		row = appService.findMoveReason(id);
	}

	/**
	 * Every check passes null as the company, so uniqueness is not scoped to a company. All three
	 * checks run, and any error recorded blocks onSuccess.
	 */
	public void onValidateFromDetailsForm()
	{
		boolean repeated = appService.isPropertyValueRepeated(MoveReason.class, row.getId(),
				"code", row.getCode(), null);
		if (repeated)
		{
			detailsForm.recordError(getMessages().format("code-repeated", row.getCode()));
		}
		repeated = appService.isPropertyValueRepeated(MoveReason.class, row.getId(), "chiName",
				row.getChiName(), null);
		if (repeated)
		{
			detailsForm.recordError(getMessages().format("name-repeated", row.getChiName()));
		}
		repeated = appService.isPropertyValueRepeated(MoveReason.class, row.getId(), "engName",
				row.getEngName(), null);
		if (repeated)
		{
			detailsForm.recordError(getMessages().format("name-repeated", row.getEngName()));
		}
	}

	@CommitAfter
	public Object onSuccess()
	{
		dao.saveOrUpdate(row);
		// A null id from the context logs the save as a creation.
		logPage(id == null ? "Created Movement Reasons" : "Updated Movement Reasons", row);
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
		// Reset before reading so that an id held in the session does not outlive a context with
		// no values.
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
	public Object onActionFromDelete(Long id)
	{
		row = appService.findMoveReason(id);
		appService.deleteMoveReason(id);
		logPage("Deleted Movement Reasons", row);
		return AdminBasicData.class;
	}

	/**
	 * Deletion is offered only for a row that has been saved, that is one with an id.
	 */
	public boolean canDelete()
	{
		if (row.getId() != null)
		{
			return true;
		}
		return false;
	}

	@Override
	public void beginRender()
	{
		super.beginRender();
		row = appService.findMoveReason(id);
		// Aligns the id field with the loaded row's id.
		id = row.getId();
	}

}
