/*
 * Shows a single log entry read-only, looked up by the id in the page context together with the
 * company returned by getCurrentShowCompanyId. The page has no save or delete handler.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Log;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminLogDetails extends SuperAdminPage
{

	@Inject
	private AppService appService;

	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private Log row;

	public void onPrepareForSubmit()
	{
		// Reloads the entry with the same id and company used for rendering.
		row = appService.findLog(id, getCurrentShowCompanyId());
	}

	@Override
	public Object onActivate(EventContext eventContext)
	{
		super.onActivate(eventContext);
		// Cleared first so that a context with no values does not reuse an id kept in the session.
		id = null;
		if (eventContext.getCount() > 0)
			id = eventContext.get(Long.class, 0);
		return null;
	}

	public Long onPassivate()
	{
		return id;
	}

	@Override
	public void beginRender()
	{
		super.beginRender();
		row = appService.findLog(id, getCurrentShowCompanyId());
	}
}
