/*
 * Super-admin page that adds staff as managers of one department. Activation context carries a
 * company id then a department id, and onPassivate writes both back into links. beginRender
 * resolves the company and department and redirects home if either is missing. It then lists the
 * company's staff who are not already in the department's manager id list, narrowed by the search
 * form. Ticked ids build up in a session list, and a successful submit saves one DepartmentManager
 * per id with all flags false, then returns to the department details page.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.examples.StaffExample;
import mo.com.widebox.jchr.pages.admin.AdminDepartmentDetails;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SelectModelService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class SelectDepartmentManager extends SuperAdminPage {

    @Component
    private MyGrid grid;

    @Inject
    private AppService appService;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Inject
    private Dao dao;

    @Inject
    private StaffService staffService;

    @Inject
    private CompanyService companyService;

    @Inject
    private SelectModelService selectModelService;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private Messages messages;

    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Long companyId;

    /**
     * The department receiving managers, taken from the activation context. departmentId2 is
     * separate because it is only the search filter.
     */
    @Persist
    @Property
    private Long departmentId;

    @Property
    private Staff row;

    @Persist
    @Property
    private List<Staff> rows;

    @Persist
    @Property
    private StaffExample example;

    @Persist
    @Property
    private Long companyPlaceId;

    /**
     * Optional department filter for the candidate search; it does not affect which department is
     * saved on submit.
     */
    @Persist
    @Property
    private Long departmentId2;

    @Property
    private Department department;

    @Property
    private Company company;

    @Property
    private boolean selectPage;

    /**
     * Ids ticked across grid requests. beginRender creates it when it is null, and a successful
     * save sets it back to null.
     */
    @Persist
    @Property
    private List<Long> selectedIds;

    public int getRowCount() {
        return rows.size();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    /**
     * Setting example to null lets beginRender rebuild it with the ACTIVE status default.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = null;
        companyPlaceId = null;
        departmentId2 = null;
    }

    @CommitAfter
    public Object onSuccessFromGridForm() {
        // Every new manager starts with head, editSubDep and editDepMan all false. The success
        // alert is added even when nothing was selected.
        if (!selectedIds.isEmpty()) {
            for (Long id : selectedIds) {
                DepartmentManager head = new DepartmentManager();
                head.setDepartmentId(departmentId);
                head.setStaffId(id);

                head.setHead(false);
                head.setEditSubDep(false);
                head.setEditDepMan(false);
                dao.saveOrUpdate(head);
            }
            // Null so the next render starts with an empty selection.
            selectedIds = null;
        }
        alertManager.info(messages.get("save-success"));
        return AdminDepartmentDetails.class;
    }


    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Both ids are reset so missing context values do not reuse session values. One context
        // value sets only the company, and the department stays null, which redirects in
        // beginRender.
        companyId = null;
        departmentId = null;
        if (eventContext.getCount() > 0) {
            companyId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            departmentId = eventContext.get(Long.class, 1);
        }
        return null;
    }

    /**
     * Both ids go into page links in the same order onActivate reads them.
     */
    public Long[] onPassivate() {
        return new Long[]{companyId, departmentId};
    }

    /**
     * Each lookup's id replaces the persisted value. The department is looked up within the
     * resolved company, so a department from another company resolves to a null id and redirects.
     */
    public void beginRender() {
        super.beginRender();
        company = companyService.findCompany(companyId);
        companyId = company.getId();
        department = appService.findDepartment(departmentId, companyId);
        departmentId = department.getId();
        if (companyId == null || departmentId == null) {
            throw new RedirectException(Home.class);
        }
        if (example == null) {
            example = new StaffExample();
            example.setStaffStatus(StaffStatus.ACTIVE);
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<Long>();
        }
        // Must run after the ids are resolved, because getCriterions uses companyId and
        // departmentId.
        rows = staffService.listStaff(example, getCriterions());
    }

    /**
     * Candidates are staff of the page's company, minus the ids companyService lists as managers
     * of the target department, plus optional place and department2 filters.
     */
    public List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("company.id", companyId));
        List<Long> headIds = companyService.listDepartmentManagerIds(departmentId, false);
        crits.add(Restrictions.not(Restrictions.in("id", headIds)));

        if (companyPlaceId != null) {
            crits.add(Restrictions.eq("companyPlace.id", companyPlaceId));
        }

        if (departmentId2 != null) {
            crits.add(Restrictions.eq("department.id", departmentId2));
        }

        return crits;
    }

    /**
     * Sorts by staffInfo by default only when there are rows and no sort is chosen yet.
     */
    @BeforeRenderTemplate
    public void setupGrid() {
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("staffInfo");
        }
    }

    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    /**
     * Duplicate ids are never added. Because row.getId() is a Long, remove uses the
     * List.remove(Object) overload and removes the id itself, not an index.
     */
    public void setSelected(boolean selected) {
        if (selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        } else if (!selected && !selectedIds.isEmpty() && selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }
    }


    /**
     * Completions are scoped by getCurrentShowCompanyId and the user's department and supervisor
     * ids, not by the page's companyId.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromEngName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("engName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromIdNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("idNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }


    /**
     * Filter choices come from the page's companyId, the company chosen through the context.
     */
    public SelectModel getDepartmentModel() {
        return selectModelService.getDepartmentModel(companyId, new ArrayList<Long>());
    }

    public SelectModel getCompanyPlaceModel() {
        return selectModelService.getCompanyPlaceModel(companyId);
    }


    public String getCompanyPlaceText() {
        return row.getCompanyPlace().getLabel(getLanguageType());
    }

    public String getDivisionText() {
        return row.getDivision().getLabel(getLanguageType());
    }

    public String getDepartmentText() {
        return row.getDepartment().getLabel(getLanguageType());
    }

    /**
     * A parenthesised status message is appended only when the status is PROBATION.
     */
    public String getPostitionText() {
        return row.getPosition().getLabel(getLanguageType())
                + (PositionStatus.PROBATION.equals(row.getStatus()) ? "(" + getMessages().get("PositionStatus." + row.getStatus()) + ")" : "");
    }

    /**
     * Heading text: the "department-details" message, a space, then the department label in the
     * current language.
     */
    public String getDepartmentDetails() {
        return getMessages().get("department-details") + " " + department.getLabel(getLanguageType());
    }

    public void afterRender() {
        javaScriptSupport.require("select");
    }


}
