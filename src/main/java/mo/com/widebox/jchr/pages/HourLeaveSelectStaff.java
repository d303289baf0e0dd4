/*
 * Staff lookup page that starts a new hour-leave entry. The user types staff info with
 * autocomplete, validation searches for an exact match within the current company, department and
 * supervisor scope, and success opens HourLeaveDetails with that staff id and a null hour-leave
 * id. onPrepareForSubmit and beginRender each create a fresh Staff so the form binds to an empty
 * record. The page needs leave-edit permission to render.
 */
package mo.com.widebox.jchr.pages;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class HourLeaveSelectStaff extends AdminPage {

    @Component
    private Form detailsForm;

    @InjectPage
    private HourLeaveDetails hourLeaveDetails;

    @Inject
    private StaffService staffService;
    @Inject
    private WebSupport webSupport;
    @Inject
    private AutoCompleteService autoCompleteService;

    @Property
    private Long staffId;
    @Property
    private Staff row;


    public void onPrepareForSubmit() {
        row = new Staff();
    }

    public void onValidateFromDetailsForm() {
        // Only an exact match on staffInfo counts. When several staff match, the first one
        // returned is used.
        List<Staff> staffs = staffService.listStaffForManager(
                Arrays.asList(
                        Restrictions.eq("staffInfo", row.getStaffInfo())
                ),
                getCurrentShowCompanyId(),
                getDepIds(),
                getSupervisorIds()
        );
        // The recorded error stops onSuccess, so staffId is only used once it has been set.
        if (staffs.isEmpty()) {
            detailsForm.recordError(getMessages().get("staff-not-exist"));
        } else {
            staffId = staffs.iterator().next().getId();
        }
    }

    public Object onSuccess() {
        // A null hour-leave id makes the details page start without a selected hour leave.
        return webSupport.createPageRenderLink(HourLeaveDetails.class, staffId, null);
    }

    public void beginRender() {
        super.beginRender();
        // Picking a staff member is only useful for editing, so edit permission is required, not
        // just read permission.
        if (!canEditLeave()) {
            throw new RedirectException(Home.class);
        }

        row = new Staff();
    }

    /**
     * Suggestions use the same company, department and supervisor scope as validation, so the user
     * is offered only staff the search can find.
     */
    public List<String> onProvideCompletionsFromStaffInfo(String partial) {
        return autoCompleteService.getCompletionsOfStaff(
                "staffInfo", getCurrentShowCompanyId(), partial,
                getDepIds(), getSupervisorIds()
        );
    }
}
