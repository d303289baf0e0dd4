/*
 * Lists the current company's punch-card records in a grid, filtered by search fields that are
 * kept in the session, and exports them as two spreadsheet reports. beginRender fills in default
 * filters and sorting, then builds the grid data source from getCriteria. getCriteria adds the
 * restrictions from getCriterions to an example match, and the A6 export uses the same
 * restrictions, so the screen and that export filter the same way. The A13 export extends the end
 * bound by one more day and adds attendance rows from a separate query with matching filters.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.examples.PunchCardExample;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.grid.StandardGridDataSource;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AutoCompleteService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.SortConstraint;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class PunchCardListing extends BaseComponent {
    @InjectService("printer_A6")
    private ReportPrinter printer_A6;
    @InjectService("printer_A13")
    private ReportPrinter printer_A13;

    @Component
    private MyGrid grid;

    @Inject
    private Session session;
    @Inject
    private Messages messages;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private AlertManager alertManager;

    @Property
    private PunchCard row;

    @Property
    private StandardGridDataSource<PunchCard> source;

    /**
     * Query-by-example holder; getCriteria matches its properties with a Hibernate Example, with
     * string values matched anywhere in the column.
     */
    @Persist
    @Property
    private PunchCardExample example;
    @Persist
    @Property
    private StaffStatus2 staffStatus;
    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private String staffNo;
    @Persist
    @Property
    private Long departmentId;
    /**
     * Holds a Criteria property path such as "staff.staffNo" or "time", not a grid column name,
     * because it goes straight into Order.asc or Order.desc.
     */
    @Persist
    @Property
    private String sortColumnName;
    @Persist
    @Property
    private ColumnSort columnSort;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    /**
     * Clears every filter but leaves the sort untouched. On the next render, beginRender sets the
     * dates back to the last seven days.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        beginDate = null;
        endDate = null;
        staffNo = null;
        departmentId = null;
        example = null;
        staffStatus = null;
    }

    @BeginRender
    public void beginRender() {
        // Users without punch-card read permission are sent to Home before any query runs.
        if (!canReadPunchCard()) {
            throw new RedirectException(Home.class);
        }
        if (example == null) {
            example = new PunchCardExample();
        }
        if (sortColumnName == null) {
            sortColumnName = "time";
            columnSort = ColumnSort.DESCENDING;
        }
        // The default range runs from seven days before today to today; getCriterions then adds
        // one day to the end so that all of today is included.
        Date today = CalendarHelper.today();
        if (beginDate == null) {
            beginDate = CalendarHelper.increaseDays(today, -7);
        }
        if (endDate == null) {
            endDate = today;
        }
        // setSortColumn must run before the Order array is built so that a sort chosen in the grid
        // replaces the stored one. The two orders after it break ties: newest time first, then
        // staff number ascending.
        setSortColumn();
        source = new StandardGridDataSource<PunchCard>(PunchCard.class,
                getCriteria(false), getSortColumnMapping(),
                new Order[]{ColumnSort.ASCENDING.equals(columnSort) ? Order
                        .asc(sortColumnName) : Order.desc(sortColumnName),
                        Order.desc("time"), Order.asc("staff.staffNo")});
    }

    /**
     * Copies the grid's sort constraints into the stored sort fields. If there are several, the
     * last one wins. Grid column names are turned into Criteria paths, so "logTimeText" becomes
     * "time", and names that are not mapped are used as they are. With no constraints, the stored
     * values stay.
     */
    private void setSortColumn() {
        List<SortConstraint> sortConstraints = this.grid.getSortModel().getSortConstraints();
        Map<String, String> map = getSortColumnMapping();
        for (SortConstraint sortConstraint : sortConstraints) {
            this.sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
            if (map.containsKey(sortColumnName)) {
                this.sortColumnName = map.get(sortColumnName);
            }
            this.columnSort = sortConstraint.getColumnSort();
        }
    }

    private Criteria getCriteria(boolean isA13) {
        // The inner-join alias "staff" is needed because the restrictions use "staff.*" paths.
        // Punch cards without a staff record drop out.
        Criteria crit = session.createCriteria(PunchCard.class)
                .add(Example.create(example).enableLike(MatchMode.ANYWHERE))
                .createAlias("staff", "staff", JoinType.INNER_JOIN);
        List<Criterion> criterions = getCriterions(isA13);
        for (Criterion c : criterions) {
            crit.add(c);
        }
        return crit;
    }

    public List<Criterion> getCriterions(boolean isA13) {
        List<Criterion> crits = new ArrayList<Criterion>();
        // The company restriction is always added, so results never cross companies even when
        // every other filter is empty.
        crits.add(Restrictions.eq("staff.companyId", getCurrentShowCompanyId()));
        if (staffNo != null) {
            crits.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }
        if (departmentId != null) {
            crits.add(Restrictions.eq("staff.departmentId", departmentId));
        }

        if (this.beginDate != null) {
            crits.add(Restrictions.ge("time", beginDate));
        }
        if (this.endDate != null) {
            // The end bound is exclusive. If endDate is day D, the normal listing keeps times
            // before D+1, which is all of day D, while the A13 export keeps times before D+2,
            // which adds the whole next day.
            Date end = CalendarHelper.increaseDays(endDate, isA13 ? 2 : 1);
            crits.add(Restrictions.lt("time", end));
        }
        if (this.staffStatus != null) {
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crits.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
            } else {
                crits.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }
        // A non-empty department list limits rows to those departments. Staff in the supervisor
        // list have their own records removed.
        if (!getDepIds().isEmpty()) {
            crits.add(Restrictions.in("staff.departmentId", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            crits.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }
        return crits;
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Runs only when there are rows and the grid has no sort. Calling updateSort on the same
        // column a second time flips its direction, so the grid header shows "time" in descending
        // order, matching beginRender's default.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("time");
            grid.getSortModel().updateSort("time");
        }
    }

    /**
     * Keys are the grid's property names and values are paths through the "staff" alias.
     * setSortColumn and the grid data source both use this map.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("staffNo", "staff.staffNo");
        map.put("staffChiName", "staff.chiName");
        map.put("staffEngName", "staff.engName");
        map.put("logTimeText", "time");
        return map;
    }

    public BeanModel<PunchCard> getModel() {
        BeanModel<PunchCard> model = beanModelSource.createDisplayModel(PunchCard.class, getMessages());
        return model;
    }

    private List<PunchCard> listPunchCard(boolean isA13) {
        // Uses the same ordering as the grid. Fetching XLS_MAX_COUNT + 1 rows is enough to tell
        // when the limit is exceeded without loading everything.
        Order order = ColumnSort.ASCENDING.equals(columnSort) ? Order.asc(sortColumnName) : Order.desc(sortColumnName);
        return getCriteria(isA13)
                .addOrder(order)
                .addOrder(Order.desc("time"))
                .addOrder(Order.asc("staff.staffNo"))
                .setMaxResults(ApplicationConstants.XLS_MAX_COUNT + 1)
                .list();
    }

    public Object onActionFromReportA6() {
        ReportCondition condition = new ReportCondition();
        List<PunchCard> punchCards = listPunchCard(false);
        // The limit is checked with a separate count query, not with the capped list. When it is
        // exceeded, an error alert is shown and the page renders again with no file.
        if (sizePunchCard() > ApplicationConstants.XLS_MAX_COUNT) {
            alertManager.error(messages.get("xls-max-count"));
            return this;
        }
        condition.put("punchCards", punchCards);
        return printer_A6.print(condition, ReportOutputFormat.EXCEL);
    }

    public Object onActionFromReportA13() {
        ReportCondition condition = new ReportCondition();
        List<PunchCard> punchCards = listPunchCard(true);
        List<Attendance> attendances = listAttendance();
        // Only the attendance count is checked against the limit here; the punch-card list is
        // capped by listPunchCard.
        if (attendances.size() > ApplicationConstants.XLS_MAX_COUNT) {
            alertManager.error(messages.get("xls-max-count"));
            return this;
        }
        condition.put("punchCards", punchCards);
        condition.put("attendances", attendances);
        condition.put("company", getCurrentShowCompany());
        condition.put("beginDate", beginDate);
        condition.put("endDate", endDate);
        // No output format is passed here, unlike the A6 export.
        return printer_A13.print(condition);
    }

    /**
     * Uses the same filters as getCriterions, but through the "staff.company.id" and
     * "staff.department.id" paths and the "date" property. It has no example match, and its end
     * bound is always endDate plus one day, even for A13.
     */
    private List<Attendance> listAttendance() {
        Criteria crit = session.createCriteria(Attendance.class)
                .createAlias("staff", "staff", JoinType.INNER_JOIN);
        crit.add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()));
        if (staffNo != null) {
            crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }
        if (departmentId != null) {
            crit.add(Restrictions.eq("staff.department.id", departmentId));
        }
        if (staffStatus != null) {
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crit.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
            } else {
                crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }
        if (beginDate != null) {
            crit.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            Date end = CalendarHelper.increaseDays(endDate, 1);
            crit.add(Restrictions.lt("date", end));
        }
        if (!getDepIds().isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }
        return crit.list();
    }

    private Integer sizePunchCard() {
        // The rowCount projection returns a single Number, read from index 0.
        List<Number> numbers = getCriteria(false)
                .setProjection(Projections.rowCount())
                .list();
        return numbers.get(0).intValue();
    }

    public List<String> onProvideCompletionsFromStaffNo(String partial) {
        // Suggestions are limited to the same company, departments and supervisor exclusions as
        // the listing.
        return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    public boolean isShow() {
        if (source.getAvailableRows() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowA13() {
        // A null report flag counts as off.
        return Boolean.TRUE.equals(getCurrentShowCompany().getOpenA13Report());
    }

    public String getAddText() {
        // Support-level users get the wifiMacAddress column as well as operation.
        return isSupportLevel() ? "wifiMacAddress,operation" : "operation";
    }
}
