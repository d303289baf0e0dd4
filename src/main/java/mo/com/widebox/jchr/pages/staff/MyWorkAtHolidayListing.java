/*
 * Lists the current user's work-at-holiday records, filtered by optional valid and confirmed flags
 * and a date range, all kept in the session. Search and Clear reset the grid to page 1, and Clear
 * also empties every filter. beginRender checks permission and reloads rows from the holiday
 * service on each render, and setupGrid then applies a newest-first date sort when none is chosen.
 */
package mo.com.widebox.jchr.pages.staff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.HolidayService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MyWorkAtHolidayListing extends StaffPage {
    @Component
    private MyGrid grid;

    @Inject
    private HolidayService holidayService;

    @Property
    private WorkAtHoliday row;
    /**
     * Although persisted, rows are replaced by a fresh query on every render in beginRender.
     */
    @Persist
    @Property
    private List<WorkAtHoliday> rows;

    /**
     * A null filter adds no restriction in getCriterions.
     */
    @Persist
    @Property
    private YesOrNo valid;
    @Persist
    @Property
    private YesOrNo confirmed;
    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;


    public int getRowCount() {
        return rows.size();
    }

    /**
     * Going back to page 1 keeps the grid from pointing past the end of a shorter result list.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        valid = null;
        confirmed = null;
        beginDate = null;
        endDate = null;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // The permission check comes before the query, so without rights the user goes to Home and
        // nothing is loaded.
        if(!canReadWorkAtHoliday()){
            throw new RedirectException(Home.class);
        }
        rows = holidayService.listWorkAtHoliday(getCriterions());
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // The second updateSort on date reverses the first ascending one, leaving the latest
            // records on top.
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    private List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        // Only the user restriction is always present; both date bounds are inclusive when set.
        crits.add(Restrictions.eq("staff.id", getCurrentUserId()));

        if (valid != null) {
            crits.add(Restrictions.eq("valid", valid));
        }
        if (confirmed != null) {
            crits.add(Restrictions.eq("confirmed", confirmed));
        }
        if (beginDate != null) {
            crits.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            crits.add(Restrictions.le("date", endDate));
        }
        return crits;
    }

    /**
     * True only when the row's holidayForTomorrow is YES; calling equals on the constant makes a
     * null value give false instead of throwing.
     */
    public boolean isShow(){
        return YesOrNo.YES.equals(row.getHolidayForTomorrow());
    }

}
