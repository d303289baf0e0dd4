/*
 * Lists the education records of the staff member given by staffId. The render redirects to Home
 * when the user may not read staff data. The list is sorted by begin date, newest first, unless
 * the user has already chosen a sort. Only users who may edit staff get an add page.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.EducationExperience;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class EducationExperienceListing extends BaseComponent {

    @Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long staffId;
    @Component
    private MyGrid grid;
    @Inject
    private StaffService staffService;
    @Property
    private List<EducationExperience> rows;
    @Property
    private EducationExperience row;

    @BeginRender
    public void beginRender() {
        if (!canReadStaff()) {
            throw new RedirectException(Home.class);
        }
        rows = staffService.listEducationExperience(Arrays.asList(Restrictions.eq("staff.id", staffId)));
        // Tapestry's updateSort sorts ascending on a new column and reverses the order when it is
        // called again on the same column, so two calls leave beginDate descending.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("beginDate");
            grid.getSortModel().updateSort("beginDate");
        }
    }


    /**
     * Users who cannot edit staff get null, so no add page name is given to the template.
     */
    public String getAddPage() {
        return canEditStaff() ? "EducationExperienceDetails" : null;
    }
}
