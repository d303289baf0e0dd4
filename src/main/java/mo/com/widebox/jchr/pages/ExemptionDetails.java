/*
 * Adds, edits or deletes one exemption record tied to a staff member. The staff id and exemption
 * id come from the first and second context values, are stored in the session and are returned
 * together by onPassivate. Exemption lookups and deletes pass the company, department and
 * supervisor filters. Validation checks date order first and then asks the staff service about
 * repeated dates. Saving and deleting both return to the staff details page.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.Exemption;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ExemptionDetails extends AdminPage
{
    @Component
    private Form detailsForm;

    @Inject
    private StaffService staffService;

    @Inject
    private WebSupport webSupport;

    @Persist
    @Property
    private Long id;

    @Persist
    @Property
    private Long staffId;

    @Property
    private Staff staff;

    @Property
    private Exemption row;


    public void onPrepareForSubmit()
    {
        // Reloads the record before submitted values are applied, so the form writes into it.
        row = staffService.findExemption(id, staffId,
                getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    }

    public void onValidateFromDetailsForm()
    {
        Date beginDate = row.getBeginDate();
        Date endDate = row.getEndDate();
        // Both checks need both dates; if either is empty, nothing is validated here.
        if (beginDate != null && endDate != null) {
            // A begin date after the end date records the error and skips the repeat check; equal
            // dates compare as 0 and go on to it.
            if (beginDate.compareTo(endDate) > 0) {
                detailsForm.recordError(getMessages().get("begin-after-end"));
            } else {
                // The service returns a message for repeated dates; a non-blank one is formatted
                // into the error text. The record's own id is passed along with the dates.
                String msg = staffService.isDateRepeatedOfExemption(staffId, row.getId(), beginDate, endDate);
                if (StringHelper.isNotBlank(msg)) {
                    detailsForm.recordError(getMessages().format("date-repeated", msg));
                }
            }
        }
    }


    @CommitAfter
    public Object onSuccess()
    {
        if (canEdit()) {
            // New records get the staff id before the first save.
            if (row.getId() == null) row.setStaffId(staffId);
            staffService.saveOrUpdateExemption(row);
            // A null persisted id means the record was created, which picks the log wording.
            logPage(id == null ? "Created Exemption for the working time schedule" : "Updated Exemption for the working time schedule", row);
        }
        return webSupport.createPageRenderLink(StaffDetails.class, staffId);
    }

    public String getDetailsLabel()
    {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }

    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        // Both ids are cleared so absent context values leave them null instead of reusing session
        // values.
        staffId = null;
        id = null;
        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }

        return null;
    }

    public Long[] onPassivate()
    {
        return new Long[]{staffId, id};
    }

    @CommitAfter
    public Object onActionFromDelete(Long id)
    {
        // canDelete tests the persisted id field, while the lookup and delete below use the id
        // passed in the action link.
        if (canDelete()) {
            // Fetched before deletion so the removed record can be logged.
            row = staffService.findExemption(id, staffId,
                    getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            staffService.deleteExemption(id, staffId,
                    getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            logPage("Deleted Exemption for the working time schedule", row);
        }
        return webSupport.createPageRenderLink(StaffDetails.class, staffId);
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        // Without read permission or a staff id the user is sent home.
        if (canReadStaff() && staffId != null) {
            staff = staffService.findStaff(staffId, getCurrentShowCompanyId(),
                    getDepIds(), getSupervisorIds());
            // A staff lookup that yields no id sends the user to the staff listing.
            staffId = staff.getId();
            if (staffId == null) throw new RedirectException(StaffListing.class);

            row = staffService.findExemption(id, staffId,
                    getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            // Stays null for a new exemption, making canDelete false and the label read "add".
            id = row.getId();
        } else {
            throw new RedirectException(Home.class);
        }
    }

    public boolean canEdit()
    {
        return canEditStaff();
    }

    public boolean canDelete()
    {
        // Deleting needs both an existing record and staff delete permission.
        if (id != null && canDeleteStaff()) {
            return true;
        }
        return false;
    }
}
