/*
 * Searchable grid of hour-leave records for the company being shown. The filters are partly
 * parameters bound to the container (leave date range, staff status, two flags) and partly
 * session-persisted fields (staff number and names, department, apply-date range, an example
 * entity). Each render rebuilds the rows with a Hibernate Criteria query built from all of them.
 * Search and Clear return the grid to page 1, and Clear also empties every filter. The staff
 * fields offer autocompletion limited by the user's department and supervisor ids, and each row
 * can show a tooltip listing its revisions.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.HourLeaveRevision;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.examples.HourLeaveExample;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.RevisionService;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class HourLeaveListing extends BaseComponent {


    @Parameter(name = "beginDate", required = true, allowNull = true, defaultPrefix = "prop")
    @Property
    private Date beginDate;
    @Parameter(name = "endDate", required = true, allowNull = true, defaultPrefix = "prop")
    @Property
    private Date endDate;
    @Parameter(name = "staffStatus", required = true, allowNull = true, defaultPrefix = "prop")
    @Property
    private StaffStatus2 staffStatus;
    /**
     * False marks the first render, when beginRender defaults the staff status to
     * active-and-probation; beginRender then sets it true, so later renders keep the user's
     * choice, including no status at all.
     */
    @Parameter(name = "isNotFirst", required = true, allowNull = true, defaultPrefix = "prop")
    @Property
    private boolean isNotFirst;
    /**
     * A one-shot request: the next render adds the SUBMITTED status to the example and clears this
     * flag, so the preset is applied only once.
     */
    @Parameter(name = "isSetStatusToSubmitted", required = true, allowNull = true, defaultPrefix = "prop")
    @Property
    private boolean isSetStatusToSubmitted;


    @Inject
    private Session session;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private RevisionService revisionService;
    @Component
    private MyGrid grid;
    @Property
    private HourLeave row;
    @Persist
    @Property
    private List<HourLeave> rows;
    @Persist
    @Property
    private String staffNo;
    @Persist
    @Property
    private String staffChiName;
    @Persist
    @Property
    private String staffEngName;
    @Persist
    @Property
    private Long departmentId;
    @Persist
    @Property
    private Date beginDate2;
    @Persist
    @Property
    private Date endDate2;
    /**
     * Query-by-example filter: Example.create turns its non-null properties into case-insensitive
     * substring matches on HourLeave.
     */
    @Persist
    @Property
    private HourLeaveExample example;

    public int getRowCount() {
        return rows.size();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    /**
     * isNotFirst is reset along with a null status, so the next beginRender restores the
     * active-and-probation default rather than listing every status.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        beginDate = null;
        endDate = null;
        beginDate2 = null;
        endDate2 = null;
        staffNo = null;
        staffChiName = null;
        staffEngName = null;
        staffStatus = null;
        departmentId = null;
        isNotFirst = false;
        example = new HourLeaveExample();
    }

    @BeginRender
    public void beginRender() {
        // The persisted example has no value on the first visit of a session, and the query needs
        // a non-null example.
        if (example == null) {
            example = new HourLeaveExample();
        }
        if (!isNotFirst) {
            staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
        }
        if (isSetStatusToSubmitted) {
            example.setStatus(DataStatus.SUBMITTED);
            isSetStatusToSubmitted = false;
        }
        isNotFirst = true;
        rows = listHourLeave();
    }

    /**
     * Presets the leave date range and clears the status filter; setting isNotFirst true stops
     * beginRender from replacing that null status with the default, so staff of every status are
     * listed.
     */
    public void initForDealWith(Date begin, Date end) {
        beginDate = begin;
        endDate = end;
        staffStatus = null;
        isNotFirst = true;
    }

    @SuppressWarnings("unchecked")
    public List<HourLeave> listHourLeave() {
        Criteria crit = session.createCriteria(HourLeave.class);
        // The staff and company aliases serve the staff.* restrictions below and limit results to
        // the company currently shown.
        crit.createAlias("staff", "staff")
                .createAlias("staff.company", "company")
                .add(Example.create(this.example).enableLike(MatchMode.ANYWHERE).ignoreCase())
                .add(Restrictions.eq("company.id", getCurrentShowCompanyId()));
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

            // The combined choice becomes an OR of ACTIVE and PROBATION; any other StaffStatus2
            // value is compared with staff.staffStatus directly.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crit.add(Restrictions.or(
                        Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)
                ));
            } else {
                crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }

        if (beginDate != null) {
            crit.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            // The end date is inclusive: with an end of the 10th, the test becomes date < the
            // 11th, so entries dated on the 10th are kept. The apply-date end below works the same
            // way.
            Date date = CalendarHelper.increaseDays(endDate, 1);
            crit.add(Restrictions.lt("date", date));
        }
        if (beginDate2 != null) {
            crit.add(Restrictions.ge("applyDate", beginDate2));
        }
        if (endDate2 != null) {
            Date date = CalendarHelper.increaseDays(endDate2, 1);
            crit.add(Restrictions.lt("applyDate", date));
        }

        if (departmentId != null) {
            // Hibernate's createAlias is an inner join, so the department join is added only when
            // filtering by department; otherwise staff without a department would drop out.
            crit.createAlias("staff.department", "department");
            crit.add(Restrictions.eq("department.id", departmentId));
        }
        return crit.list();
    }

    /**
     * Runs after beginRender has filled rows, so the row count is available. The two updateSort
     * calls on the same column leave it sorted descending, and this happens only while the user
     * has no sort of their own.
     */
    @BeforeRenderTemplate
    public void setupGrid() {
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("Date");
            grid.getSortModel().updateSort("Date");
        }
    }

    /**
     * Completion for the staff number box; the other two handlers differ only in the field
     * searched. All are scoped by the shown company and the user's department and supervisor ids.
     */
    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        return autoCompleteService.getCompletionsOfStaff("staffNo", this.getCurrentShowCompanyId(),
                partial, getDepIds(), getSupervisorIds());
    }

    public List<String> onProvideCompletionsFromStaffChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", this.getCurrentShowCompanyId(),
                partial, getDepIds(), getSupervisorIds());
    }


    public List<String> onProvideCompletionsFromStaffEngName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("engName", this.getCurrentShowCompanyId(),
                partial, getDepIds(), getSupervisorIds());
    }

    public String getAddPage() {
        return canEditLeave() ? "HourLeaveSelectStaff" : null;
    }


    /**
     * Tooltip text listing the revisions of the current row, one per line.
     */
    public String getRevisionText() {
        // Queries the current row's revisions on every call, so each rendered row makes its own
        // call to the revision service. Each line reads date text, a full-width colon, the time
        // range and the hour count in brackets, and lines are joined with CRLF.
        List<String> list = new ArrayList<String>();
        List<HourLeaveRevision> revisions = revisionService.listHourLeaveRevision(getCurrentShowCompanyId(),
                row.getId(), getDepIds(),
                getSupervisorIds());
        for (HourLeaveRevision revision : revisions) {
            list.add(revision.getDateText() + "：" + revision.getTimeRangeDesc() + " (" + revision.getHour() + ")");
        }
        return StringUtils.join(list.listIterator(), "\r\n");
    }
}
