/*
 * Admin page for choosing which of all leave types a company uses. beginRender lists every leave
 * type and seeds selectedIds with the company's current ones. Checkboxes bound through isSelected
 * and setSelected edit selectedIds during submit, and both lists are persisted so the submit sees
 * the rendered state. Validation refuses to drop a type already in use. onSuccess then adds or
 * removes company–type links by comparing selectedIds with the stored ids, updates the company
 * status and links back to AdminCompanyDetails.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Iterator;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.LeaveService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class AdminSelectLeaveType extends SuperAdminPage {
    @Component
    private Form gridForm;
    @Inject
    private AppService appService;
    @Inject
    private LeaveService leaveService;
    @Inject
    private CompanyService companyService;
    @Inject
    private WebSupport webSupport;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Property
    @Persist
    private Long companyId;
    /**
     * Persisted so the submit walks the same list, in the same order, that was rendered.
     */
    @Property
    @Persist
    private List<LeaveType> rows;
    @Property
    private LeaveType row;
    @Property
    private Company company;

    @Property
    private boolean selectPage;

    /**
     * Reset to the stored selection on every render, and changed by setSelected as each checkbox
     * is submitted.
     */
    @Property
    @Persist
    private List<Long> selectedIds;

    public int getRowCount(){
        return rows.size();
    }


    /**
     * The loop skips types that are still selected, were never linked, or are not in use. It
     * records an error for the first type that was linked, is now unticked and is in use, then
     * stops, so only one such type is reported per submit.
     */
    public void onValidateFromGridForm() {
        List<Long> oldIds = appService.getLeaveTypeIds(companyId);
        Iterator iterator = rows.iterator();

        // stops at the first deselected type that is already in use
        LeaveType type;
        Long typeId;
        do {
            if(!iterator.hasNext()) {
                return;
            }

            type = (LeaveType)iterator.next();
            typeId = type.getId();
        } while(selectedIds.contains(typeId) || !oldIds.contains(typeId)
                || !leaveService.leaveTypeIsUsed(companyId, typeId));

        gridForm.recordError(getMessages().format("leaveType-used", type.getCode()));
    }

    /**
     * Only differences are written: a ticked type that is not yet linked is added, and a linked
     * type that is now unticked is removed. An unchanged form writes no links, but the company
     * status is still updated.
     */
    @CommitAfter
    public Object onSuccess(){
        List<Long> oldIds = appService.getLeaveTypeIds(companyId);

        for(LeaveType type : rows){
            Long typeId = type.getId();
            if(selectedIds.contains(typeId) && !oldIds.contains(typeId)) {
                appService.saveOrUpdateCompanyLeaveType(companyId, typeId);
                logPage("Created Company Leave Type", type);
            }

            if(!selectedIds.contains(typeId) && oldIds.contains(typeId)) {
                appService.deleteCompanyLeaveType(companyId, typeId);
                logPage("Deleted Company Leave Type", type);
            }
        }
        companyService.setCompanyStatus(companyId);
        alertManager.info(messages.get("save-success"));
        return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
    }





    /**
     * Uses the current loop row.
     */
    public String getDetailsLabel(){
        return messages.get(row.getId()==null ? "add" : "view-or-update");
    }

    /**
     * Only the company id comes from the context; it is cleared first so a missing context yields
     * null.
     */
    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        companyId = null;
        if(eventContext.getCount()>0){
            companyId = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return companyId;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        rows = appService.listAllLeaveType();

        company = companyService.findCompany(companyId);
        companyId = company.getId();
        if (companyId == null) {
            throw new RedirectException(Home.class);
        }
        // Any unsaved ticks from an earlier request are discarded here.
        selectedIds = appService.getLeaveTypeIds(companyId);


    }

    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    /**
     * A type is added only when it is absent, so there are no duplicates. remove gets a Long, so
     * the List.remove(Object) overload removes by value, not by index.
     */
    public void setSelected(boolean selected) {
        if(selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        } else if(!selected && !selectedIds.isEmpty() && selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }

    }

    @Override
    public void afterRender() {
        // Loads the "select" JavaScript module after the page renders.
        javaScriptSupport.require("select");
    }
}
