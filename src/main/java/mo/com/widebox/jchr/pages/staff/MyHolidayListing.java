/*
 * Lists the holidays of one calendar year for the company being shown, limited to the staff type
 * of the current user. The year is kept in the session and falls back to the current year on first
 * render and on Clear. beginRender checks permission, fills in the year and loads rows;
 * getCriterions looks up the user's staff record only to read its type.
 */
package mo.com.widebox.jchr.pages.staff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.HolidayService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MyHolidayListing extends StaffPage {

    @Component
    private MyGrid grid;
    @Inject
    private StaffService staffService;
    @Inject
    private HolidayService holidayService;
    @Property
    private Holiday row;
    @Property
    private List<Holiday> rows;
    /**
     * Null only before the first render; beginRender fills it with the current year.
     */
    @Persist
    @Property
    private Integer year;

    public int getRowCount() {
        return rows.size();
    }
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // Clear sets the current year instead of null because getCriterions needs a year to build
        // its date range.
        year = CalendarHelper.yearOfToday();
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if(!canReadPublicHoliday()){
            throw new RedirectException(Home.class);
        }
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        rows = holidayService.listHoliday(getCriterions());
    }

    public List<Criterion> getCriterions(){
        List<Criterion> crits = new ArrayList<Criterion>();
        // The range runs from the first to the last day of the chosen year, both ends inclusive.
        Date firstDay = CalendarHelper.firstDayOfYear(year);
        Date lasttDay = CalendarHelper.lastDayOfYear(year);
        // The staff record is found by user, shown company, department ids and supervisor ids;
        // only its type is used below.
        Staff staff = staffService.findStaff(getCurrentUserId(),getCurrentShowCompanyId(),
                getDepIds(),
                getSupervisorIds());
        crits.add(Restrictions.ge("date",firstDay));
        crits.add(Restrictions.le("date",lasttDay));
        crits.add(Restrictions.eq("company.id",getCurrentShowCompanyId()));
        crits.add(Restrictions.eq("staffType",staff.getType()));

        return crits;
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // A single updateSort sorts by date ascending, so the year's holidays appear in calendar
        // order.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("date");
        }
    }

    /**
     * Gives the day-of-week label in Chinese or another language, depending on the current locale.
     */
    public String getDayOfWeekText(){
        return row.getDayOfWeekText(isChineseLocale());
    }

}
