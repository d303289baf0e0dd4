/*
 * Lists the leave records of one staff member in a MyGrid. beginRender loads the records, and
 * setupGrid then sets a default sort. Leave type labels are shown in the current language.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.services.LeaveService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class StaffLeaveListing extends BaseComponent {
	@Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long staffId;
	@Component
	private MyGrid grid;
	@Inject
	private LeaveService leaveService;

	@Property
	private List<Leave> rows;
	@Property
	private Leave row;

	@BeginRender
	public void beginRender() {
		rows = leaveService.listLeave(Arrays.asList(Restrictions.eq("staff.id", staffId)));
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// Only when rows exist and the user has picked no sort; two updateSort calls on beginDate
		// toggle to descending, showing the newest leave first.
		if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("beginDate");
			grid.getSortModel().updateSort("beginDate");
		}
	}

	/**
	 * Reads the current grid row, so it is only meaningful while the grid iterates.
	 */
	public String getTypeText() {
		LeaveType type = row.getType();
		return type.getLabel(getLanguageType());
	}


	
}
