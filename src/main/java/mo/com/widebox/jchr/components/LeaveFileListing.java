/*
 * Grid component that lists the files attached to one leave record and offers download and delete
 * actions. Each render first checks the read permission and redirects home if it is denied. It
 * then builds a session-persisted data source whose criteria select LeaveFile rows by the bound
 * leaveId. Download and delete both look the file up through LeaveService, scoped by company,
 * department and supervisor ids. Delete then removes the file and logs it inside a committed
 * transaction.
 */
package mo.com.widebox.jchr.components;

import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.jchr.entities.LeaveFile;
import mo.com.widebox.jchr.internal.MyOctetStreamResponse;
import mo.com.widebox.jchr.internal.grid.ComplexGridDataSource;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.LeaveService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class LeaveFileListing extends BaseComponent {

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long staffId;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long leaveId;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private boolean canAdd;

    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Inject
    private OssService ossService;

    @Inject
    private LeaveService leaveService;

    @Property
    @Persist
    private ComplexGridDataSource<LeaveFile> rows;

    @Property
    private LeaveFile row;

    @BeginRender
    public void beginRender() {
        if (!canReadLeave()) {
            throw new RedirectException(Home.class);
        }
        // Rebuilt on every render from the current leaveId binding. The @Persist field keeps the
        // last instance in the session between requests.
        rows = new ComplexGridDataSource<>(session, LeaveFile.class, getCriteria(), getSortColumnMapping());
    }

    /**
     * Returns an empty map, so no sort column aliases are supplied to the data source.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<>();
        return map;
    }

    /**
     * Restricts on the id of the leave association, so only files of the bound leaveId appear.
     */
    private Criteria getCriteria() {
        Criteria criteria = session.createCriteria(LeaveFile.class);
        criteria.add(Restrictions.eq("leave.id", leaveId));
        return criteria;
    }

    /**
     * The file is resolved with the same company, department and supervisor scope used for
     * deletion. Its stored path is then loaded as bytes through OssService and streamed under its
     * file name.
     */
    public StreamResponse onActionFromDownload(Long id) {
        LeaveFile leaveFile = leaveService.findLeaveFile(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        return new MyOctetStreamResponse(ossService.loadAsByteArray(leaveFile.getFilePath()), leaveFile.getFileName());
    }

    @CommitAfter
    public void onActionFromDelete(Long id) {
        // Without delete permission the event does nothing, and nothing is written or logged.
        if (canDelete()) {
            // Fetched before deletion so the log entry can still describe the removed file.
            LeaveFile leaveFile = leaveService.findLeaveFile(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            leaveService.deleteLeaveFile(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            logPage("Deleted Leave File", leaveFile);
        }
    }

    public boolean canEdit() {
        return canEditLeave();
    }

    public boolean canDelete() {
        return canDeleteLeave();
    }

    public String getAddPage() {
        // Returns null when the user cannot edit leave, otherwise the page name used for adding a
        // file.
        return canEdit() ? "LeaveFileDetails" : null;
    }
}
