/*
 * Lists the confirmed, valid work-at-holiday records of the staff member on one monthly salary.
 * The salary id comes from the page context. The period runs from the first to the last day of
 * that salary month, with the company's cutoff day as the boundary.
 */
package mo.com.widebox.jchr.pages;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.HolidayService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class WorkAtHolidayInfo extends AdminPage {
	@Inject
	private CompanyService companyService;
	@Inject
	private SalaryService salaryService;
	@Inject
	private HolidayService holidayService;
	@Inject
	private AppService appService;

	@Persist
	@Property
	private Long salaryId;

	@Property
	private MonthlySalary monthlySalary;

	@Property
	private WorkAtHoliday row;
	@Persist
	@Property
	private List<WorkAtHoliday> rows;

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		salaryId = null;
		if (eventContext.getCount() > 0) {
			salaryId = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return salaryId;
	}

	@Override
	public void beginRender() {
		super.beginRender();

		monthlySalary = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
		// An id outside the current scope gives a record with a null id, which redirects to Home.
		salaryId = monthlySalary.getId();
		if (salaryId == null) {
			throw new RedirectException(Home.class);
		}

		Company company = companyService.findCompany(getCurrentShowCompanyId());
		Integer cutoffDate = company.getCutoffDate();
		Integer year = monthlySalary.getYear();
		Integer month = monthlySalary.getMonth();

		// The salary month's start and end both depend on the company's cutoff day, so the period
		// can differ from the calendar month.
		Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
		Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);

		// Both ends are inclusive, and only records marked valid and confirmed are listed.
		rows = holidayService.listWorkAtHoliday(Arrays.asList(Restrictions.eq("staff.id", monthlySalary.getStaffId()), Restrictions.ge("date", begin),
				Restrictions.le("date", end), Restrictions.eq("valid", YesOrNo.YES), Restrictions.eq("confirmed", YesOrNo.YES)));

	}
}
