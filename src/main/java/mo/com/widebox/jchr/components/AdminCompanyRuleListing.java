/*
 * Tapestry component listing the rules of one company, reloading rows from AppService when
 * rendering starts and exposing each entry as row for the template.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class AdminCompanyRuleListing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long companyId;

    @Inject
    private AppService appService;

    @Property
    private List<Rule> rows;

    @Property
    private Rule row;

    @BeginRender
    public void beginRender() {
        // A one-element criterion list on company.id; because companyId is a PROP-prefixed,
        // required binding, the container supplies it as a property value.
        rows = appService.listRule(Arrays.asList(Restrictions.eq("company.id", companyId)));
    }
}
