/*
 * Tapestry component listing the divisions of one company, queried again on every render and
 * exposed as rows, with row as the loop variable.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class AdminCompanyDivisionListing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long companyId;

    @Inject
    private AppService appService;

    @Property
    private List<Division> rows;

    @Property
    private Division row;

    @BeginRender
    public void beginRender() {
        // Restricts on the nested company.id path; the PROP prefix makes the required, non-null
        // companyId binding read a property of the container.
        rows = appService.listDivision(Arrays.asList(Restrictions.eq("company.id", companyId)));
    }
}
