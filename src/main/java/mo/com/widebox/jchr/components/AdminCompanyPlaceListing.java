/*
 * Read-only grid of one company's places, loaded by the required companyId on every render. When
 * the user has chosen no sort, it is sorted by engName.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.services.CompanyService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminCompanyPlaceListing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long companyId;

    @Component
    private MyGrid grid;

    @Inject
    private CompanyService companyService;

    @Property
    private List<CompanyPlace> rows;

    @Property
    private CompanyPlace row;

    public int getRowCount() {
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = companyService.listCompanyPlace(companyId);
        // A single updateSort call leaves engName in ascending order, unlike the listings that
        // call it twice to get descending order.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("engName");
        }
    }
}
