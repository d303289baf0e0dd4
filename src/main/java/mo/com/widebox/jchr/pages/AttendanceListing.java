/*
 * Lists attendance records for the company being shown in a paged grid, filtered by persisted
 * search fields and a Hibernate Example bean, and lets the user confirm selected rows, export
 * matches to Excel, or unlock them all. On render, beginRender fills in defaults, copies the
 * grid's sort into the persisted sort fields and builds the grid data source from getCriteria. On
 * a form submit, onPrepareForSubmit rebuilds that source instead. Per-row getters read the current
 * row to build cell text. getHourLeaveTitle stores hourLeaveDesc, which getTypeText then reads for
 * the same row, so the template must call them in that order.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.entities.examples.AttendanceExample;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.grid.StandardGridDataSource;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.LeaveService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.SortConstraint;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

/**
 * The permission checks used here (canReadAttendance, canConfirmed, isSupportLevel) and the
 * department and supervisor scopes come from AdminPage.
 */
public class AttendanceListing extends AdminPage {
  @Component
  private MyGrid grid;
  @Component
  private Form gridForm;

  @Inject
  private Messages messages;
  @Inject
  private Session session;
  @Inject
  private AutoCompleteService autoCompleteService;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private LeaveService leaveService;
  @Inject
  private BeanModelSource beanModelSource;
  @Inject
  private AlertManager alertManager;
  @Inject
  private JavaScriptSupport javaScriptSupport;

  @Property
  private Attendance row;
  @Property
  private StandardGridDataSource<Attendance> source;

  /**
   * Each non-null property of this bean becomes a case-insensitive "contains" match in
   * getCriteria.
   */
  @Persist
  @Property
  private AttendanceExample example;
  @Persist
  @Property
  private String staffNo;
  @Persist
  @Property
  private Date beginDate;
  @Persist
  @Property
  private Date endDate;
  @Persist
  @Property
  private Long departmentId;
  @Persist
  @Property
  private StaffStatus2 staffStatus;
  /**
   * Stays false until the first render, so the ACTIVE_AND_PROBATION staff-status default is
   * applied only once per session, unless Clear resets it.
   */
  @Persist
  @Property
  private boolean isNotFirst;
  /**
   * One-shot flag set by initForDealWith. beginRender consumes it to add a confirmed = NO filter
   * and then clears it.
   */
  @Persist
  @Property
  private boolean setNoConfirmed;
  /**
   * Holds a Hibernate property path such as staff.staffNo, not the grid column name, because it is
   * passed straight to Order.
   */
  @Persist
  @Property
  private String sortColumnName;
  @Persist
  @Property
  private ColumnSort columnSort;

  @Property
  private boolean selectPage;
  /**
   * Persisted so that ticked rows survive paging between requests. It is emptied after a
   * successful confirm.
   */
  @Persist
  @Property
  private List<Long> selectedIds;

  @Property
  private String hourLeaveDesc;

  /**
   * Depends on row being the grid's current row and on beginRender having created selectedIds.
   */
  public boolean isSelected() {
    return selectedIds.contains(row.getId());
  }

  /**
   * Called once per row on submit. Adding checks membership first, so ids never repeat. Because
   * getId() is a Long, remove takes the remove(Object) overload, not the index form.
   */
  public void setSelected(boolean selected) {
    if (selected && !selectedIds.contains(row.getId())) {
      selectedIds.add(row.getId());
    } else if (!selected && !selectedIds.isEmpty() && selectedIds.contains(row.getId())) {
      selectedIds.remove(row.getId());
    }
  }

  public int getRowCount() {
    return source.getAvailableRows();
  }

  /**
   * beginRender does not run on a form submit, so the grid needs a source here to bind its rows.
   * It uses the persisted sort from the last render.
   */
  public void onPrepareForSubmit() {
    source = new StandardGridDataSource<Attendance>(Attendance.class, getCriteria(), getSortColumnMapping(), new Order[]{
        ColumnSort.ASCENDING.equals(columnSort) ? Order.asc(sortColumnName) : Order.desc(sortColumnName),
        Order.desc("date"),
        Order.asc("staff.staffNo")});
  }

  /**
   * Goes back to page 1 so that a narrower result is not shown on a page number past its end.
   */
  public void onSelectedFromSearch() {
    grid.setCurrentPage(1);
  }

  public void onSelectedFromClear() {
    grid.setCurrentPage(1);
    staffNo = null;
    beginDate = null;
    endDate = null;
    departmentId = null;
    staffStatus = null;
    isNotFirst = false;
    // A fresh Example bean drops any filters typed into the example fields.
    example = new AttendanceExample();
  }

  /**
   * Runs only when the user may confirm. All selected ids are confirmed in one committed
   * transaction, and the action is logged with those ids.
   */
  @CommitAfter
  public void onSuccessFromGridForm() {
    if (canConfirmed() && !selectedIds.isEmpty()) {
      attendanceService.confirmedAllAttendance(selectedIds, getCurrentUserDisplayName());
      alertManager.info(getMessages().get("confirmed-success"));
      logPage("Confirmed Attendance", selectedIds.toArray(new Long[]{}));
      selectedIds = new ArrayList<Long>();
    }
  }

  /**
   * Builds the extra grid columns, for example "select,roster,operation" for a user who may
   * confirm, or "roster,operation" for one who may not.
   */
  public String getAdd() {
    return new StringBuilder()
        .append(canConfirmed() ? "select," : "")
        .append("roster,operation")
        .toString();
  }

  /**
   * The select checkbox column leads only when confirming is allowed, matching getAdd.
   */
  public String getReorder() {
    return new StringBuilder()
        .append(canConfirmed() ? "select," : "")
        .append("staffNo,staffEngName,date,roster,workStartTime,workEndTime,workStartTime2,workEndTime2,type,status,method,confirmed")
        .toString();

  }

  @Override
  public void beginRender() {
    super.beginRender();

    if (!canReadAttendance()) {
      throw new RedirectException(Home.class);
    }
    // Persisted fields start out null in a new session, so the defaults are filled in here.
    if (example == null) {
      example = new AttendanceExample();
    }
    // The default sort of date descending agrees with what setupGrid asks the grid to show.
    if (sortColumnName == null) {
      sortColumnName = "date";
      columnSort = ColumnSort.DESCENDING;
    }
    if (!isNotFirst) {
      staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
    }
    if (setNoConfirmed) {
      example.setConfirmed(YesOrNo.NO);
      setNoConfirmed = false;
    }
    isNotFirst = true;
    if (selectedIds == null) {
      selectedIds = new ArrayList<Long>();
    }
    // The default range is the last seven days up to today, e.g. 3rd to 10th when today is the
    // 10th.
    if (beginDate == null) {
      beginDate = CalendarHelper.increaseDays(CalendarHelper.today(), -7);
    }
    if (endDate == null) {
      endDate = CalendarHelper.today();
    }
    // Must run before the source is built so that a header click on this request decides the
    // order.
    setSortColumn();
    source = new StandardGridDataSource<Attendance>(Attendance.class, getCriteria(), getSortColumnMapping(), new Order[]{
        ColumnSort.ASCENDING.equals(columnSort) ? Order.asc(sortColumnName) : Order.desc(sortColumnName),
        Order.desc("date"),
        Order.asc("staff.staffNo")});
  }

  @Override
  public void afterRender() {
    javaScriptSupport.require("select");
    javaScriptSupport.require("tooltip");
  }

  /**
   * Called by another page before redirecting here. It clears the staff-status filter and sets
   * isNotFirst, so beginRender will not reapply the default.
   */
  public void initForDealWith(Date begin, Date end) {
    beginDate = begin;
    endDate = end;
    staffStatus = null;
    isNotFirst = true;
    setNoConfirmed = true;
  }
  
  /**
   * Each constraint overwrites the fields, so only the last one counts. With no constraints, the
   * persisted values stay. Grid names are mapped to alias paths, e.g. staffEngName becomes
   * staff.engName.
   */
  private void setSortColumn() {
    List<SortConstraint> sortConstraints = grid.getSortModel().getSortConstraints();
    Map<String, String> map = getSortColumnMapping();
    for (SortConstraint sortConstraint : sortConstraints) {
      sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
      if (map.containsKey(sortColumnName)) {
        sortColumnName = map.get(sortColumnName);
      }
      columnSort = sortConstraint.getColumnSort();
    }
  }

  @BeforeRenderTemplate
  public void setupGrid() {
    // Tapestry's updateSort toggles: the first call sorts date ascending and the second switches
    // it to descending.
    if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
      grid.getSortModel().updateSort("date");
      grid.getSortModel().updateSort("date");
    }
  }

  private Map<String, String> getSortColumnMapping() {
    Map<String, String> map = new HashMap<String, String>();
    map.put("staffNo", "staff.staffNo");
    map.put("staffNoInt", "staff.staffNoInt");
    map.put("staffEngName", "staff.engName");
    return map;
  }

  /**
   * A new Criteria is built on each call because callers change it by adding orders, a projection
   * or a row limit. The inner-join alias "staff" is what lets the staff.* restrictions resolve.
   */
  private Criteria getCriteria() {
    Example e = Example.create(example).enableLike(MatchMode.ANYWHERE)
        .ignoreCase();
    Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff", JoinType.INNER_JOIN).add(e);
    Criterion[] criterions = getCriterions();
    for (Criterion c : criterions) {
      crit.add(c);
    }
    return crit;
  }

  private Criterion[] getCriterions() {
    List<Criterion> crits = new ArrayList<Criterion>();
    // Always limits rows to the company being shown.
    crits.add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()));
    if (!StringHelper.isBlank(staffNo)) {
      crits.add(Restrictions.eq("staff.staffNo", staffNo));
    }
    if (departmentId != null) {
      crits.add(Restrictions.eq("staff.department.id", departmentId));
    }
    if (beginDate != null) {
      crits.add(Restrictions.ge("date", beginDate));
    }
    if (endDate != null) {
      // Adding one day and using less-than includes the whole end day: an endDate of the 10th
      // gives date < the 11th.
      Date end = CalendarHelper.increaseDays(endDate, 1);
      crits.add(Restrictions.lt("date", end));
    }
    if (staffStatus != null) {
      // The combined value is not a staff status itself, so it becomes ACTIVE OR PROBATION.
      if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
        crits.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
            Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
      } else {
        crits.add(Restrictions.eq("staff.staffStatus", staffStatus));
      }
    }
    // These restrict rows to departments the user may see and hide rows of the listed supervisor
    // staff. They are skipped when the lists are empty.
    if (!getDepIds().isEmpty()) {
      crits.add(Restrictions.in("staff.department.id", getDepIds()));
    }
    if (!getSupervisorIds().isEmpty()) {
      crits.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
    }
    return crits.toArray(new Criterion[]{});
  }

  public String getDateCss() {
    return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
  }

  public String getStatusCss() {
    AttendanceStatus s = row.getStatus();
    return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal";
  }

  /**
   * Runs one query per row and uses only the first hour leave found. As a side effect, it sets
   * hourLeaveDesc for getTypeText.
   */
  public String getHourLeaveTitle() {
    hourLeaveDesc = "";
    Date date = row.getDate();
    List<HourLeave> hourLeaves = leaveService.listHourLeave(Arrays.asList(row.getStaffId()), date, date);
    if (!hourLeaves.isEmpty()) {
      HourLeave hourLeave = hourLeaves.get(0);
      hourLeaveDesc = hourLeave.getTimeRangeDesc();
    }
    return hourLeaveDesc;
  }

  public String getTypeText() {
    AttendanceType type = row.getType();
    String typeSub = "";
    Long staffId = row.getStaffId();
    Date date = row.getDate();
    // Only LEAVE rows look up an approved leave whose date range covers this day, and the first
    // one's English type name is used.
    if (AttendanceType.LEAVE.equals(type)) {
      List<Leave> leaves = leaveService.listLeave(
          Arrays.asList(
              Restrictions.eq("staff.id", staffId),
              Restrictions.le("beginDate", date),
              Restrictions.ge("endDate", date),
              Restrictions.eq("status", DataStatus.APPROVED)));
      if (!leaves.isEmpty()) {
        typeSub = leaves.listIterator().next().getType().getEngName();
      }
    }
    // For example, a LEAVE row with a leave type named X and an hour leave gives the translated
    // type text followed by "(X) - HL".
    return row.getType() == null ? "" : getMessages().get("AttendanceType." + row.getType()) + (StringHelper.isBlank(typeSub) ? "" : "(" + typeSub + ")") +
        (StringHelper.isNotBlank(hourLeaveDesc) ? " - HL" : "");
  }

  public String getStatusText() {
    return row.getStatus() == null ? "" : getMessages().get("AttendanceStatus." + row.getStatus());
  }

  public String getMethodText() {
    return row.getMethod() == null ? "" : getMessages().get("AttendanceMethod." + row.getMethod());
  }

  /**
   * The ignore label takes the place of the late minutes. Otherwise the minutes are appended
   * inside a "late" span, and they appear only when they are non-null.
   */
  public String getWorkStartTime() {
    return row.getWorkStartTimeShortText() +
        (Boolean.TRUE.equals(row.getStartIgnore()) ? getMessages().get("ignore-label") : (row.getBeLateMinute() != null ? " <span class=\"late\">(" + row.getBeLateMinute() + ")</span>" : ""));
  }

  public String getWorkStartTime2() {
    return row.getWorkStartTime2ShortText() + (Boolean.TRUE.equals(row.getStartIgnore2()) ? getMessages().get("ignore-label") : (row.getBeLateMinute2() != null ? " <span class=\"late\">(" + row.getBeLateMinute2() + ")</span>" : ""));
  }

  public String getWorkEndTime() {
    return row.getWorkEndTimeShortText() + (Boolean.TRUE.equals(row.getEndIgnore()) ? getMessages().get("ignore-label") : (row.getLeaveEarlyMinute() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute() + ")</span>" : ""));
  }

  public String getWorkEndTime2() {
    return row.getWorkEndTime2ShortText() + (Boolean.TRUE.equals(row.getEndIgnore2()) ? getMessages().get("ignore-label") : (row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute2() + ")</span>" : ""));
  }

  @InjectService("printer_A7")
  private ReportPrinter printer_A7;

  /**
   * The list is fetched with at most one row over the limit before counting. When the count
   * exceeds XLS_MAX_COUNT, the page re-renders with an error and no report is made.
   */
  public Object onActionFromReportA7() {
    List<Attendance> attendances = listAttendance();
    if (this.sizeAttendance() > ApplicationConstants.XLS_MAX_COUNT) {
      alertManager.error(messages.get("xls-max-count"));
      attendances = null;
      return this;
    }
    ReportCondition condition = new ReportCondition();
    condition.put("attendances", attendances);
    condition.put("companyName", getCurrentCompanyName());
    condition.put("beginDate", beginDate);
    condition.put("endDate", endDate);
    return printer_A7.print(condition, ReportOutputFormat.EXCEL);
  }

  /**
   * For support-level users only, this resets both confirmation flags on every row matching the
   * current filters, not just the selected or visible ones.
   */
  @CommitAfter
  public void onActionFromUnlock() {
    if (isSupportLevel()) {
      List<Attendance> attendances = getCriteria().list();
      for (Attendance attendance : attendances) {
        attendance.setConfirmed(YesOrNo.NO);
        attendance.setConfirmedOT(YesOrNo.NO);
        attendanceService.saveOrUpdateAttendance(attendance);
      }
    }
  }

  /**
   * Uses a rowCount projection on a fresh criteria, so its result is not capped by the export
   * limit.
   */
  private Integer sizeAttendance() {
    List<Number> numbers = getCriteria().setProjection(
        Projections.rowCount()).list();
    return numbers.get(0).intValue();
  }

  /**
   * Uses the same ordering as the grid, so the export matches what is on screen.
   */
  private List<Attendance> listAttendance() {
    Order order = ColumnSort.ASCENDING.equals(columnSort) ? Order
        .asc(sortColumnName) : Order.desc(sortColumnName);

    return getCriteria().addOrder(order).addOrder(Order.desc("date")).addOrder(Order.asc("staff.staffNo")).setMaxResults(
        ApplicationConstants.XLS_MAX_COUNT + 1).list();
  }

  public boolean canShow() {
    if (getRowCount() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Completions are limited to the same company, department and supervisor scope as the listing.
   */
  public List<String> onProvideCompletionsFromStaffNo(String partial) {
    return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
  }

  /**
   * The four time columns are made unsortable, so setSortColumn never gets one of them as a sort
   * property.
   */
  public BeanModel<Attendance> getModel() {
    BeanModel<Attendance> model = beanModelSource.createDisplayModel(Attendance.class, getMessages());
    model.get("workStartTime").sortable(false);
    model.get("workEndTime").sortable(false);
    model.get("workStartTime2").sortable(false);
    model.get("workEndTime2").sortable(false);
    return model;
  }

  /**
   * A checkbox is shown only for unconfirmed rows.
   */
  public boolean canShowSelected() {
    return YesOrNo.NO.equals(row.getConfirmed());
  }

  public String getRosterTypeText() {
    RosterType rosterType = row.getRosterType();
    return rosterType != null ? rosterType.getTypeInfo2() : "";
  }

  public String getDayOfWeekText() {
    return row.getDayOfWeekText(isChineseLocale());
  }
}
