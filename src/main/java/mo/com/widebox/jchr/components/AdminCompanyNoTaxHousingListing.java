/*
 * Tapestry component listing the no-tax housing entries of one company; rows is fetched again at
 * every render and the template steps through it with row.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.NoTaxHousing;
import mo.com.widebox.jchr.services.CompanyService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminCompanyNoTaxHousingListing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long companyId;

    @Inject
    private CompanyService companyService;

    @Property
    private List<NoTaxHousing> rows;

    @Property
    private NoTaxHousing row;

    @BeginRender
    public void beginRender() {
        // Here CompanyService takes the bare company id instead of a criterion list; the required,
        // non-null binding ensures an id is passed.
        rows = companyService.listNoTaxHousing(companyId);
    }
}
