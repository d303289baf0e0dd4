/*
 * Lists one company's M1 records, reloaded on every render and sorted by submission time by
 * default. It also offers a download action that streams a record's stored bytes and a delete
 * action that removes the record and logs it.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.CompanyM1;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminCompanyM1Listing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long companyId;

    @Component
    private MyGrid grid;

    @Inject
    private CompanyService companyService;

    @Property
    private List<CompanyM1> rows;

    @Property
    private CompanyM1 row;

    public int getRowCount() {
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = companyService.listCompanyM1(companyId);
        // The second call on the same column flips the direction, so the default order is
        // descending by submittedTime.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("submittedTime");
            grid.getSortModel().updateSort("submittedTime");
        }
    }

    public StreamResponse onActionFromDownload(Long id) {
        CompanyM1 file = companyService.findCompanyM1(id);
        // Streams the stored bytes under the record's own file name as an octet-stream download.
        return new OctetStreamResponse(file.getData(), file.getFileName());

    }

    @CommitAfter
    public void onActionFromDelete(Long id) {
        // The entity is loaded before the delete so the log entry can still describe it.
        // @CommitAfter commits the delete once the method returns.
        row = companyService.findCompanyM1(id);
        companyService.deleteCompanyM1(id);
        logPage("Deleted Company M1", row);
    }
}
