/*
 * Admin page listing one year's holidays of the shown company, optionally narrowed to a staff
 * type, with the year and staff type kept in the session. beginRender checks the read right, fills
 * in the year, builds the criteria and loads the rows, and setupGrid then sorts by date. A copy
 * action calls the service to copy the previous year's holidays, passing the selected year.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.services.HolidayService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class HolidayListing extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private HolidayService holidayService;
	@Inject
	private AlertManager alertManager;

	@Property
	private Holiday row;
	@Property
	private List<Holiday> rows;
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private StaffType staffType;

	public void onSelectedFromSearch() {
		// Returns to the first grid page, so new results are not shown from a page number beyond
		// their end.
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		// Clearing means the current year and every staff type, not an empty year.
		year = CalendarHelper.yearOfToday();
		staffType = null;
	}

	@CommitAfter
	public void onActionFromCopy() {
		if (canEditPublicHoliday()) {
			holidayService.copyPreviousYearHoliday(year, getCurrentShowCompanyId());
			alertManager.info(getMessages().get("copy-success"));
			logPage("Copied Previous Year Holidays", "year=" + year);
		}
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (!canReadPublicHoliday()) {
			throw new RedirectException(Home.class);
		}
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}
		List<Criterion> crits = new ArrayList<Criterion>();
		// Year bounds come from CalendarHelper, and the date must fall between the first and last
		// day, both inclusive.
		crits.add(Restrictions.ge("date", CalendarHelper.firstDayOfYear(year)));
		crits.add(Restrictions.le("date", CalendarHelper.lastDayOfYear(year)));
		crits.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
		if (staffType != null) {
			crits.add(Restrictions.eq("staffType", staffType));
		}
		rows = holidayService.listHoliday(crits);
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// Runs after beginRender has filled rows. A sort the user has already chosen is kept;
		// otherwise the grid sorts by date.
		if (!rows.isEmpty() && grid.getSortModel().getSortConstraints().isEmpty()) {
			grid.getSortModel().updateSort("date");
		}
	}

	public String getDayOfWeekText() {
		return row.getDayOfWeekText(isChineseLocale());
	}

	public String getAddPage() {
		// Null when the user cannot edit holidays.
		return canEditPublicHoliday() ? "HolidayDetails" : null;
	}
}
