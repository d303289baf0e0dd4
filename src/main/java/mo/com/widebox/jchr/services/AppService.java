/*
 * Declares the application-wide service contract for configuration and organisation data: app and
 * Weixin settings, positions, departments, leave types, roster types, rules, divisions, gradings,
 * leave policies, move reasons, logs, client files, geolocations, Wi-Fi points and banks, plus
 * some date, number and role helpers. Many finders take an id together with a companyId, and many
 * list methods take a Criterion list that the caller builds. Several methods take depIds and
 * supervisorIds lists, which have the same shape as the nested result of
 * findDepIdsAndSupervisorIds.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.AppConfig;
import mo.com.widebox.jchr.entities.Bank;
import mo.com.widebox.jchr.entities.ClientFile;
import mo.com.widebox.jchr.entities.ClientLog;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.GeoLocation;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.LeavePolicy;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.Log;
import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.WeixinConfig;
import mo.com.widebox.jchr.entities.WifiPoint;
import mo.com.widebox.jchr.entities.WifiPointLog;
import mo.com.widebox.jchr.entities.examples.GeoLocationExample;

import org.hibernate.criterion.Criterion;

public interface AppService {
  /**
   * A generic check that works on any entity class given its id, a property name and a value; an
   * overload below adds a companyId parameter.
   */
  public <T> boolean isPropertyValueRepeated(Class<T> entityClass, Long id, String propertyName, Object value);

  List<Log> listLatestLog(int i);

  /**
   * Filters by a Log object passed as the example, unlike the Criterion-based list methods in this
   * interface.
   */
  List<Log> listLog(Log example);

  void saveOrUpdateAppConfig(AppConfig appConfig);

  void saveOrUpdate(NonTaxableType nonTaxableType);

  /**
   * Takes no arguments, so the single AppConfig returned is not chosen by id or company;
   * findWeixinConfig below has the same shape.
   */
  AppConfig findAppConfig();

  NonTaxableType findNonTaxableType(Long id);

  WeixinConfig findWeixinConfig();

  <T> boolean isPropertyValueRepeated(Class<T> entityClass, Long id, String propertyName, Object value, Long companyId);

  Position findPosition(Long id, Long companyId);

  void deletePosition(Long id);

  /**
   * The bounded wildcard lets callers pass a list typed with any Criterion subtype, such as
   * List<SimpleExpression>, without copying it.
   */
  List<Position> listPosition(List<? extends Criterion> criterions);

  Department findDepartment(Long id, Long companyId);

  Department firstDepartment(Long companyId);

  void deleteDepartment(Long id);

  List<Department> listDepartment(List<? extends Criterion> criterions);

  LeaveType findLeaveType(Long id);

  void deleteLeaveType(Long id);

  List<LeaveType> listAllLeaveType();

  List<NonTaxableType> listAllNonTaxableType();

  List<CompanyLeaveType> listCompanyLeaveType(List<? extends Criterion> criterions);

  List<Long> listCompanyLeaveTypeIdArrays(Long companyId);

  List<LeaveType> listLeaveTypeByCompanyId(Long companyId);

  /**
   * This overload adds requestLeaveTypeId to the company-based lookup of the method above.
   */
  List<LeaveType> listLeaveTypeByCompanyId(Long companyId, Long requestLeaveTypeId);

  List<Long> getLeaveTypeIds(Long companyId);

  /**
   * The CompanyLeaveType is addressed by the pair (companyId, leaveTypeId) rather than by an
   * entity or its own id; deleteCompanyLeaveType below uses the same pair.
   */
  void saveOrUpdateCompanyLeaveType(Long companyId, Long leaveTypeId);

  void deleteCompanyLeaveType(Long companyId, Long leaveTypeId);

  void saveOrUpdateRosterType(RosterType rosterType);

  RosterType findRosterType(Long typeId, Long companyId);

  void deleteRosterType(Long id);

  List<RosterType> listRosterTypeByCompanyId(Long companyId);

  List<RosterType> listRosterType(List<? extends Criterion> criterions);

  /**
   * Takes the whole RosterType rather than a property name and value, unlike
   * isPropertyValueRepeated.
   */
  boolean isTypeRepeated(RosterType rosterType);

  Rule findRule(Long id, Long companyId);

  Rule findRuleByCompanyIdAndDate(Long id, Date startDate);

  void deleteRule(Long id);

  List<Rule> listRule(List<? extends Criterion> criterions);

  Rule findLastRule(Long companyId);

  List<LeavePolicy> listLeavePolicyByCompanyId(Long companyId);

  Division findDivision(Long id, Long companyId);

  void deleteDivision(Long id);

  List<Division> listDivision(List<? extends Criterion> criterions);

  List<Grading> listGrading(List<? extends Criterion> criterions);

  Grading findGrading(Long id, Long companyId);

  void deleteGrading(Long id);

  void deleteLeavePolicy(Long leavePolicyId);

  LeavePolicy findLeavePolicy(Long leavePolicyId, Long companyId);

  List<MoveReason> listAllMoveReason();

  MoveReason findMoveReason(Long id);

  void deleteMoveReason(Long id);

  /**
   * Paired with lastDayOfMonthByCutoffDate: both take the same year, month and cutoffDate as boxed
   * Integers, so callers can pass null.
   */
  Date firstDayOfMonthByCutoffDate(Integer year, Integer month, Integer cutoffDate);

  Date lastDayOfMonthByCutoffDate(Integer year, Integer month, Integer cutoffDate);

  boolean hasRevision(Long companyId, Date date);

  /**
   * Varargs: callers may pass any number of values; with no arguments, numbers is an empty array,
   * not null.
   */
  BigDecimal sum(BigDecimal... numbers);

  /**
   * The nested List<List<Long>> result has the same element type as the depIds and supervisorIds
   * lists that findOneByStaff and several AttendanceService methods take.
   */
  List<List<Long>> findDepIdsAndSupervisorIds(Long companyId);

  <T> T findOneByStaff(Class<T> theClass, Long companyId, Long entityId, Long userId, List<Long> depIds,
                       List<Long> supervisorIds);

  boolean isManager(Long userId);

  Role getNewRole(Role role);

  List<ClientLog> listClientLog(List<? extends Criterion> criterions);

  List<ClientFile> listClientFile(List<? extends Criterion> criterions);

  ClientFile findClientFile(Long clientFileId);

  /**
   * The date and the time arrive as separate Date values; isSameDay is a primitive boolean, so it
   * can never be null.
   */
  Date concatDate(Date date, Date time, boolean isSameDay);

  /**
   * Takes only a month and no year.
   */
  Integer getActualMaximum(Integer month);

  Long getDefaultFirstLeaveTypeId(Long companyId);

  boolean handleGradingSeq(Integer gradingSeq, Integer gradingRemain);

  /**
   * Receives the logged-in User along with the Role, so the result can depend on who is acting.
   */
  Role handleAdminRole(User loginUser, Role role);

  boolean isLockRevision(Long companyId, Date date);

  Log findLog(Long logId, Long companyId);

  /**
   * This is the only list method in this interface that takes both an example object and a
   * Criterion list.
   */
  List<GeoLocation> listGeoLocation(GeoLocationExample geoLocationExample, List<? extends Criterion> criterions);

  List<WifiPoint> listWifiPoint(List<? extends Criterion> criterions);

  List<WifiPointLog> listWifiPointLog(List<? extends Criterion> criterions);

  /**
   * Takes no filter and no company id.
   */
  List<Bank> listBank();
}
