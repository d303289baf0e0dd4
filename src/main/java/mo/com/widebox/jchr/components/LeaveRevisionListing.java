/*
 * Grid component listing the revisions of one leave record. Each render reloads the rows from
 * RevisionService, scoped by the shown company, the bound leaveId and the user's department and
 * supervisor id lists. Type labels follow the current language, and the add page is offered only
 * to users who may edit leave.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.services.RevisionService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class LeaveRevisionListing extends BaseComponent {

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long staffId;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long leaveId;

    @Component
    private MyGrid grid;

    @Inject
    private RevisionService revisionService;

    @Property
    private List<LeaveRevision> rows;

    @Property
    private LeaveRevision row;

    @BeginRender
    public void beginRender() {
        // Loaded fresh on every render, so no row list is kept between requests.
        rows = revisionService.listLeaveRevision(getCurrentShowCompanyId(), leaveId, getDepIds(), getSupervisorIds());
    }

    public String getTypeText() {
        return row.getType().getLabel(getLanguageType());
    }

    public String getAddPage() {
        return canEditLeave() ? "LeaveRevisionDetails" : null;
    }
}
