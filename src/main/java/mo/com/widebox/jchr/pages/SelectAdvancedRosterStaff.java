/*
 * Tapestry page where a roster editor picks staff to add to one advanced roster. The roster id
 * comes from the first activation context value. beginRender checks edit rights and resolves the
 * roster for the current company, redirecting home if it is not found. It then loads candidate
 * staff from the search example plus extra criteria. Grid checkboxes collect staff ids in a
 * session-persisted list, and a successful form submit saves one AdvancedRosterStaff per collected
 * id before linking back to the roster details page.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.AdvancedRoster;
import mo.com.widebox.jchr.entities.AdvancedRosterStaff;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.examples.StaffExample;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.RosterService;
import mo.com.widebox.jchr.services.SelectModelService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class SelectAdvancedRosterStaff extends AdminPage {

    @Component
    private MyGrid grid;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Inject
    private Dao dao;

    @Inject
    private StaffService staffService;

    @Inject
    private RosterService rosterService;

    @Inject
    private SelectModelService selectModelService;

    @Inject
    private WebSupport webSupport;

    @Inject
    private JavaScriptSupport javaScriptSupport;


    /**
     * Kept in the session and also returned by onPassivate, so it survives both form posts and
     * page links.
     */
    @Persist
    @Property
    private Long advancedRosterId;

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

    @Persist
    @Property
    private Long departmentId;

    @Property
    private AdvancedRoster advancedRoster;

    @Property
    private boolean selectPage;

    /**
     * Ids ticked in the grid. The list is persisted so selections last across requests such as
     * grid paging. beginRender creates it when it is null, and a successful save sets it back to
     * null so the next render starts empty.
     */
    @Persist
    @Property
    private List<Long> selectedIds;

    /**
     * Returning to page 1 keeps the grid from showing a page past the end of a shorter result.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    /**
     * The example is replaced with a blank StaffExample rather than null, so beginRender does not
     * reapply its ACTIVE status default after a clear.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = new StaffExample();
        companyPlaceId = null;
        departmentId = null;
    }

    /**
     * The rights and roster checks in beginRender only run on render, so they are repeated here
     * for the post. The roster service signals a roster missing from the current company with an
     * id of null.
     */
    @CommitAfter
    public Object onSuccessFromGridForm() {
        if (canEditRoster() == false
                || rosterService.findAdvancedRoster(advancedRosterId, getCurrentShowCompanyId()).getId() == null) {
            return Home.class;
        }
        // Each selected id gets one new record. Staff already returned by the roster service's id
        // list are kept out of the grid by getCriterions.
        if (!selectedIds.isEmpty()) {
            for (Long id : selectedIds) {
                AdvancedRosterStaff advancedRosterStaff = new AdvancedRosterStaff();
                advancedRosterStaff.setAdvancedRosterId(advancedRosterId);
                advancedRosterStaff.setStaffId(id);
                dao.saveOrUpdate(advancedRosterStaff);
                logPage("Created Advanced Roster Staff", advancedRosterStaff);
            }
            // Null rather than cleared, so beginRender builds a fresh list on the next render.
            selectedIds = null;
        }
        return webSupport.createPageRenderLink(AdvancedRosterDetails.class, advancedRosterId);
    }


    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Reset first, so a request without context does not reuse an id left in the session by an
        // earlier visit.
        advancedRosterId = null;
        if (eventContext.getCount() > 0) {
            advancedRosterId = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return advancedRosterId;
    }

    public void beginRender() {
        super.beginRender();
        if (canEditRoster() == false) {
            throw new RedirectException(Home.class);
        }
        advancedRoster = rosterService.findAdvancedRoster(advancedRosterId, getCurrentShowCompanyId());
        // The persisted id is overwritten with the resolved one. An unknown id, or one from
        // another company, becomes null and redirects below.
        advancedRosterId = advancedRoster.getId();
        if (advancedRosterId == null) {
            throw new RedirectException(Home.class);
        }
        // With no search yet in this session, only active staff are shown.
        if (example == null) {
            example = new StaffExample();
            example.setStaffStatus(StaffStatus.ACTIVE);
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<Long>();
        }
        // Rows are rebuilt on every render, and this must follow the roster lookup because
        // getCriterions reads advancedRoster's dates.
        rows = staffService.listStaff(example, getCriterions());
    }

    /**
     * Builds the criteria passed alongside the example: same company, not in the staff ids the
     * roster service lists for this roster's begin and end dates, and optional place and
     * department filters. For example, companyPlaceId 5 with departmentId null yields three
     * criteria.
     */
    public List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("company.id", getCurrentShowCompanyId()));

        List<Long> staffIds = rosterService.listAdvancedRosterStaffIdsByBeginDateAndEndDate(advancedRoster.getBeginDate(), advancedRoster.getEndDate(),
                getCurrentShowCompanyId());

        crits.add(Restrictions.not(Restrictions.in("id", staffIds)));

        if (companyPlaceId != null) {
            crits.add(Restrictions.eq("companyPlace.id", companyPlaceId));
        }

        if (departmentId != null) {
            crits.add(Restrictions.eq("department.id", departmentId));
        }

        return crits;
    }

    /**
     * Applies a default sort by staff number only when there are rows and the user has not chosen
     * a sort.
     */
    @BeforeRenderTemplate
    public void setupGrid() {
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("staffNo");
        }
    }


    public String getAdvancedRosterInfo() {
        return StringHelper.trim(advancedRoster.getDescription()) + " (" + advancedRoster.getRosterText() + ")";
    }

    /**
     * Read once per grid row to set that row's checkbox, with row set by the grid loop.
     */
    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    /**
     * Adds only when absent, so an id never appears twice. row.getId() is a Long, so remove takes
     * the List.remove(Object) overload and drops the id itself rather than an index.
     */
    public void setSelected(boolean selected) {
        if (selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        } else if (!selected && !selectedIds.isEmpty() && selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }
    }


    /**
     * Each completion handler passes its own field name, the current company, and the user's
     * department and supervisor ids.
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


    public SelectModel getDepartmentModel() {
        return selectModelService.getDepartmentModel(getCurrentShowCompanyId(), new ArrayList<Long>());
    }

    public SelectModel getCompanyPlaceModel() {
        return selectModelService.getCompanyPlaceModel(getCurrentShowCompanyId());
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
     * A status label is appended only for PROBATION, using the message key "PositionStatus." plus
     * the status. For example, the position label followed by "(" + that message + ")".
     */
    public String getPostitionText() {
        return row.getPosition().getLabel(getLanguageType())
                + (PositionStatus.PROBATION.equals(row.getStatus()) ? "(" + getMessages().get("PositionStatus." + row.getStatus()) + ")" : "");
    }

    /**
     * Loads the "select" JavaScript module once the page has rendered.
     */
    public void afterRender() {
        javaScriptSupport.require("select");
    }


}
