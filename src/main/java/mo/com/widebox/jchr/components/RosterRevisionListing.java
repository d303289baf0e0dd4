/*
 * Lists roster revisions of the shown company between the beginDate and endDate the parent binds.
 * The list is filtered by the user's department and supervisor ids and shown in a MyGrid. Users
 * without roster read rights are redirected to Home before anything is loaded.
 */
package mo.com.widebox.jchr.components;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.RosterRevision;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.RevisionService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class RosterRevisionListing extends BaseComponent {

	@Parameter(name = "beginDate", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Date beginDate;
	@Parameter(name = "endDate", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Date endDate;
	@Component
	private MyGrid grid;
	@Inject
	private RevisionService revisionService;

	@Property
	private List<RosterRevision> rows;
	@Property
	private RosterRevision row;

	/**
	 * Reads rows, so it is only valid after beginRender has filled the list.
	 */
	public int getRowCount() {
		return rows.size();
	}


	@BeginRender
	public void beginRender() {
		if (!canReadRoster()) {
			throw new RedirectException(Home.class);
		}

		rows = revisionService.listRosterRevision(getCurrentShowCompanyId(), beginDate, endDate, getDepIds(), getSupervisorIds());
	}

	/**
	 * Returns the details page name for users who may edit rosters and null for everyone else.
	 */
	public String getAddPage() {
		return canEditRoster() ? "RosterRevisionDetails" : null;
	}

}
