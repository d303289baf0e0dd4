/*
 * Lists revision records for the staff member of one monthly salary, limited to that salary's
 * payroll period. beginRender finds the MonthlySalary by salaryId within the current company and
 * access limits. It derives the period bounds from the salary's year and month and the company
 * cutoff day through AppService, then loads the staff member's revisions from RevisionService into
 * rows for the grid. Sorting defaults to createDate.
 */
package mo.com.widebox.jchr.components;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RevisionService;
import mo.com.widebox.jchr.services.SalaryService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class RevisionListing extends BaseComponent
{
	@Parameter(name = "salaryId", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long salaryId;
	@Component
	private MyGrid grid;
	@Inject
	private RevisionService revisionService;
	@Inject
	private SalaryService salaryService;
	@Inject
	private AppService appService;
	@Property
	private List<RevisionBase> rows;
	@Property
	private RevisionBase row;

	/**
	 * Valid only after beginRender has filled rows.
	 */
	public int getRowCount()
	{
		return rows.size();
	}

	@BeginRender
	public void beginRender()
	{
		MonthlySalary monthlySalary = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(), getDepIds(),
				getSupervisorIds());
		Integer year = monthlySalary.getYear();
		Integer month = monthlySalary.getMonth();
		// The cutoff day shifts the period boundaries, so the range can run across two calendar
		// months.
		Integer cutoffDate = monthlySalary.getStaff().getCompany().getCutoffDate();
		Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
		Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
		rows = revisionService.listRevision(monthlySalary.getStaffId(), begin, end);
		// The default sort is applied only when there are rows and the grid has no sort
		// constraint, so a sort the user chose is kept.
		if(getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("createDate");
		}
	}
}
