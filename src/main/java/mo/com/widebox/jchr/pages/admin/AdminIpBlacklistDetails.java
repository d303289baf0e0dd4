/*
 * Creates, edits and deletes one IP blacklist entry through IpBlacklistService, with the entry id
 * as the only page context value. The row is loaded afresh for each render and each submit. After
 * a save or a delete the action is logged and the user is returned to AdminSecurityControl.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.IpBlacklist;
import mo.com.widebox.jchr.services.IpBlacklistService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminIpBlacklistDetails extends SuperAdminPage
{

	@Inject
	private IpBlacklistService ipBlacklistService;

	@Persist
	@Property
	private Long id;

	@Property
	private IpBlacklist row;

	/**
	 * Loads the row before binding, since the row field is not kept across requests.
	 */
	public void onPrepareForSubmit()
	{
		row = ipBlacklistService.findIpBlacklist(id);
	}

	@CommitAfter
	public Object onSuccess()
	{
		ipBlacklistService.saveOrUpdateIpBlacklist(row);
		// A null id from the context marks the save as a creation in the log.
		logPage(id == null ? "Created Ip Blacklist" : "Updated Ip Blacklist", row);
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
		// Resetting first means that a bare URL with no context opens a new entry rather than one
		// remembered in the session.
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
		row = ipBlacklistService.findIpBlacklist(id);
		ipBlacklistService.deleteIpBlacklist(id);
		logPage("Deleted Ip Blacklist", row);
		return AdminSecurityControl.class;
	}

	@Override
	public void beginRender()
	{
		super.beginRender();
		row = ipBlacklistService.findIpBlacklist(id);
		// Syncs the field with the id of the row that was loaded.
		id = row.getId();
	}

}
