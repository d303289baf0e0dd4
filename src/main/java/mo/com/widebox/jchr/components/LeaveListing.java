/*
 * Lists the leave records of the current company's staff in a grid, filtered by bound parameters
 * (leave dates, calculation year and month, staff status) and by search fields kept in the session
 * (apply-date range, staff number and names, department, leave type, and a LeaveExample). On each
 * render, beginRender fills in defaults and calls listLeave, which builds one Hibernate Criteria
 * query. setupGrid then picks a default sort. The search and clear handlers move the grid back to
 * page one. The autocomplete handlers and unlock use the same company, department and supervisor
 * scoping as the listing.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.examples.LeaveExample;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.LeaveService;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class LeaveListing extends BaseComponent {
    @Inject
    private Session session;

    @Inject
    private LeaveService leaveService;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Component
    private MyGrid grid;

    @Parameter(required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private Date beginDate;

    @Parameter(required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private Date endDate;

    @Parameter(required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private Integer calculateYear;

    @Parameter(required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private Integer calculateMonth;

    @Parameter(required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private StaffStatus2 staffStatus;

    /**
     * False marks the first render: beginRender then defaults staffStatus and sets this to true,
     * so the default is applied only once.
     */
    @Parameter(required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private boolean isNotFirst;

    /**
     * A one-shot flag: beginRender adds the SUBMITTED status to the example and resets this to
     * false.
     */
    @Parameter(required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private boolean isSetStatusToSubmitted;

    @Property
    private Leave row;

    @SuppressWarnings("unchecked")
    @Property
    private List<Leave> rows;

    /**
     * The lower bound of the apply date. If it is null at render time, it is reset to three months
     * before today, so clearing it lasts only until the next render.
     */
    @Property
    @Persist
    private Date beginDate2;

    @Property
    @Persist
    private Date endDate2;

    @Property
    @Persist
    private String staffNo;

    @Property
    @Persist
    private String staffChiName;

    @Property
    @Persist
    private String staffEngName;

    @Property
    @Persist
    private Long departmentId;

    @Property
    @Persist
    private Long typeId;

    /**
     * Used for query by example: its non-null properties become conditions, and strings match
     * case-insensitively anywhere in the value.
     */
    @Property
    @Persist
    private LeaveExample example;

    /**
     * Depends on rows, which beginRender fills before the template renders.
     */
    public int getRowCount() {
        return rows.size();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    /**
     * Resets both the bound and the persisted filters. With isNotFirst false, the next render
     * restores the default staff status and apply-date start.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        calculateYear = null;
        calculateMonth = null;
        beginDate = null;
        endDate = null;
        beginDate2 = null;
        endDate2 = null;
        staffNo = null;
        staffChiName = null;
        staffEngName = null;
        staffStatus = null;
        departmentId = null;
        typeId = null;
        isNotFirst = false;
        example = new LeaveExample();
    }

    @SuppressWarnings("unchecked")
    @BeginRender
    public void beginRender() {
        if (example == null) {
            example = new LeaveExample();
        }

        if (!isNotFirst) {
            staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
        }

        // Applied after the null check above, so the example always exists here.
        if (isSetStatusToSubmitted) {
            example.setStatus(DataStatus.SUBMITTED);
            isSetStatusToSubmitted = false;
        }

        if (beginDate2 == null) {
            Date today = CalendarHelper.today();
            beginDate2 = CalendarHelper.increaseMonths(today, -3);
        }

        isNotFirst = true;

        rows = listLeave();
    }


    @BeforeRenderTemplate
    public void setupGrid() {
        // Sorts only when there are rows and the user has no sort yet. The second updateSort on
        // the same column toggles the direction set by the first.
        if (getRowCount() > 0) {
            if (grid.getSortModel().getSortConstraints().size() == 0) {
                grid.getSortModel().updateSort("applyDate");
                grid.getSortModel().updateSort("applyDate");
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<Leave> listLeave() {
        // The staff and company aliases are inner joins, and the company restriction confines the
        // rows to the company currently shown.
        Criteria crit = session.createCriteria(Leave.class);
        crit.createAlias("staff", "staff")
                .createAlias("staff.company", "company")
                .add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase())
                .add(Restrictions.eq("company.id", getCurrentShowCompanyId()));

        // Calculation year and month filters take effect only for admin-level users; for other
        // users they are ignored.
        if (isAdminLevel()) {
            if (calculateYear != null) {
                crit.add(Restrictions.eq("calculateYear", calculateYear));
            }
        }

        if (isAdminLevel()) {
            if (calculateMonth != null) {
                crit.add(Restrictions.eq("calculateMonth", calculateMonth));
            }
        }

        // Revisions are joined only when a leave-date filter needs them. A left join keeps leaves
        // that have no revisions, and DISTINCT_ROOT_ENTITY collapses the duplicate Leave rows that
        // several revisions would produce.
        if (beginDate != null || endDate != null) {
            crit.createAlias("revisions", "revision", JoinType.LEFT_OUTER_JOIN);
            crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        }

        if (staffNo != null) {
            crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }

        if (staffChiName != null) {
            crit.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
        }

        if (staffEngName != null) {
            crit.add(Restrictions.ilike("staff.engName", staffEngName, MatchMode.ANYWHERE));
        }

        if (staffStatus != null) {
            // ACTIVE_AND_PROBATION matches either status; any other value is compared directly.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crit.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE), Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
            } else {
                crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }

        if (beginDate != null) {
            // The leave, or any of its revisions, must end on or after beginDate.
            crit.add(Restrictions.or(Restrictions.ge("endDate", beginDate), Restrictions.ge("revision.endDate", beginDate)));
        }
        if (endDate != null) {
            // Makes endDate inclusive: for endDate 31 Mar, the test becomes < 1 Apr, which keeps
            // any time on 31 Mar. A revision matches through its date field.
            Date temp = CalendarHelper.increaseDays(endDate, 1);
            crit.add(Restrictions.or(Restrictions.lt("beginDate", temp), Restrictions.lt("revision.date", temp)));
        }
        if (beginDate2 != null) {
            crit.add(Restrictions.ge("applyDate", beginDate2));
        }
        if (endDate2 != null) {
            // Same inclusive end-of-day rule as above, applied to the apply date.
            Date temp = CalendarHelper.increaseDays(endDate2, 1);
            crit.add(Restrictions.lt("applyDate", temp));
        }
        if (departmentId != null) {
            crit.createAlias("staff.department", "department");
            crit.add(Restrictions.eq("department.id", departmentId));
        }

        if (typeId != null) {
            crit.add(Restrictions.eq("type.id", typeId));
        }

        // When department ids are set, only staff in those departments are listed. When supervisor
        // ids are set, those staff are left out.
        if (!getDepIds().isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", getDepIds()));
        }

        if (!getSupervisorIds().isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }

        return crit.list();
    }

    /**
     * Suggestions use the same company, department and supervisor scope as listLeave, so they
     * offer only staff the grid can show.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffEngName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("engName", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    /**
     * Chooses the Chinese or English name of the leave type according to the current locale.
     */
    public String getTypeText() {
        LeaveType type = row.getType();
        return isChineseLocale() ? type.getChiName() : type.getEngName();
    }

    /**
     * Builds one line per revision, in the form "label：start AM/PM-end AM/PM (days)", and joins
     * the lines with CRLF.
     */
    public String getRevisionText() {
        List<String> list = new ArrayList<>();

        List<LeaveRevision> revisions = row.getRevisions();
        for (LeaveRevision revision : revisions) {
            list.add(revision.getType().getLabel(getLanguageType()) + "："
                    + revision.getDateText() + " " + revision.getBeginAmOrPM() + "-"
                    + revision.getEndDateText() + " " + revision.getEndAmOrPM() + " ("
                    + revision.getDays() + ")");
        }

        return StringUtils.join(list.listIterator(), "\r\n");
    }

    /**
     * Returns null when the user cannot edit leave.
     */
    public String getAddPage() {
        return canEditLeave() ? "LeaveSelectStaff" : null;
    }

    /**
     * Reruns listLeave with the current filters, so the unlock covers the leaves the grid shows.
     * It acts only for super-admin users, and the transaction is committed after the method
     * returns.
     */
    @CommitAfter
    public void onActionFromUnlock() {
        if (isSuperAdminLevel()) {
            List<Leave> leaves = this.listLeave();
            leaveService.unlockLeave(leaves);
        }
    }
}
