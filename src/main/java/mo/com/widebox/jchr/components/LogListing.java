/*
 * Searchable grid of Log records for the currently shown company. The session-persisted example
 * Log drives a query-by-example search, matching its set properties case-insensitively anywhere.
 * beginRender rebuilds the data source on each render. When there are results and no sort is
 * chosen, it sorts by id twice, which leaves the grid sorted descending. Search and Clear both
 * return to page one, and Clear also resets the example.
 */
package mo.com.widebox.jchr.components;

import java.util.HashMap;

import mo.com.widebox.jchr.entities.Log;
import mo.com.widebox.jchr.internal.grid.StandardGridDataSource;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class LogListing extends BaseComponent {
    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Property
    private StandardGridDataSource<Log> sources;

    @Property
    @Persist
    private Log example;

    @Property
    private Log row;

    public int getRowCount() {
        return sources.getAvailableRows();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = new Log();
    }

    @BeginRender
    public void beginRender() {
        if (example == null) {
            example = new Log();
        }

        sources = new StandardGridDataSource<>(Log.class, getCriteria(), new HashMap());

        // Checked first, so an empty result leaves the sort model untouched.
        if (getRowCount() > 0) {
            if (grid.getSortModel().getSortConstraints().size() == 0) {
                grid.getSortModel().updateSort("id");
                grid.getSortModel().updateSort("id");
            }
        }
    }

    private Criteria getCriteria() {
        Criteria crit = session.createCriteria(Log.class)
                .add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase())
                .add(Restrictions.eq("companyId", getCurrentShowCompanyId()));
        return crit;
    }
}
