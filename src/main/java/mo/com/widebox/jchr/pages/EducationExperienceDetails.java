/*
 * Adds, edits or deletes one academic qualification record of a staff member. The staff id and
 * record id arrive as the first and second context values, are kept in the session and are written
 * back by onPassivate. Rendering and form preparation both load the staff with the current
 * company, department and supervisor filters, then load the record for that staff. Rendering or
 * preparation redirects to the staff listing when the staff lookup yields no id. Saving and
 * deleting both return to the staff details page.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.EducationExperience;
import mo.com.widebox.jchr.entities.Staff;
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

public class EducationExperienceDetails extends AdminPage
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
    private EducationExperience row;


    public void onPrepareForSubmit()
    {
        // Reloads the staff and record before submitted values are bound to the record.
        staff = staffService.findStaff(staffId, getCurrentShowCompanyId(),
                getDepIds(), getSupervisorIds());
        staffId = staff.getId();
        if (staffId == null) throw new RedirectException(StaffListing.class);
        row = staffService.findEducationExperience(id, staffId);
    }

    public void onValidateFromDetailsForm()
    {
        // Rejects a begin date later than the end date; checked only when both dates are set.
        if (row.getBeginDate() != null && row.getEndDate() != null
                && row.getBeginDate().after(row.getEndDate())) {
            detailsForm.recordError(getMessages().get("date-warning"));
        }
    }


    @CommitAfter
    public Object onSuccess()
    {
        if (canEdit()) {
            // New records get the owning staff id before the first save.
            if (row.getId() == null) row.setStaffId(staffId);
            staffService.saveOrUpdateEducationExperience(row);
            // The persisted id field decides the log wording: null means the record was created.
            logPage(id == null ? "Created Academic Qualifications" : "Updated Academic Qualifications", row);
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
        // Both ids are cleared so missing context values do not fall back to stale session values.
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
        // canDelete checks the page's persisted id field, while the lookup and delete use the id
        // passed in the action link.
        if (canDelete()) {
            // Loaded before deletion so the deleted record can be logged.
            row = staffService.findEducationExperience(id, staffId);
            staffService.deleteEducationExperience(id, staffId, getCurrentShowCompanyId());
            logPage("Deleted Academic Qualifications", row);
        }
        return webSupport.createPageRenderLink(StaffDetails.class, staffId);
    }

    @Override
    public void beginRender()
    {
        super.beginRender();
        // A missing staff id or read permission sends the user home.
        if (canReadStaff() && staffId != null) {
            staff = staffService.findStaff(staffId, getCurrentShowCompanyId(),
                    getDepIds(), getSupervisorIds());
            staffId = staff.getId();
            if (staffId == null) throw new RedirectException(StaffListing.class);

            row = staffService.findEducationExperience(id, staffId);
            // Stays null for a new record, which makes canDelete false and the label read "add".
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
        if (id != null && canDeleteStaff()) {
            return true;
        }
        return false;
    }
}
