/*
 * Lists the staff assigned to one advanced roster, named by the required advancedRosterId
 * parameter, sorted by staff number unless the user picked another sort. Rows come from
 * RosterService at render time, and the text getters read the current row while the grid iterates.
 * The delete link removes an entry within a committed transaction, but only when the inherited
 * check allows deleting roster data.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.AdvancedRosterStaff;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.services.RosterService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdvancedRosterStaffListing extends BaseComponent {

	@Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long advancedRosterId;

	@Component
	private MyGrid grid;

	@Inject
	private RosterService rosterService;

	@Property
	private List<AdvancedRosterStaff> rows;

	@Property
	private AdvancedRosterStaff row;

	@BeginRender
	public void beginRender() {
		rows = rosterService.listAdvancedRosterStaff(advancedRosterId);
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("staffNo");
		}
	}

	@CommitAfter
	public void onActionFromDelete(Long id) {
		if (canDeleteRoster()) {
			AdvancedRosterStaff advancedRosterStaff = rosterService.findAdvancedRosterStaff(id,
					getCurrentShowCompanyId());
			rosterService.deleteAdvancedRosterStaff(id, getCurrentShowCompanyId());
			logPage("Deleted Advanced Roster Staff", advancedRosterStaff);
		}
	}

	public String getCompanyPlaceText() {
		return row.getStaff().getCompanyPlace().getLabel(getLanguageType());
	}

	public String getDivisionText() {
		return row.getStaff().getDivision().getLabel(getLanguageType());
	}

	public String getDepartmentText() {
		return row.getStaff().getDepartment().getLabel(getLanguageType());
	}

	/**
	 * The translated status is added in parentheses only for probation. A position labelled
	 * "Clerk" becomes "Clerk(", then the message keyed "PositionStatus." plus the status, then
	 * ")".
	 */
	public String getPostitionText() {
		Staff staff = row.getStaff();
		return staff.getPosition().getLabel(getLanguageType())
				+ (PositionStatus.PROBATION.equals(staff.getStatus()) ? "("
						+ getMessages().get("PositionStatus." + staff.getStatus()) + ")"
						: "");
	}

	/**
	 * Returns no page name when the user cannot edit rosters.
	 */
	public String getAddPage() {
		return canEditRoster() ? "SelectAdvancedRosterStaff" : null;
	}

}
