/*
 * Lists, downloads and deletes personnel file documents of one staff member in a MyGrid.
 * beginRender checks staff read rights and loads the files for the bound staffId. The download and
 * delete handlers look files up by id together with a staff id, and the delete runs inside a
 * committed transaction.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.StaffFile;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class StaffFileListing extends BaseComponent {
    @Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long staffId;
    @Component
    private MyGrid grid;
    @Inject
    private StaffService staffService;

    @Property
    private List<StaffFile> rows;
    @Property
    private StaffFile row;

    @BeginRender
    public void beginRender() {
        if (!canReadStaff()) {
            throw new RedirectException(Home.class);
        }

        rows = staffService.listStaffFile(Arrays.asList(Restrictions.eq("staff.id", staffId)));
    }

    /**
     * Streams the stored bytes under the stored file name, using the bound staffId to find the
     * file.
     */
    public StreamResponse onActionFromDownload(Long id) {
        StaffFile file = staffService.findStaffFile(id, staffId);
        return new OctetStreamResponse(file.getData(), file.getFileName());
    }

    @CommitAfter
    public void onActionFromDelete(Long id, Long staffId) {
        // Without delete rights the event does nothing and no error is shown.
        if (canDeleteStaff()) {
            // Fetched before deletion so the log entry can still describe the removed file.
            StaffFile staffFile = staffService.findStaffFile(id, staffId);
            staffService.deleteStaffFile(id, staffId, getCurrentShowCompanyId());
            logPage("Deleted Personnel File Document",staffFile);
        }
    }

    public String getAddPage() {
        return canEditStaff() ? "StaffFileDetails" : null;
    }
}
