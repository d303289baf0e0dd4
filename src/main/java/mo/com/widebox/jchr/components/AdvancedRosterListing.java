/*
 * Shows the current company's advanced rosters through RosterService, filtered by a persisted
 * example object and an optional date window. Render builds the rows first, and the template phase
 * then applies a default sort when the user has chosen none.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.AdvancedRoster;
import mo.com.widebox.jchr.entities.examples.AdvancedRosterExample;
import mo.com.widebox.jchr.services.RosterService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AdvancedRosterListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private RosterService rosterService;

	@Property
	private AdvancedRoster row;

	@Property
	private List<AdvancedRoster> rows;

	@Persist
	@Property
	private AdvancedRosterExample example;

	@Persist
	@Property
	private Date beginDate;

	@Persist
	@Property
	private Date endDate;

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		example = new AdvancedRosterExample();
		beginDate = null;
		endDate = null;
	}

	@BeginRender
	public void beginRender() {
		// The persisted example starts out null in a new session, so it is created before it is
		// passed to the service.
		if (example == null) {
			example = new AdvancedRosterExample();
		}
		rows = rosterService.listAdvancedRoster(example, getCriterions());
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// With no sort chosen, the first updateSort sorts createDate ascending and the repeated
		// call flips it to descending. An empty list skips this step.
		if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("createDate");
			grid.getSortModel().updateSort("createDate");
		}
	}

	/**
	 * The two date bounds select rosters that overlap the window. For a search of 1 to 10 March, a
	 * roster running 25 Feb to 3 Mar matches because its endDate is on or after 1 Mar and its
	 * beginDate is on or before 10 Mar.
	 */
	private List<Criterion> getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
		if (beginDate != null) {
			crits.add(Restrictions.ge("endDate", beginDate));
		}
		if (endDate != null) {
			crits.add(Restrictions.le("beginDate", endDate));
		}
		return crits;
	}

	public String getAddPage() {
		return (canEditRoster()) ? "AdvancedRosterDetails" : null;
	}

}
