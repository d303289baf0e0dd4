/*
 * Admin grid of client device tokens, filtered by an example object, a company, a due-time range
 * and a validity flag. The filter fields persist across requests. Search only resets the grid to
 * page 1, while clear also resets every filter. Each render queries the service with the current
 * filters and sets a default dueTime sort when none is chosen.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.ClientDeviceToken;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.entities.examples.ClientDeviceTokenExample;
import mo.com.widebox.jchr.services.ClientDeviceTokenService;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AdminClientDeviceTokenListing extends BaseComponent {
    @Component
    private MyGrid grid;

    @Inject
    private ClientDeviceTokenService clientDeviceTokenService;

    @Property
    private ClientDeviceToken row;

    @Property
    private List<ClientDeviceToken> rows;

    @Persist
    @Property
    private ClientDeviceTokenExample example;

    @Persist
    @Property
    private Long companyId;

    @Persist
    @Property
    private Date dateBegin;

    @Persist
    @Property
    private Date dateEnd;

    @Persist
    @Property
    private YesOrNo valid;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // The example is replaced rather than set to null, which keeps it non-null for the service
        // call.
        example = new ClientDeviceTokenExample();
        companyId = null;
        dateBegin = null;
        dateEnd = null;
        valid = null;
    }

    @BeginRender
    public void beginRender() {
        // On the first render nothing has been persisted yet, so the example starts empty.
        if (example == null) {
            example = new ClientDeviceTokenExample();
        }

        rows = clientDeviceTokenService.listClientDeviceToken(example, getCriterions());
        // The default sort is applied only when the user has not picked one, so a chosen sort
        // column is kept.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("dueTime");
        }

    }

    private List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        if (companyId != null) {
            crits.add(Restrictions.eq("company.id", companyId));
        }
        if (dateBegin != null) {
            crits.add(Restrictions.ge("dueTime", dateBegin));
        }
        // The end date is inclusive: dateEnd of day D becomes the start of day D+1 with a strict
        // less-than test, so any dueTime during D still matches.
        if (dateEnd != null) {
            Date end = CalendarHelper.increaseDays(dateEnd, 1);
            crits.add(Restrictions.lt("dueTime", end));

        }
        if (valid != null) {
            // YES maps to true and any other value maps to false. A null value adds no validity
            // filter at all.
            crits.add(Restrictions.eq("valid",YesOrNo.YES.equals(valid)? true:false));

        }
        return crits;
    }

    public String getValidText() {
        // Picks the message key for the current row from its boolean valid flag.
        return getMessages().get(row.getValid()?"YesOrNo.Yes":"YesOrNo.No");
    }
}
