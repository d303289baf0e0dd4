/*
 * Shows the revision history of one work-at-holiday record in a grid. Before rendering it
 * redirects to Home when the user may not read such records, then loads the rows for the current
 * company and the given record id. getRowCount and getAddPage read those rows, so they depend on
 * beginRender having run first. The amount column appears only when the inherited
 * sensitive-information check and a grading comparison against staffGradingSeq both pass.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RevisionService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class WorkAtHolidayRevisionListing extends BaseComponent {

	@Parameter(name = "workAtHolidayId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long workAtHolidayId;

	@Parameter(name = "staffGradingSeq", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Integer staffGradingSeq;

	@Component
	private MyGrid grid;

	@Inject
	private RevisionService revisionService;

	@Inject
	private AppService appService;

	@Property
	private List<WorkAtHolidayRevision> rows;

	@Property
	private WorkAtHolidayRevision row;

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Builds the comma-separated column list: with sensitive information open it yields
	 * "createDate,amount,remark", otherwise "createDate,remark".
	 */
	public String getInclude() {
		return new StringBuilder("createDate")
			.append(this.opanAllSensitiveInformation() ? ",amount" : "")
			.append(",remark")
			.toString();
	}

	@BeginRender
	public void beginRender() {
		if (!this.canReadWorkAtHoliday()) {
			throw new RedirectException(Home.class);
		}

		rows = revisionService.listWorkAtHolidayRevision(getCurrentShowCompanyId(), workAtHolidayId);
	}

	/**
	 * The add link is offered only while no revision exists yet and the user may edit; null hides
	 * it.
	 */
	public String getAddPage() {
		return getRowCount() == 0 && this.canEditWorkAtHoliday() ? "WorkAtHolidayRevisionDetails" : null;
	}

	/**
	 * Both the inherited check and appService.handleGradingSeq with the viewer's grading and the
	 * listed staff's staffGradingSeq must be true; either being false gives false.
	 */
	@Override
	public boolean opanAllSensitiveInformation() {
		if (super.opanAllSensitiveInformation()
			&& appService.handleGradingSeq(getGradingSeq(), this.staffGradingSeq)) {
			return true;
		}
		return false;
	}

}
