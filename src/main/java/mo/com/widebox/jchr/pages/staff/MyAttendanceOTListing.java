/*
 * Lists the signed-in staff member's own attendance records that carry overtime, narrowed by
 * optional filters for date range, OT method, valid flag and confirmed flag. The Search and Clear
 * handlers run on form submission and reset the grid to its first page, and Clear also empties
 * every filter. beginRender then checks OT read permission, builds Hibernate criteria from the
 * filters and loads rows. setupGrid runs after that and reads rows, so it relies on beginRender
 * having filled them.
 */
package mo.com.widebox.jchr.pages.staff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AttendanceService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MyAttendanceOTListing extends StaffPage {

    @Component
    private MyGrid grid;

    @Inject
    private AttendanceService attendanceService;

    @Property
    private Attendance row;
    @Property
    private List<Attendance> rows;
    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private ProcessingOTMethod methodOfOT;
    @Persist
    @Property
    private YesOrNo valid;
    @Persist
    @Property
    private YesOrNo confirmedOT;

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Going back to page 1 stops the grid from pointing at a page past the end of a new, possibly
     * shorter, result list.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        beginDate = null;
        endDate = null;
        methodOfOT = null;
        valid = null;
        confirmedOT = null;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // The permission check comes before the query, so a user without OT read rights is
        // redirected to Home and nothing is loaded.
        if(!canReadOT()){
            throw new RedirectException(Home.class);
        }
        rows = attendanceService.listAttendance(getCriterions());
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // A default sort is applied only when there are rows and the user has not picked one; the
        // second updateSort on the same column reverses the first, leaving the newest dates on
        // top.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    private List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        // These two restrictions are always present; each filter below adds its own restriction
        // only when set, and both date bounds are inclusive.
        crits.add(Restrictions.eq("staff.id", getCurrentUserId()));
        crits.add(Restrictions.eq("hasOverTime", true));

        if (beginDate != null) {
            crits.add(Restrictions.ge("date", beginDate));
        }

        if (endDate != null) {
            crits.add(Restrictions.le("date", endDate));
        }

        if (methodOfOT != null) {
            crits.add(Restrictions.eq("methodOfOT", methodOfOT));
        }

        if (valid != null) {
            crits.add(Restrictions.eq("valid", valid));
        }

        if (confirmedOT != null) {
            crits.add(Restrictions.eq("confirmedOT", confirmedOT));
        }

        return crits;
    }

    /**
     * Gives the date cell a CSS class that sets weekend rows apart from weekday rows.
     */
    public String getDateCss() {
        return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
    }
}
