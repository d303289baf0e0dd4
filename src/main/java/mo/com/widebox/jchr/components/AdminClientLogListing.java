/*
 * Admin grid of client log entries, filtered by company and a time range. The filters are kept in
 * the session between requests. Search moves to page 1, and clear also resets the filters. Each
 * render reloads the rows and defaults the sort to time when the user has chosen none.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.ClientLog;
import mo.com.widebox.jchr.services.AppService;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AdminClientLogListing extends BaseComponent {
    @Component
    private MyGrid grid;

    @Inject
    private AppService appService;

    @Property
    private ClientLog row;

    @Property
    private List<ClientLog> rows;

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

    @BeginRender
    public void beginRender() {
        rows = appService.listClientLog(getCriterions());
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // Two updateSort calls on the same column flip its direction on the second call, so
            // the default order is descending by time.
            grid.getSortModel().updateSort("time");
            grid.getSortModel().updateSort("time");
        }

    }

    private List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        if (companyId != null) {
            crits.add(Restrictions.eq("company.id", companyId));
        }
        if (dateBegin != null) {
            crits.add(Restrictions.ge("time", dateBegin));
        }
        if (dateEnd != null) {
            // The day after dateEnd with a strict less-than includes all of dateEnd's own day. A
            // null dateEnd leaves the range open at the top.
            Date end = CalendarHelper.increaseDays(dateEnd, 1);
            crits.add(Restrictions.lt("time", end));

        }
        return crits;
    }

}
