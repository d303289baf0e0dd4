/*
 * Maintains per-company holidays for each staff type, and records of staff working on holidays, by
 * reading and writing entities through the injected Dao. Holiday saves and deletes are followed by
 * an attendance recalculation for that date and company. Saves through saveOrUpdateWorkAtHoliday
 * and the deletes of holiday-work records are followed by an annual policy recalculation for the
 * staff member and year. The service also checks for duplicate dates, sets confirm and valid flags
 * in bulk, copies one year's holidays into the next, and works out holiday pay from the position
 * record in force on the work date.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class HolidayServiceImpl implements HolidayService {

  @Inject
  private Dao dao;

  @Inject
  private AnnualPolicyService annualPolicyService;
  @Inject
  private AttendanceService attendanceService;

  @Inject
  private AppService appService;

  @Override
  public void saveOrUpdateHoliday(Holiday holiday) {
    dao.saveOrUpdate(holiday);
    // Attendance is recalculated only after the save, so the calculation sees the stored holiday
    // for its date and company.
    attendanceService.calculateAttendance(holiday.getDate(), holiday.getCompanyId(), new ArrayList<Long>(),new ArrayList<Long>());
  }

  @Override
  public Holiday findOne(Long companyId, Date date, StaffType staffType) {
    // With no date, a new unsaved Holiday is returned instead of null, so callers get an object
    // whose id is null.
    if (date == null) {
      return new Holiday();
    }
    // The date goes through CalendarHelper.getExactDate before matching, and the match needs staff
    // type, company and date all to agree.
    Date exactDate = CalendarHelper.getExactDate(date);
    return dao.findOne(Holiday.class, Arrays.asList(Restrictions.eq("staffType", staffType),
                                                    Restrictions.eq("company.id", companyId), Restrictions.eq("date", exactDate)));
  }

  @Override
  public Holiday findHoliday(Long id, Long companyId) {
    // Because the company restriction is included, an id that belongs to another company matches
    // nothing.
    return dao.findOne(Holiday.class, Arrays.asList(Restrictions.eq("company.id", companyId),Restrictions.idEq(id)));
  }

  @Override
  public boolean deleteHoliday(Long id, Long companyId) {
    Holiday holiday = findHoliday(id, companyId);
    // A result without an id counts as not found for this company: false is returned, nothing is
    // deleted and attendance is not recalculated.
    if(holiday.getId() == null) {
      return false;
    }
    // The date is read before the delete so that attendance for that day can still be recalculated
    // afterwards.
    Date date = holiday.getDate();
    dao.delete(Holiday.class, id);
    attendanceService.calculateAttendance(date, companyId, new ArrayList<Long>(),new ArrayList<Long>());
    return true;
  }

  @Override
  public List<Holiday> listHoliday(List<? extends Criterion> criterions) {
    return dao.list(Holiday.class, criterions);
  }

  @Override
  public WorkAtHoliday findWorkAtHoliday(Long id, Long companyId, List<Long> depIds,List<Long> supervisorIds) {
    // The lookup is handed to AppService.findOneByStaff with the company, department and
    // supervisor id lists, and null as the second argument.
    return appService.findOneByStaff(WorkAtHoliday.class,id, null, companyId,depIds,supervisorIds);
  }

  @Override
  public List<WorkAtHoliday> listWorkAtHoliday(List<? extends Criterion> criterions) {
    return dao.list(WorkAtHoliday.class, criterions);
  }

  @Override
  public void deleteWorkAtHoliday(Long id, Long companyId) {
    WorkAtHoliday workAtHoliday =  dao.findById(WorkAtHoliday.class, id);
    // The delete happens only when the record's staff belongs to the given company. Otherwise the
    // method returns without doing anything and without reporting it.
    if (companyId.equals(workAtHoliday.getStaff().getCompanyId())) {
      // Staff id and year are captured before the delete because the annual policy recalculation
      // needs them after the record is gone.
      Long staffId = workAtHoliday.getStaffId();
      Integer year  = CalendarHelper.getYear(workAtHoliday.getDate());
      dao.delete(WorkAtHoliday.class, id);
      annualPolicyService.calculateAnnualPolicy(staffId, year);

    }

  }

  @Override
  public void saveOrUpdateWorkAtHoliday(WorkAtHoliday workAtHoliday) {
    dao.saveOrUpdate(workAtHoliday);
    Integer year  = CalendarHelper.getYear(workAtHoliday.getDate());
    annualPolicyService.calculateAnnualPolicy(workAtHoliday.getStaffId(), year);
  }

  @Override
  public WorkAtHoliday findWorkAtHoliday(Long staffId, Date date) {
    // The date is matched as given, without the getExactDate step that findOne applies to
    // holidays.
    return dao.findOne(WorkAtHoliday.class, Arrays.asList(Restrictions.eq("staff.id", staffId),
                                             Restrictions.eq("date", date)));

  }

  @Override
  public void deleteWorkAtHoliday(WorkAtHoliday workAtHoliday) {
    // Revisions that point to this record are deleted first, so no revision is left referring to
    // the removed record.
    List<WorkAtHolidayRevision>  revisions = dao.list(WorkAtHolidayRevision.class, Arrays.asList(Restrictions.eq("workAtHoliday.id", workAtHoliday.getId())));
    for (WorkAtHolidayRevision revision : revisions) {
      dao.delete(revision);
    }
    Long staffId = workAtHoliday.getStaffId();
    Integer year = CalendarHelper.getYear(workAtHoliday.getDate());
    dao.delete(workAtHoliday);
    annualPolicyService.calculateAnnualPolicy(staffId, year);
  }





  @Override
  public boolean isDateRepeated(Holiday holiday, Long companyId, StaffType staffType){
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.eq("staffType",staffType));
    // The holiday's date is compared as stored on the object, with no getExactDate step.
    crits.add(Restrictions.eq("date",holiday.getDate()));
    crits.add(Restrictions.eq("company.id", companyId));
    // When editing an existing holiday, its own row is excluded, so re-saving it is not reported
    // as a repeat of itself.
    if(holiday.getId()!=null){
      crits.add(Restrictions.ne("id", holiday.getId()));
    }
    if(dao.count(Holiday.class,crits)>0){
      return true;
    }
    return false;
  }
  @Override
  public boolean isDateRepeatedOfWorkAtHoliday(WorkAtHoliday workAtHoliday) {
    List<Criterion> crist = new ArrayList<Criterion>();
    crist.add(Restrictions.eq("staff.id", workAtHoliday.getStaffId()));
    crist.add(Restrictions.eq("date", workAtHoliday.getDate()));
    // Only valid records count as clashes, so an invalid record on the same date does not block a
    // new one.
    crist.add(Restrictions.eq("valid", YesOrNo.YES));
    if(workAtHoliday.getId()!=null){
      crist.add(Restrictions.ne("id", workAtHoliday.getId()));
    }
    if(dao.count(WorkAtHoliday.class,crist)>0){
      return true;
    }
    return false;
  }

  @Override
  public void confirmedAllWorkAtHoliday(List<Long> workAtHolidayIds) {
    List<WorkAtHoliday> workAtHolidays = dao.list(WorkAtHoliday.class,
        Arrays.asList(Restrictions.in("id", workAtHolidayIds)));
    for(WorkAtHoliday workAtHoliday : workAtHolidays){
      // Only the confirmed flag changes, and this goes straight to the Dao, so no annual policy
      // recalculation follows.
      workAtHoliday.setConfirmed(YesOrNo.YES);
      dao.saveOrUpdate(workAtHoliday);
    }

  }

  @Override
  public void validAllWorkAtHoliday(List<Long> workAtHolidayIds) {
    List<WorkAtHoliday> workAtHolidays = dao.list(WorkAtHoliday.class,
                                                   Arrays.asList(Restrictions.in("id", workAtHolidayIds)));
    for(WorkAtHoliday workAtHoliday : workAtHolidays){
      workAtHoliday.setValid(YesOrNo.YES);
      // Saving through saveOrUpdateWorkAtHoliday recalculates the annual policy once for each
      // record, even when several records share a staff member and year.
      saveOrUpdateWorkAtHoliday(workAtHoliday);
    }

  }

  @Override
  public void copyPreviousYearHoliday(Integer year, Long companyId) {
    // For year Y, the previous-year range is from the first day of Y-1 up to, but not including,
    // the first day of Y. The current range runs the same way up to the first day of Y+1.
    Date firstDayOfPreviousYear = CalendarHelper.firstDayOfYear(year-1);
    Date firstDayOfThisYear = CalendarHelper.firstDayOfYear(year);
    Date  firstDayOfNextYear  = CalendarHelper.firstDayOfYear(year+1);
    List<Holiday> previousYearHolidays = listHoliday(Arrays.asList(
        Restrictions.ge("date", firstDayOfPreviousYear),
        Restrictions.lt("date", firstDayOfThisYear),
        Restrictions.eq("company.id", companyId)
    ));
    // Holidays of every staff type already in the target year are fetched here as bare dates,
    // through a projection.
    List<Date> dates = dao.listByProjection(Holiday.class, Arrays.asList(
      Restrictions.ge("date", firstDayOfThisYear),
      Restrictions.lt("date", firstDayOfNextYear),
      Restrictions.eq("company.id", companyId)
    ), Arrays.asList(Order.asc("id")), Projections.property("date"));

    for(Holiday holiday : previousYearHolidays) {
      Date date = holiday.getDate();
      Date newDate = increaseYear(date, 1);
      // A holiday of type A on day D is copied to D plus one year when no target-year holiday
      // exists on that date. It is also copied when the target-year holidays on that date are only
      // of other staff types, because the count for type A is then zero. It is skipped when a type
      // A holiday already exists on that date.
      if(!dates.contains(newDate) || dao.count(Holiday.class, Arrays.<Criterion>asList(
          Restrictions.eq("staffType", holiday.getStaffType()),
          Restrictions.eq("date", newDate),
          Restrictions.eq("company.id", companyId))) == 0) {
        copyHoliday(holiday, newDate);
      }
    }
  }

  private Date increaseYear(Date date, Integer years) {
    // Calendar.getInstance uses the default time zone. Adding a year to 29 February gives 28
    // February, because Calendar clamps the day of month.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.YEAR, years);
    return calendar.getTime();
  }

  private void copyHoliday(Holiday h, Date newDate) {
    // The id is not copied, so saveOrUpdate inserts a new row. No attendance recalculation runs
    // for copied holidays, unlike saveOrUpdateHoliday.
    Holiday copy = new Holiday();
    copy.setDate(newDate);
    copy.setMultiple(h.getMultiple());
    copy.setClDays(h.getClDays());
    copy.setStatutory(h.getStatutory());
    copy.setDescription(h.getDescription());
    copy.setStaffType(h.getStaffType());
    copy.setCompanyId(h.getCompanyId());
    copy.setDayOrAmOrPm(h.getDayOrAmOrPm());
    dao.saveOrUpdate(copy);
  }



  @Override
  public void unlockWorkAtHoliday(Long id) {
    WorkAtHoliday workAtHoliday = dao.findById(WorkAtHoliday.class, id);
    // Confirmation is cleared and saved only when the loaded record has an id.
    if(workAtHoliday.getId()!=null){
      workAtHoliday.setConfirmed(YesOrNo.NO);
      dao.saveOrUpdate(workAtHoliday);
    }
  }
  @Override
  public void handleTotalPay(WorkAtHoliday workAtHoliday) {
    // The position record in force on the work date decides the salary rates used for the pay.
    PositionRecord latestPr = findLatestPositionRecordByStaffIdAndDate(
        workAtHoliday.getStaffId(), workAtHoliday.getDate());
    handleTotalPay(workAtHoliday, latestPr);
  }
  private PositionRecord findLatestPositionRecordByStaffIdAndDate(Long staffId, Date date) {
    // Records that took effect on or before the date are sorted newest first, so the first one is
    // the most recent.
    List<PositionRecord> list = dao.list(PositionRecord.class, Arrays.asList(
        Restrictions.eq("staff.id", staffId), Restrictions.le("effectiveDate", date)),
                                         Order.desc("effectiveDate"));
    if (list.isEmpty()) {
      // With no position record yet in effect, a blank PositionRecord is returned instead of null.
      return new PositionRecord();
    }
    PositionRecord next = list.listIterator().next();
    Date endDate = next.getEndDate();
    // The newest record is used unless its end date is set and falls before the date. For example,
    // a record that ended the day before the work date yields a blank PositionRecord, while a
    // record with no end date is treated as open-ended and returned.
    return endDate != null && (endDate ==null || endDate.before(date)) ? new PositionRecord() : next;
  }
  @Override
  public void handleTotalPay(WorkAtHoliday workAtHoliday, PositionRecord latestPr) {

    BigDecimal dailySalary = latestPr.getDailySalary();

    BigDecimal workHours = workAtHoliday.getWorkHours();

    BigDecimal validHours = workAtHoliday.getValidHours();

    final BigDecimal hourlySalary = latestPr.getHourlySalary();

    final BigDecimal salary;
    // compareTo ignores scale, so 8.0 and 8.00 count as equal. For example, 0 valid hours gives a
    // salary of 0. With 8 work hours and 8 valid hours the full daily salary is used. With 4 valid
    // hours at an hourly salary of 50 the salary is 200.
    if(BigDecimal.ZERO.compareTo(validHours) ==0){
      salary = BigDecimal.ZERO;
    }else if (workHours.compareTo(validHours) ==0){
      salary = dailySalary;
    }else{
      salary = MathHelper.product(validHours, hourlySalary);
    }
    workAtHoliday.setHourlySalary(latestPr.getHourlySalary());
    // The total pay is the rate times the salary, through MathHelper.product, so a rate of 2 on a
    // salary of 200 gives 400.
    workAtHoliday.setTotalPay(MathHelper.product(workAtHoliday.getRate(), salary));
  }
}
