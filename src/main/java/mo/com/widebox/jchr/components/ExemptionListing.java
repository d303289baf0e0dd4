/*
 * Lists the exemption records of the staff member given by staffId, reloading them on every
 * render. The permission check runs before the query, so a user who cannot read staff is
 * redirected to Home before anything is loaded. Unlike the other listings, no default grid sort is
 * set here.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.Exemption;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class ExemptionListing extends BaseComponent {

    @Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long staffId;
    @Component
    private MyGrid grid;
    @Inject
    private StaffService staffService;
    @Property
    private List<Exemption> rows;
    @Property
    private Exemption row;


    @BeginRender
    public void beginRender() {
        if (!canReadStaff()) {
            throw new RedirectException(Home.class);
        }
        rows = staffService.listExemption(Arrays.asList(Restrictions.eq("staff.id", staffId)));
    }

    /**
     * Returns the detail page name only for users who may edit staff; everyone else gets null.
     */
    public String getAddPage() {
        return canEditStaff() ? "ExemptionDetails" : null;
    }
}
