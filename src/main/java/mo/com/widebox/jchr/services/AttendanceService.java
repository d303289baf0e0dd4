/*
 * Declares attendance operations: creating and calculating Attendance records by date, company,
 * staff or date range, listing punch cards, saving and confirming overtime, and maintenance jobs
 * for attendance data and punch attachments. Three methods carry Tapestry's @CommitAfter, which
 * commits the Hibernate transaction after the method returns when the service is advised for it.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.RosterType;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface AttendanceService {

  void createAttendance(Date date, Long companyId, Long userId, List<Long> depIds, List<Long> supervisorIds);

  /**
   * The second calculateAttendance overload below takes a company and a date range instead of a
   * cut-off date with depIds and supervisorIds.
   */
  void calculateAttendance(Date cutOffDate, Long companyId, List<Long> depIds, List<Long> supervisorIds);

  void calculateAttendanceByStaff(Date cutOffDate, Long companyId, Long staffId);

  void calculateAttendance(Long companyId, Date date, Date endDate);

  void calculate(Attendance attendance);

  List<PunchCard> listPunchCard(Date date, Long staffId, RosterType rosterType, Long companyId, Company company);

  void autoCalculate(Attendance attendance);

  void saveOrUpdateAttendance(Attendance attendance);

  void saveOrUpdateOT(Attendance attendance);

  Attendance findAttendance(Long attendanceId, Long companyId, List<Long> depIds, List<Long> supervisorIds);

  void deleteAttendance(Long id);

  List<Attendance> listAttendance(List<? extends Criterion> criterions);

  List<Long> listCompanyIdsForNormal();

  @CommitAfter
  void maintainAttendance(boolean forNormalPunchCard);

  @CommitAfter
  void maintainAttendance(boolean forNormalPunchCard, Long companyId);

  void deleteAttendanceByLastDay();

  void maintainAttendanceRosterTypeId();

  void maintainNo();

  /**
   * rosterTypeId is a String here, while the other ids in this interface are Long.
   */
  void confirmedAllAttendance(List<Long> ids, String rosterTypeId);

  void validAllOT(List<Long> ids);

  void confirmedAllOT(List<Long> ids);

  void unlockAttendanceOT(Long id);

  /**
   * Takes a company and two dates; the second is named dateBeforeTwoMonth.
   */
  void recalculateOT(Long companyId, Date date, Date dateBeforeTwoMonth);

  BigDecimal totalHourOfOTByLeYear(Long staffId, Integer year);

  void handleFormulaText(Attendance attendance);

  /**
   * This overload also takes a PositionRecord.
   */
  void handleFormulaText(Attendance attendance, PositionRecord positionRecord);

  @CommitAfter
  void deleteOutdatedPunchAttachment();

  void deleteOutdatedPunchAttachment(Date currentDate, Date oneYearAgoDate);
}
