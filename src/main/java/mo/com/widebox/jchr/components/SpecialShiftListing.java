/*
 * Shows special shifts of staff in the shown company in a MyGrid, narrowed by search fields. Staff
 * number and description are kept in the session, while the dates and staff status are bound from
 * the parent. beginRender checks roster read rights and runs the Hibernate criteria query.
 * setupGrid then gives the grid a default sort when it has none. The Search and Clear handlers
 * reset the grid to page one so a narrowed result is not shown on a page beyond its end.
 */
package mo.com.widebox.jchr.components;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.SpecialShift;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AutoCompleteService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class SpecialShiftListing extends BaseComponent {
	@Parameter(name = "beginDate", required = true, allowNull = true, defaultPrefix = "prop")
	@Property
	private Date beginDate;
	@Parameter(name = "endDate", required = true, allowNull = true, defaultPrefix = "prop")
	@Property
	private Date endDate;
	@Parameter(name = "staffStatus", required = true, allowNull = true, defaultPrefix = "prop")
	@Property
	private StaffStatus staffStatus;
	@Parameter(name = "status", required = true, allowNull = true, defaultPrefix = "prop")
	@Property
	private DataStatus status;

	@Inject
	private Session session;
	@Component
	private MyGrid grid;
	@Inject
	private AutoCompleteService autoCompleteService;

	@Property
	private SpecialShift row;
	@Property
	private List<SpecialShift> rows;

	// search
	@Persist @Property
	private String staffNo;
	@Persist @Property
	private String description;

	public int getRowCount() {
		return rows.size();
	}

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	/**
	 * Assigning the bound parameters writes the nulls back to the parent's properties, clearing
	 * its filter too.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		staffNo = null;
		description = null;
		beginDate = null;
		endDate = null;
		staffStatus = null;
	}

	@BeginRender
	public void beginRender() {
		if (!canReadRoster()) {
			throw new RedirectException(Home.class);
		}
		rows = listSpecialShift();
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// Only applied when the user has not chosen a sort; calling updateSort twice on the same
		// column turns the default ascending order into descending, so the latest beginTime comes
		// first.
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("beginTime");
			grid.getSortModel().updateSort("beginTime");
		}
	}


	public List<SpecialShift> listSpecialShift() {
		// The aliases let the restrictions below reach staff and company fields; every result is
		// limited to the shown company.
		Criteria crit = session.createCriteria(SpecialShift.class)
				.createAlias("staff", "staff")
				.createAlias("staff.company", "company")
				.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
		if(staffNo != null) {
			// Case-insensitive substring match, so "12" finds staff number "A0123".
			crit.add(Restrictions.ilike("staff.staffNo",staffNo, MatchMode.ANYWHERE));
		}
		if(description != null) {
			crit.add(Restrictions.ilike("description",description, MatchMode.ANYWHERE));
		}
		if(beginDate != null) {
			crit.add(Restrictions.ge("applyDate", beginDate));
		}
		if(endDate != null) {
			// The bound moves one day forward and uses less-than, so applyDate values at any time
			// on the end day are kept (end 5 March becomes < 6 March).
			Date date = CalendarHelper.increaseDays(endDate, 1);
			crit.add(Restrictions.lt("applyDate", date));
		}

		if(staffStatus != null) {
			crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
		}
		// An empty department list means no department restriction.
		if(!getDepIds().isEmpty()) {
			crit.add(Restrictions.in("staff.department.id", getDepIds()));
		}
		if(!getSupervisorIds().isEmpty()) {
			// Staff whose ids are in the supervisor list are left out.
			crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
		}
		return crit.list();
	}

	/**
	 * Autocomplete for the staff number field, scoped the same way as the listing.
	 */
	public List<String> onProvideCompletionsFromStaffNo(String partial) {
		return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
	}

	public String getAddPage() {
		return canEditRoster() ? "SpecialShiftDetails" : null;
	}
}
