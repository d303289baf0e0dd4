/*
 * Lists the revisions of one hour-leave record, reloading them on every render. The list is
 * limited to the company being shown and to the user's department and supervisor ids. Only users
 * who may edit leave get an add page.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.HourLeaveRevision;
import mo.com.widebox.jchr.services.RevisionService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class HourLeaveRevisionListing extends BaseComponent {

    @Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long staffId;
    @Parameter(name = "hourLeaveId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long hourLeaveId;
    @Component
    private MyGrid grid;
    @Inject
    private RevisionService revisionService;
    @Property
    private List<HourLeaveRevision> rows;
    @Property
    private HourLeaveRevision row;


    @BeginRender
    public void beginRender() {
        rows = revisionService.listHourLeaveRevision(getCurrentShowCompanyId(),
                hourLeaveId, getDepIds(),
                getSupervisorIds());
    }

    /**
     * Users who cannot edit leave get null, so no revision detail page name is given to the
     * template.
     */
    public String getAddPage() {
        return canEditLeave() ? "HourLeaveRevisionDetails" : null;
    }
}
