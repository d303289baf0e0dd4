/*
 * Tapestry component listing the roster types of one company: at each render AppService returns
 * the types matching the company id, which the template iterates via row.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class AdminCompanyRosterTypeListing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long companyId;

    @Inject
    private AppService appService;

    @Property
    private List<RosterType> rows;

    @Property
    private RosterType row;

    @BeginRender
    public void beginRender() {
        // Filters through the company association by id; the criterion list is built fresh on each
        // render from the current binding value.
        rows = appService.listRosterType(Arrays.asList(Restrictions.eq("company.id", companyId)));
    }
}
