/*
 * Shows super admins a list of API log entries fetched through ApiLogger, filtered by an optional
 * company id and a date range. The three filter fields are kept in the session, so they survive
 * redirects. The search and clear buttons both send the grid back to page one, and clear also
 * drops the filters. Each render rebuilds the criteria and reloads the rows before the template
 * applies a default sort.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.ApiLog;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.loggers.ApiLogger;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AdminApiLogListing extends SuperAdminPage {

    @Component
    private MyGrid grid;

    @Inject
    private ApiLogger apiLogger;

    @Property
    private ApiLog row;

    @Property
    private List<ApiLog> rows;

    @Persist
    @Property
    private Long companyId;

    @Persist
    @Property
    private Date dateBegin;

    @Persist
    @Property
    private Date dateEnd;


    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);

    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        companyId = null;
        dateBegin = null;
        dateEnd = null;
    }

    public void beginRender() {
        rows = apiLogger.listApiLog(getCriterions());
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // The default sort on time is applied only when there are rows and no column sort has been
        // chosen, so a sort the user picked is kept.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // sorting the same column twice toggles it to descending order
            grid.getSortModel().updateSort("time");
            grid.getSortModel().updateSort("time");
        }
    }

    private List<Criterion> getCriterions(){
        List<Criterion> crits = new ArrayList<Criterion>();
        if (companyId != null) {
            crits.add(Restrictions.eq("companyId", companyId));
        }
        if (dateBegin != null) {
            crits.add(Restrictions.ge("time", dateBegin));
        }
        // The end date is moved forward one day and compared with less-than, so entries at any
        // hour of the end day still match: an end day D becomes time < D + 1 day.
        if (dateEnd != null) {
            Date end = CalendarHelper.increaseDays(dateEnd, 1);
            crits.add(Restrictions.lt("time", end));
        }
        return crits;
    }

    /**
     * Formats the current moment, not the time of any row.
     */
    public String getTime(){
        return StringHelper.formatLogTime(new Date());
    }

}
