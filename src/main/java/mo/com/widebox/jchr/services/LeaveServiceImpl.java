/*
 * Manages day leaves, hour leaves and leave files through Hibernate, and checks leave revisions
 * when listing, counting or deleting leaves. Lookups by id are scoped by company, with optional
 * department and supervisor lists. Day counts come from the staff roster: rostered days off are
 * not counted, and half days come off for a PM start or an AM end. Reports merge leaves with their
 * revisions, so a revised leave is counted through its revision and not the original. Deleting an
 * approved leave reruns the attendance and annual-policy calculations, and the yearly summary
 * combines annual-policy figures with annual leave prorated from position records.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import mo.com.widebox.jchr.dtos.LeaveSummaryData;
import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.HourLeaveRevision;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveFile;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.examples.LeaveExample;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.BigDecimalConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.TimeHelper;
import mo.com.widebox.jchr.services.web.SessionAttributeSupport;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.sql.JoinType;

public class LeaveServiceImpl implements LeaveService {
  @Inject
  private Dao dao;
  @Inject
  private Session session;
  @Inject
  private RosterService rosterService;
  @Inject
  private AnnualPolicyService annualPolicyService;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private StaffService staffService;
  @Inject
  private AppService appService;
  /**
   * Supplies the company currently shown, which saveOrUpdateLeave uses for the cutoff date.
   */
  @Inject
  private SessionAttributeSupport sessionAttributeSupport;
  @Inject
  private Messages messages;

  @Override
  public void saveOrUpdateLeave(Leave leave) {
    // A null id marks a new leave. Only new leaves get an apply date and SUBMITTED status; edits
    // keep theirs.
    boolean isAdd = leave.getId() == null;
    if (isAdd) {
      leave.setApplyDate(new Date());
      leave.setStatus(DataStatus.SUBMITTED);
    }
    // Must run after the apply date is set, because handleCalculateYearAndMonth reads it when the
    // calculate year or month is missing.
    handleCalculateYearAndMonth(leave, sessionAttributeSupport.getCurrentShowCompanyId());
    dao.saveOrUpdate(leave);
  }

  @Override
  public void handleCalculateYearAndMonth(Leave leave, Long companyId) {
    Integer calculateYear = leave.getCalculateYear();
    Integer calculateMonth = leave.getCalculateMonth();
    if (calculateYear == null || calculateMonth == null) {
      Date applyDate = leave.getApplyDate();
      Integer year = CalendarHelper.getYear(applyDate);
      // The helper's month is raised by one, giving the 1-to-12 range that the month > 12 check
      // below expects.
      Integer month = CalendarHelper.getMonth(applyDate) + 1;
      Date nextCutoffDate = getNextCutoffDate(companyId, year, month);
      if (applyDate.after(nextCutoffDate)) {
        month += 1;
      }
      if (month > 12) {
        year += 1;
        month = 1;
      }
      leave.setCalculateYear(year);
      leave.setCalculateMonth(month);
    }
  }

  /**
   * Looks up the company's cutoff day and asks the app service for the date that starts the period
   * after the given month. The month + 1 passed here can be 13 for December.
   */
  private Date getNextCutoffDate(Long companyId, Integer year, Integer month) {
    Company company = dao.findById(Company.class, companyId);
    Integer cutoffDate = company.getCutoffDate();
    return appService.firstDayOfMonthByCutoffDate(year, month + 1, cutoffDate);
  }

  @Override
  public void saveOrUpdateHourLeave(HourLeave hourLeave, String beginDate, String endDate,
                                    String beginDate2, String endDate2) {
    boolean isAdd = hourLeave.getId() == null;

    String dateStr = StringHelper.format(hourLeave.getDate());

    // All four times are cleared first, so a range left out on an edit does not keep its old
    // values.
    hourLeave.setBeginDate(null);
    hourLeave.setEndDate(null);
    hourLeave.setBeginDate2(null);
    hourLeave.setEndDate2(null);

    // Equal begin and end strings mean the range is unused and stays null. For example, two blank
    // strings leave the first range empty.
    if (!beginDate.equals(endDate)) {
      hourLeave.setBeginDate(parseDateAndTime(beginDate, dateStr));
      hourLeave.setEndDate(parseDateAndTime(endDate, dateStr));
    }

    if (!beginDate2.equals(endDate2)) {
      hourLeave.setBeginDate2(parseDateAndTime(beginDate2, dateStr));
      hourLeave.setEndDate2(parseDateAndTime(endDate2, dateStr));
    }

    // Read only after the times are set. MathHelper.sum combines the two part totals into the
    // stored minute count.
    Integer minute = MathHelper.sum(hourLeave.getFirstPartMins(), hourLeave.getSecondPartMins());
    hourLeave.setMinute(minute);

    if (isAdd) {
      hourLeave.setApplyDate(new Date());
      hourLeave.setStatus(DataStatus.SUBMITTED);
    }
    dao.saveOrUpdate(hourLeave);

  }

  private Date parseDateAndTime(String beginDate, String dateStr) {
    // A blank time gives null; otherwise the date and time are joined with a space and parsed
    // together.
    return StringHelper.isNotBlank(beginDate) ? StringHelper.parseDateAndTime(dateStr + " " + beginDate) : null;
  }

  @Override
  public Leave findLeave(Long staffId, Date date) {
    return dao.findOne(Leave.class, Arrays.asList(
        Restrictions.eq("staff.id", staffId),
        Restrictions.le("beginDate", date), Restrictions.ge("endDate", date),
        Restrictions.eq("status", DataStatus.APPROVED)));
  }

  @Override
  public Leave findLeave(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
    return appService.findOneByStaff(Leave.class, id, null, companyId, depIds, supervisorIds);
  }

  @Override
  public HourLeave findHourLeave(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
    return appService.findOneByStaff(HourLeave.class, id, null, companyId, depIds, supervisorIds);
  }

  @Override
  public List<HourLeave> listHourLeave(List<Long> staffIds, Date beginDate, Date endDate) {
    return dao.list(HourLeave.class, Arrays.asList(
        Restrictions.in("staff.id", staffIds), Restrictions.ge("date", beginDate),
        Restrictions.le("date", endDate), Restrictions.eq("status", DataStatus.APPROVED)));
  }

  @Override
  public boolean deleteLeave(Leave leave) {
    List<LeaveRevision> revisions = leave.getRevisions();
    if (!revisions.isEmpty()) {
      return false;
    }
    // These values are copied before the delete, because the recalculation below still needs them.
    DataStatus status = leave.getStatus();
    Long staffId = leave.getStaffId();
    Date beginDate = leave.getBeginDate();
    Date endDate = leave.getEndDate();
    List<LeaveFile> leaveFiles = listLeaveFileByLeaveId(leave.getId());
    for (LeaveFile leaveFile : leaveFiles) {
      dao.delete(leaveFile);
    }

    dao.delete(leave);
    // Only an approved leave affects attendance and annual-policy figures, so only that case
    // triggers recalculation, for the year of the begin date.
    if (DataStatus.APPROVED.equals(status)) {
      attendanceService.calculateAttendance(staffId, beginDate, endDate);
      annualPolicyService.calculateAnnualPolicy(staffId, CalendarHelper.getYear(beginDate));
    }
    return true;
  }

  @Override
  public List<Leave> listLeave(List<? extends Criterion> criterions) {
    return dao.list(Leave.class, criterions);
  }

  @Override
  public void saveOrUpdateLeaveFile(LeaveFile sickFile) {
    dao.saveOrUpdate(sickFile);
  }

  @Override
  public LeaveFile findLeaveFile(Long id, Long companyId, List<Long> depIds,
                                 List<Long> supervisorIds) {
    Criteria crit = session.createCriteria(LeaveFile.class)
        .createAlias("leave", "leave", JoinType.LEFT_OUTER_JOIN)
        .createAlias("leave.staff", "staff", JoinType.LEFT_OUTER_JOIN)
        .add(Restrictions.idEq(id))
        .add(Restrictions.eq("staff.company.id", companyId));
    if (depIds != null && !depIds.isEmpty()) {
      crit.add(Restrictions.in("staff.department.id", depIds));
    }
    if (supervisorIds != null && !supervisorIds.isEmpty()) {
      crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
    }

    List<LeaveFile> list = (List<LeaveFile>) crit.list();
    return list.isEmpty() ? new LeaveFile() : list.listIterator().next();
  }

  @Override
  public void deleteLeaveFile(Long id, Long companyId, List<Long> depIds,
                              List<Long> supervisorIds) {
    LeaveFile leaveFile = findLeaveFile(id, companyId, depIds, supervisorIds);
    // The scoped lookup must find the file before it is deleted by id, so a file outside the
    // caller's scope is left alone.
    if (leaveFile.getId() != null) {
      dao.delete(LeaveFile.class, id);
    }
  }

  @Override
  public List<LeaveFile> listLeaveFileByLeaveId(Long leaveId) {
    return dao.list(LeaveFile.class, Arrays.asList(Restrictions.eq("leave.id", leaveId)));
  }

  @Override
  public String isRepeatedLeave(Long leaveId, Long leaveRevisionId, Date beginDate, Date endDate, Long staffId) {
    Criteria crit = session.createCriteria(Leave.class);
    crit
        .createAlias("staff", "staff")
        .createAlias("revisions", "revision", JoinType.LEFT_OUTER_JOIN)
        .add(Restrictions.eq("staff.id", staffId))
        .add(Restrictions.isNull("revision.id"))
        .add(Restrictions.le("beginDate", endDate))
        .add(Restrictions.ge("endDate", beginDate))
        .add(Restrictions.ne("status", DataStatus.REJECTED))
        .add(Restrictions.ne("status", DataStatus.CANCELLATION));
    // When editing, the leave itself is excluded so it does not clash with its own dates.
    if (leaveId != null) {
      crit.add(Restrictions.ne("id", leaveId));
    }
    List<Leave> leaves = crit.list();
    Iterator<Leave> iterator = leaves.iterator();
    if (iterator.hasNext()) {
      Leave next = iterator.next();
      return getDateStr(next.getBeginDateText(), next.getEndDateText());
    }
    // Only reached when no plain leave overlaps; revisions are then checked the same way.
    return isRepeatedLeaveRevision(leaveRevisionId, beginDate, endDate, staffId);
  }

  private String getDateStr(String beginDateText, String endDateText) {

    return !beginDateText.equals(endDateText) ? beginDateText + " - " + endDateText
        : beginDateText;
  }

  private String isRepeatedLeaveRevision(Long leaveRevisionId, Date beginDate, Date endDate,
                                         Long staffId) {
    List<Criterion> crits = new ArrayList<>();
    crits.add(Restrictions.eq("staff.id", staffId));
    crits.add(Restrictions.le("date", endDate));
    crits.add(Restrictions.ge("endDate", beginDate));
    if (leaveRevisionId != null) {
      crits.add(Restrictions.ne("id", leaveRevisionId));
    }
    List<LeaveRevision> revisions = dao.list(LeaveRevision.class, crits);
    Iterator<LeaveRevision> iterator = revisions.iterator();

    if (iterator.hasNext()) {
      LeaveRevision next = iterator.next();
      return getDateStr(next.getDateText(), next.getEndDateText());
    }
    return "";
  }

  @Override
  public void setStatus(Long leaveId, DataStatus status, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
    Leave leave = findLeave(leaveId, companyId, depIds, supervisorIds);
    if (leave.getId() != null) {
      leave.setStatus(status);
      dao.saveOrUpdate(leave);
    }
  }

  @Override
  public List<Leave> listLeave(LeaveExample example, List<? extends Criterion> criterions) {
    return dao.list(Leave.class, example, criterions, new ArrayList<>());
  }

  @Override
  public BigDecimal countDaysOfLeave(Leave leave, Long staffId, Long companyId) {

    return countDays(staffId, companyId, leave.getBeginDate(), leave.getEndDate(), leave.getBeginAmOrPM(), leave.getEndAmOrPM());

  }

  @Override
  public BigDecimal countDaysOfLeaveRevision(LeaveRevision leaveRevision, Long staffId, Long companyId) {
    return countDays(staffId, companyId, leaveRevision.getDate(), leaveRevision.getEndDate(), leaveRevision.getBeginAmOrPM(), leaveRevision.getEndAmOrPM());
  }

  @Override
  public BigDecimal countDays(Long staffId, Long companyId, Date beginDate, Date endDate, AmOrPm beginAmOrPm, AmOrPm endAmOrPm) {
    if (beginDate == null || endDate == null) {
      return null;
    }
    if (beginDate.after(endDate)) {
      return null;
    }
    if (beginDate.equals(endDate) && AmOrPm.PM.equals(beginAmOrPm) && AmOrPm.AM.equals(endAmOrPm)) {
      return null;
    }
    return countUsedNumOfLeaveByRoster(beginDate, endDate, staffId, beginAmOrPm, endAmOrPm);
  }

  private BigDecimal countUsedNumOfLeaveByRoster(Date beginDate, Date endDate, Long staffId, AmOrPm beginAmOrPm, AmOrPm endAmOrPm) {

    Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
    BigDecimal usedDays = new BigDecimal(dates.length);
    Integer dayOfDays = countDayOf(beginDate, endDate, staffId);
    usedDays = MathHelper.subtract(usedDays, new BigDecimal(dayOfDays));

    Roster rosterOfBegin = findOneRoster(beginDate, staffId);
    // For a single day, matching AM/AM or PM/PM halves the day, while AM to PM keeps the full day.
    // For example, 1 − 0.5 = 0.5. A day off is already subtracted above, so no further half is
    // taken.
    if (beginDate.equals(endDate)) {
      BigDecimal beginNum = (rosterOfBegin.getId() != null && RosterType.DAY_OFF_ID.equals(rosterOfBegin.getTypeId()))
          || beginAmOrPm != endAmOrPm ? BigDecimal.ZERO : BigDecimalConstants.HALF;
      return MathHelper.subtract(usedDays, beginNum);
    }
    // A roster with a null id counts as no roster on that date, so the half-day rule still
    // applies.
    BigDecimal beginNum = (rosterOfBegin.getId() != null && RosterType.DAY_OFF_ID.equals(rosterOfBegin.getTypeId()))
        || !AmOrPm.PM.equals(beginAmOrPm)
        ? BigDecimal.ZERO : BigDecimalConstants.HALF;

    Roster rosterOfEnd = findOneRoster(endDate, staffId);
    BigDecimal endNum = (rosterOfEnd.getId() != null && RosterType.DAY_OFF_ID.equals(rosterOfEnd.getTypeId()))
        || !AmOrPm.AM.equals(endAmOrPm) ? BigDecimal.ZERO : BigDecimalConstants.HALF;

    return MathHelper.subtract(usedDays, MathHelper.sum(beginNum, endNum));
  }

  private Roster findOneRoster(Date date, Long staffId) {
    return dao.findOne(Roster.class, Arrays.asList(Restrictions.eq("date", date), Restrictions.eq("staff.id", staffId)));
  }

  private Integer countDayOf(Date beginDate, Date endDate, Long staffId) {
    // Counts the staff member's days-off roster entries within the inclusive range.
    return dao.count(Roster.class, Arrays.asList(
        Restrictions.ge("date", beginDate),
        Restrictions.le("date", endDate),
        Restrictions.eq("staff.id", staffId),
        Restrictions.eq("type.id", RosterType.DAY_OFF_ID)
    ));
  }

  @Override
  public boolean leaveTypeIsUsed(Long companyId, Long leaveTypeId) {
    Criteria criteria = session.createCriteria(Leave.class);
    if (companyId != null) {
      criteria.createAlias("staff", "staff");
      criteria.createAlias("staff.company", "company");
      criteria.add(Restrictions.eq("company.id", companyId));
    }
    criteria.add(Restrictions.eq("type.id", leaveTypeId));
    if (!criteria.list().isEmpty()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean leaveTypeIsAvailable(Long companyId, Long typeId, StaffCategory category) {
    List<Criterion> criterions = new ArrayList<>();
    criterions.add(Restrictions.eq("company.id", companyId));
    criterions.add(Restrictions.eq("leaveType.id", typeId));
    if (StaffCategory.FULL_TIME.equals(category)) {
      criterions.add(Restrictions.eq("fullTime", true));
    }
    if (StaffCategory.PART_TIME.equals(category)) {
      criterions.add(Restrictions.eq("partTime", true));
    }
    int count = dao.count(CompanyLeaveType.class, criterions);
    if (count > 0) {
      return true;
    }
    return false;
  }

  @Override
  public BigDecimal totalHourOfHourLeaveByLeYear(Long staffId, Integer year) {
    Date lastDayOfYear = CalendarHelper.lastDayOfYear(year);
    List<HourLeaveRevision> revisions = dao.list(HourLeaveRevision.class, Arrays.asList(
        Restrictions.eq("staff.id", staffId),
        Restrictions.le("date", lastDayOfYear)
    ));
    List<Long> hourLeaveIds = new ArrayList<>();
    // The placeholder id keeps the IN list non-empty even when there are no revisions.
    hourLeaveIds.add(ApplicationConstants.NEGATIVE_ONE);
    Integer total = 0;
    for (HourLeaveRevision hourLeaveRevision : revisions) {
      hourLeaveIds.add(hourLeaveRevision.getHourLeaveId());
      total = MathHelper.sum(total, hourLeaveRevision.getMinute());
    }
    Number sum = dao.sum(HourLeave.class, Arrays.asList(
        Restrictions.not(Restrictions.in("id", hourLeaveIds)),
        Restrictions.eq("staff.id", staffId),
        Restrictions.eq("status", DataStatus.APPROVED),
        Restrictions.le("date", lastDayOfYear)
    ), "minute");
    // The DAO sum can be null when no row matches, which counts as zero.
    Integer total2 = sum == null ? 0 : sum.intValue();
    total = MathHelper.sum(total, total2);
    return TimeHelper.formatHour(total);
  }

  @Override
  public void setHourLeaveStatus(HourLeave hourLeave, DataStatus status) {
    // An unsaved hour leave has no row to update, so it is ignored.
    if (hourLeave.getId() == null) {
      return;
    }
    hourLeave.setStatus(status);
    dao.saveOrUpdate(hourLeave);
  }

  @Override
  public void deleteHourLeave(Long id, Long companyId) {
    HourLeave hourLeave = dao.findById(HourLeave.class, id);
    // Deletes only when the hour leave's staff belongs to the given company.
    if (companyId.equals(hourLeave.getStaff().getCompanyId())) {
      dao.delete(HourLeave.class, id);
    }

  }

  @Override
  public BigDecimal calculateEarnedAL(Long staffId, Integer selectYear,
                                      BigDecimal initAlDays, BigDecimal alAdjustment, Date today) {
    BigDecimal earnedAL = MathHelper.sum(BigDecimal.ZERO, alAdjustment);

    Date lastDayOfYear = CalendarHelper.lastDayOfYear(selectYear);
    List<PositionRecord> positionRecords = staffService.listPositionRecord(staffId, lastDayOfYear);
    ListIterator<PositionRecord> listIterator = positionRecords.listIterator();
    Staff staff = dao.findById(Staff.class, staffId);
    boolean isHireYear = selectYear.equals(CalendarHelper.getYear(staff.getHireDate()));
    Date firstDay = isHireYear ? staff.getHireDate() : CalendarHelper.firstDayOfYear(selectYear);
    Date end = selectYear.intValue() < CalendarHelper.yearOfToday().intValue() ? lastDayOfYear : today;
    // The divisor is the year's maximum day count from the app service.
    BigDecimal total = new BigDecimal(appService.getActualMaximum(selectYear));
    boolean next = true;
    // Each record's span is clipped to start no earlier than firstDay. Its end is clipped to the
    // previous record's clipped end, because end is carried across iterations. The loop stops
    // after a record whose clipped begin is not after firstDay.
    while (listIterator.hasNext() && next) {
      PositionRecord posRecord = listIterator.next();
      Date begin = getBegin(firstDay, posRecord.getEffectiveDate());
      end = getEnd(posRecord.getEndDate(), end);
      int days = CalendarHelper.getDatesBetween(begin, end).length;
      // For example, 12 days a year over 73 days with a 365-day total adds 12 × 73 / 365 = 2.4000.
      earnedAL = appService.sum(earnedAL, percentage(posRecord.getAnnualLeave(), days, total));
      next = firstDay.before(begin);
    }
    earnedAL = earnedAL.setScale(2, BigDecimal.ROUND_HALF_EVEN);
    // Rounds to two places half-even, then returns the smaller of the policy total and the earned
    // amount.
    return initAlDays.compareTo(earnedAL) < 0 ? initAlDays : earnedAL;
  }

  private Date getEnd(Date lastDay, Date end) {
    // Uses the record's end date when it exists and is earlier than the current end.
    return lastDay != null && lastDay.before(end) ? lastDay : end;
  }

  private Date getBegin(Date firstDay, Date effectiveDate) {
    // A record effective before firstDay is counted from firstDay.
    return firstDay.before(effectiveDate) ? effectiveDate : firstDay;
  }

  private BigDecimal percentage(BigDecimal bigDecimal, int days, BigDecimal total) {
    // Computes days × entitlement / total to four places. For example, 11 × 181 / 365 = 1991 / 365
    // = 5.4548.
    return MathHelper.multiply(days, bigDecimal).divide(total, 4, BigDecimal.ROUND_HALF_EVEN);
  }

  @Override
  public String findPrompt(Date date, Long staffId, Long companyId) {
    if (date == null) {
      return messages.get("no-data");
    }
    Roster roster = rosterService.findRoster(date, staffId, companyId);
    if (roster.getId() == null) {
      return messages.get("no-data");
    }
    RosterType rosterType = roster.getType();
    if (RosterType.DAY_OFF_ID.equals(rosterType.getId())) {
      return "Day Off";
    } else {
      return rosterType.getTypeInfo();
    }
  }

  @Override
  public boolean hasLeaveRevision(Long leaveId) {
    if (dao.count(LeaveRevision.class, Arrays.asList(Restrictions.eq("leave.id", leaveId))) > 0) {
      return true;
    }
    return false;
  }

  @Override
  public List<Leave> listLeaveAndLeaveRevision(List<Long> staffIds, Date beginDate, Date endDate, boolean isOnlyAL) {
    List<LeaveRevision> revisions = listLeaveRevision(staffIds, beginDate, endDate, isOnlyAL);
    List<Long> leaveIds = listLeaveIdsByLeaveRevision(staffIds, beginDate, endDate, isOnlyAL);
    List<Leave> leaves = listLeave(staffIds, beginDate, endDate, leaveIds, isOnlyAL);
    for (LeaveRevision revision : revisions) {
      Leave leave = new Leave();
      leave.setStaffId(revision.getStaffId());
      leave.setBeginDate(revision.getDate());
      leave.setEndDate(revision.getEndDate());
      leave.setDays(revision.getDays());
      leave.setBeginAmOrPM(revision.getBeginAmOrPM());
      leave.setEndAmOrPM(revision.getEndAmOrPM());
      leave.setType(revision.getType());
      leaves.add(leave);
    }
    return leaves;
  }

  private List<Leave> listLeave(List<Long> staffIds, Date beginDate, Date endDate, List<Long> leaveIds, boolean isOnlyAL) {
    List<Criterion> crits = new ArrayList<Criterion>();
    // Leaves whose revisions fall in the range are left out, so they are not counted twice with
    // their revision copies.
    crits.add(Restrictions.not(Restrictions.in("id", leaveIds)));
    crits.add(Restrictions.in("staff.id", staffIds));
    crits.add(Restrictions.ge("endDate", beginDate));
    crits.add(Restrictions.le("beginDate", endDate));
    crits.add(Restrictions.eq("status", DataStatus.APPROVED));
    if (isOnlyAL) {
      crits.add(Restrictions.eq("type.id", LeaveType.AL_ID));
    }
    return dao.list(Leave.class, crits);
  }

  private List<Long> listLeaveIdsByLeaveRevision(List<Long> staffIds, Date beginDate, Date endDate, boolean isOnlyAL) {
    Criteria crit = session.createCriteria(LeaveRevision.class)
        .createAlias("leave", "leave", JoinType.LEFT_OUTER_JOIN)
        .add(Restrictions.in("staff.id", staffIds))
        .add(Restrictions.ge("endDate", beginDate))
        .add(Restrictions.le("date", endDate));
    if (isOnlyAL) {
      crit.add(Restrictions.eq("type.id", LeaveType.AL_ID));
    }
    // Grouping by leave id yields each revised leave once. The placeholder added next keeps the
    // later NOT IN list non-empty.
    List<Long> lists = crit.setProjection(Projections.groupProperty("leave.id")).list();
    lists.add(ApplicationConstants.NEGATIVE_ONE);
    return lists;
  }

  private List<LeaveRevision> listLeaveRevision(List<Long> staffIds, Date beginDate, Date endDate, boolean isOnlyAL) {
    Criteria crit = session.createCriteria(LeaveRevision.class)
        .createAlias("leave", "leave", JoinType.LEFT_OUTER_JOIN)
        .add(Restrictions.in("staff.id", staffIds))
        .add(Restrictions.ge("endDate", beginDate))
        .add(Restrictions.le("date", endDate));
    if (isOnlyAL) {
      crit.add(Restrictions.eq("type.id", LeaveType.AL_ID));
    }
    return crit.list();
  }


  @Override
  public boolean hasHourLeaveRevision(Long leaveId) {
    if (dao.count(HourLeaveRevision.class, Arrays.asList(Restrictions.eq("hourLeave.id", leaveId)))
        > 0) {
      return true;
    }
    return false;
  }

  @Override
  public List<LeaveSummaryData> listLeaveSummaryData(Long companyId, Long staffId, Integer year, Boolean isChineseLocale,
                                                     Date validDate, boolean languageZH, Date calculateDate) {


    AnnualPolicy annualPolicy = annualPolicyService.findAnnualPolicy(staffId, year);

    if (annualPolicy.getId() == null) {
      return new ArrayList<>();
    }

    List<LeaveSummaryData> rows = new ArrayList<>();
    List<LeaveType> leaveTypes = appService.listLeaveTypeByCompanyId(companyId, staffId);

    for (LeaveType leaveType : leaveTypes) {
      LeaveSummaryData data = new LeaveSummaryData();
      data.setLeaveTypeId(leaveType.getId());
      // The "daily" suffix is added only when languageZH is set, and it follows whichever name
      // isChineseLocale picked.
      String daily = languageZH ? messages.get("daily") : "";
      data.setLeaveTypeName((isChineseLocale ? leaveType.getChiName() : leaveType.getEngName()) + daily);
      data.setLeaveTypeCode(leaveType.getCode());

      data.setEntitled(getEntitled(data, annualPolicy));
      BigDecimal taken = getTaken(data, annualPolicy);

      Long leaveTypeId = data.getLeaveTypeId();

      // For annual leave, transferred days used are taken out of taken and reported separately.
      // Earned is prorated by calculateEarnedAL. For example, earned 10 and taken 6, of which 2
      // are transfer taken, shows taken 4 and balance 6.
      if (LeaveType.AL_ID.equals(leaveTypeId)) {
        BigDecimal tfLeave = annualPolicy.getTfLeave();

        BigDecimal alTransferTaken = getALTransferTaken(tfLeave, staffId, year, validDate, annualPolicy.getManually());


        data.setTransferTaken(alTransferTaken);

        data.setTransfer(tfLeave);
        data.setEarned(calculateEarnedAL(staffId, year, annualPolicy.getAlDaysTotal(), annualPolicy.getAlAdjustment(), calculateDate));

        data.setTaken(MathHelper.subtract(taken, alTransferTaken));
        data.setShowAdjustment(true);
      } else {
        data.setTaken(taken);
      }

      // Compensatory-style CL rows take earned from the policy's CL days, and their transfer is
      // the initial CL days plus the CL transfer.
      if (LeaveType.CL_ID.equals(leaveTypeId)) {
        data.setEarned(annualPolicy.getClDays());
        data.setTransfer(MathHelper.sum(annualPolicy.getInitClDays(), annualPolicy.getTfcl()));
      }


      // Balance rules: AL is earned − taken, CL is transfer + earned − taken, and NP is always
      // zero. Other types in the policy's type list use entitled + earned − taken. Types outside
      // that list get no balance set.
      if (LeaveType.AL_ID.equals(leaveTypeId)) {
        data.setBalance(MathHelper.subtract(data.getEarned(), data.getTaken()));
      } else {
        if (LeaveType.CL_ID.equals(leaveTypeId)) {
          data.setBalance(MathHelper.subtract(MathHelper.sum(data.getTransfer(), data.getEarned()), data.getTaken()));
        } else {
          if (LeaveType.NP_ID.equals(leaveTypeId)) {
            data.setBalance(BigDecimal.ZERO);
          } else {
            if (AnnualPolicy.LEAVE_TYPE_ARRAY_ID.contains(leaveTypeId)) {
              data.setBalance(MathHelper.subtract(MathHelper.sum(data.getEntitled(), data.getEarned()), data.getTaken()));
            }
          }
        }
      }
      rows.add(data);
    }
    return rows;
  }

  private BigDecimal getEntitled(LeaveSummaryData data, AnnualPolicy annualPolicy) {
    // Maps each known type to its initial or total days in the policy. Any other type, or a policy
    // without an id, gives zero.
    if (annualPolicy.getId() != null) {
      Long leaveTypeId = data.getLeaveTypeId();
      if (LeaveType.AL_ID.equals(leaveTypeId)) {
        return annualPolicy.getAlDaysTotal();
      }
      if (LeaveType.CL_ID.equals(leaveTypeId)) {
        return annualPolicy.getInitClDays();
      }
      if (LeaveType.CO_ID.equals(leaveTypeId)) {
        return annualPolicy.getInitCoDays();
      }
      if (LeaveType.MA_ID.equals(leaveTypeId)) {
        return annualPolicy.getInitMaDays();
      }
      if (LeaveType.ML_ID.equals(leaveTypeId)) {
        return annualPolicy.getInitMlDays();
      }
      if (LeaveType.NP_ID.equals(leaveTypeId)) {
        return BigDecimal.ZERO;
      }
      if (LeaveType.SL_ID.equals(leaveTypeId)) {
        return annualPolicy.getInitSlDays();
      }
      if (LeaveType.PL_ID.equals(leaveTypeId)) {
        return annualPolicy.getInitPlDays();
      }
    }
    return BigDecimal.ZERO;
  }

  private BigDecimal getTaken(LeaveSummaryData data, AnnualPolicy annualPolicy) {
    // Known types read their used days from the policy, and AL and SL add their taken fields.
    // Other types sum the days of approved leaves that begin on or after 1 January and end before
    // the next 1 January. A leave crossing either year boundary is therefore left out of that sum.
    if (annualPolicy != null) {
      Long leaveTypeId = data.getLeaveTypeId();
      if (LeaveType.AL_ID.equals(leaveTypeId)) {
        return MathHelper.sum(annualPolicy.getAlTaken(), annualPolicy.getAlDaysUsed());
      }
      if (LeaveType.CL_ID.equals(leaveTypeId)) {
        return annualPolicy.getClDaysUsed();
      }
      if (LeaveType.CO_ID.equals(leaveTypeId)) {
        return annualPolicy.getCoDaysUsed();
      }
      if (LeaveType.MA_ID.equals(leaveTypeId)) {
        return annualPolicy.getMaDaysUsed();
      }
      if (LeaveType.ML_ID.equals(leaveTypeId)) {
        return annualPolicy.getMlDaysUsed();
      }
      if (LeaveType.NP_ID.equals(leaveTypeId)) {
        return annualPolicy.getNpDaysUsed();
      }
      if (LeaveType.SL_ID.equals(leaveTypeId)) {
        return MathHelper.sum(annualPolicy.getSlTaken(), annualPolicy.getSlDaysUsed());
      }
      if (LeaveType.PL_ID.equals(leaveTypeId)) {
        return annualPolicy.getPlDaysUsed();
      }
      Integer year = annualPolicy.getYear();
      Date begin = CalendarHelper.firstDayOfYear(year);
      Date end = CalendarHelper.firstDayOfYear(year + 1);
      BigDecimal sum = (BigDecimal) dao.sum(Leave.class, Arrays.asList(Restrictions.eq("staff.id", annualPolicy.getStaffId()),
          Restrictions.eq("status", DataStatus.APPROVED),
          Restrictions.eq("type.id", leaveTypeId),
          Restrictions.ge("beginDate", begin), Restrictions.lt("endDate", end)), "days");
      return sum == null ? BigDecimal.ZERO : sum;
    }
    return BigDecimal.ZERO;
  }

  @Override
  public BigDecimal getALTransferTaken(BigDecimal tfLeave, Long staffId, Integer year, Date validDate, BigDecimal manually) {
    if (tfLeave == null) {
      return BigDecimal.ZERO;
    }
    BigDecimal sum = BigDecimal.ZERO;

    BigDecimal subtract = MathHelper.subtract(tfLeave, manually);

    if (validDate != null && subtract.compareTo(BigDecimal.ZERO) > 0) {
      Date firstDayOfYear = CalendarHelper.firstDayOfYear(year);
      List<Leave> leaves = listLeaveAndLeaveRevision(Arrays.asList(staffId), firstDayOfYear, validDate, true);
      for (Leave leave : leaves) {
        BigDecimal days = leave.getDays();
        sum = MathHelper.sum(sum, days);
      }
    }
    return sum.compareTo(subtract) > 0 ? subtract : sum;
  }

  @Override
  public Date findValidDateForLeaveSummary(Long companyId, Integer year) {
    Date validDate = null;
    Rule rule = appService.findLastRule(companyId);
    if (rule.getId() != null) {
      Integer day = rule.getDay();
      Integer month = rule.getMonth();
      validDate = CalendarHelper.createDate(year, day != 0 ? (month - 1) : month, day);
    }
    return validDate;
  }

  public static void main(String[] args) {
    // Computes the same prorated figure as percentage for a fixed span with an entitlement of 11,
    // dividing by the day count of 2018 from Calendar, and prints it.
    Date begin = CalendarHelper.createDate(2018, Calendar.JANUARY, 1);
    Date end = CalendarHelper.createDate(2018, Calendar.JULY, 0);

    Date[] dates = CalendarHelper.getDatesBetween(begin, end);
    Calendar d = Calendar.getInstance();
    d.set(Calendar.YEAR, 2018);
    BigDecimal total = new BigDecimal(d.getActualMaximum(Calendar.DAY_OF_YEAR));
    BigDecimal divide = MathHelper.multiply(dates.length, new BigDecimal(11)).divide(total, 4, BigDecimal.ROUND_HALF_EVEN);
    System.out.println(divide);
  }

  @Override
  public void unlockLeave(List<Leave> leaves) {
    for (Leave leave : leaves) {
      leave.setStatus(DataStatus.SUBMITTED);
      dao.saveOrUpdate(leave);
    }
  }
}
