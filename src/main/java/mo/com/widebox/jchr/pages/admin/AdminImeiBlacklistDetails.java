/*
 * Creates, edits and deletes one IMEI blacklist entry through ImeiBlacklistService, with the entry
 * id as the only page context value. Render and submit each load the row afresh by that id. A save
 * or a delete is logged and leads back to AdminSecurityControl.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.ImeiBlacklist;
import mo.com.widebox.jchr.services.ImeiBlacklistService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminImeiBlacklistDetails extends SuperAdminPage
{

	@Inject
	private ImeiBlacklistService imeiBlacklistService;

	@Persist
	@Property
	private Long id;

	@Property
	private ImeiBlacklist row;

	/**
	 * The row is not persisted between requests, so it is loaded here to give the form something
	 * to bind into.
	 */
	public void onPrepareForSubmit()
	{
		row = imeiBlacklistService.findImeiBlacklist(id);
	}

	@CommitAfter
	public Object onSuccess()
	{
		imeiBlacklistService.saveOrUpdateImeiBlacklist(row);
		// The log text depends on whether the page was opened with an id, which tells a creation
		// from an update.
		logPage(id == null ? "Created Imei Blacklist" : "Updated Imei Blacklist", row);
		return AdminSecurityControl.class;
	}

	public String getDetailsLabel()
	{
		return getMessages().get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext)
	{
		super.onActivate(eventContext);
		// Cleared first so that an id held in the session from an earlier visit does not survive a
		// context with no values.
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
		row = imeiBlacklistService.findImeiBlacklist(id);
		imeiBlacklistService.deleteImeiBlacklist(id);
		logPage("Deleted Imei Blacklist", row);
		return AdminSecurityControl.class;
	}

	@Override
	public void beginRender()
	{
		super.beginRender();
		row = imeiBlacklistService.findImeiBlacklist(id);
		// Keeps the field equal to the loaded row's id.
		id = row.getId();
	}

}
