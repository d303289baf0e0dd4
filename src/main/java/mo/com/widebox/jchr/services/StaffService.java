/*
 * Declares the staff service: staff records and their related files, working and education
 * experience, identity documents, position records, photos and exemptions. Most by-id lookups and
 * deletes take scoping arguments such as a company id, a supervisor id, department ids and
 * supervisor employee ids alongside the record id. List methods accept Hibernate criteria.
 */
package mo.com.widebox.jchr.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.EducationExperience;
import mo.com.widebox.jchr.entities.Exemption;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffFile;
import mo.com.widebox.jchr.entities.StaffIdDocument;
import mo.com.widebox.jchr.entities.StaffPhoto;
import mo.com.widebox.jchr.entities.WorkingExperience;
import mo.com.widebox.jchr.entities.enums.IdType;
import mo.com.widebox.jchr.entities.examples.StaffExample;

import org.hibernate.criterion.Criterion;

public interface StaffService
{
  /**
   * Staff is saved together with a PositionRecord passed in the same call.
   */
  void saveOrUpdateStaff(Staff staff, PositionRecord firstPositionRecord);

  Staff findStaff(Long id, Long companyId);
  
  /**
   * 不能查询自己或管理以外的员工
   * @param id
   * @param companyId
   * @param depIds
   * @param supervisorIds
   * @return
   */
  Staff findStaff(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds);

  void resetPassword(Long staffId, String newPassword);

  /**
   * Three listing variants exist: by criteria only, by criteria plus company, department and
   * supervisor scoping, and by StaffExample plus criteria.
   */
  List<Staff> listStaffForReport(List<? extends Criterion> criterions);

  List<Staff> listStaffForManager(List<? extends Criterion> criterions, Long companyId, List<Long> depIds,
      List<Long> supervisorIds);
  
  List<Staff> listStaff(StaffExample example, List<? extends Criterion> criterions);

  /**
   * Login is scoped to a company and identifies staff by staff number, not by username.
   */
  Staff login(Long companyId, String staffNo, String password);
  
  Staff findStaffByStaffNo(String staffNo, Long companyId);

  Integer countStaff(List<? extends Criterion> criterions);

  /**
   * 根据证件类型返回编号
   * 
   * @param idType
   * @return
   */
  String getIdTypeNo(IdType idType);


  void saveOrUpdateStaffFile(StaffFile staffFile);

  /**
   * StaffFile and EducationExperience lookups take a staff id as their second argument, while the
   * WorkingExperience lookup and the two-argument staff lookup take a company id.
   */
  StaffFile findStaffFile(Long id, Long staffId);
  
  void deleteStaff(Long id, Long companyId);

  /**
   * Deletes of files, working experience and education experience take a supervisor id besides the
   * company id.
   */
  void deleteStaffFile(Long id, Long companyId, Long supervisorId);

  List<StaffFile> listStaffFile(List<? extends Criterion> criterions);

  void saveOrUpdateWorkingExperience(WorkingExperience workingExperience);

  WorkingExperience findWorkingExperience(Long id, Long companyId);

  void deleteWorkingExperience(Long id, Long companyId, Long supervisorId);

  List<WorkingExperience> listWorkingExperience(List<? extends Criterion> criterions);

  void saveOrUpdateEducationExperience(EducationExperience educationExperience);

  EducationExperience findEducationExperience(Long id, Long staffId);

  void deleteEducationExperience(Long id, Long companyId, Long supervisorId);

  List<EducationExperience> listEducationExperience(List<? extends Criterion> criterions);

  /**
   * Identity documents, position records and exemptions share one five-argument scoping pattern
   * for find and delete.
   */
  StaffIdDocument findStaffIdDocument(Long id, Long companyId, Long supervisorId, List<Long> departmentIds, List<Long> supervisorEmployeeIds);

  void deleteStaffIdDocument(Long id, Long companyId, Long supervisorId, List<Long> departmentIds,
      List<Long> supervisorEmployeeIds);

  void saveOrUpdatePositionRecord(PositionRecord positionRecord);

  PositionRecord findPositionRecord(Long id, Long companyId, Long supervisorId, List<Long> departmentIds,
      List<Long> supervisorEmployeeIds);

  void deletePositionRecord(Long id, Long companyId, Long supervisorId, List<Long> supervisorIds,
      List<Long> supervisorEmployeeIds);

  /**
   * 查看今天与以前的月份
   * 
   * @param staffId
   * @return
   */
  List<PositionRecord> listPositionRecord(Long staffId, Date today);

  List<PositionRecord> listPositionRecord(List<? extends Criterion> criterions);

  PositionRecord findLatestPositionRecordByStaffId(Long staffId);
  
  /**
   * Position records can be fetched as a dated list, by criteria, as the latest for a staff, as
   * the latest for a staff and date, or as the first for a staff and date.
   */
  PositionRecord findLatestPositionRecordByStaffIdAndDate(Long staffId, Date date);
  
  PositionRecord findFirstPositionRecord(Long staffId, Date date);

  /**
   * Photos are stored and read as raw byte arrays keyed by staff id; hasStaffPhoto lets callers
   * test for one first.
   */
  void savePhoto(Long staffId, byte[] binary);

  boolean hasStaffPhoto(Long staffId);

  byte[] findStaffPhotoBinary(Long staffId);
  
  StaffPhoto findStaffPhoto(Long staffId);

  void saveOrUpdateExemption(Exemption exemption);

  Exemption findExemption(Long id, Long companyId, Long supervisorId, List<Long> departmentIds,
      List<Long> supervisorEmployeeIds);

  void deleteExemption(Long id, Long companyId, Long supervisorId, List<Long> departmentIds,
      List<Long> supervisorEmployeeIds);

  List<Exemption> listExemption(List<? extends Criterion> criterions);

  /**
   * 检验补偿假期是否重复，如重复则说明补休时间范围
   * 
   * @param id
   * @param staffId
   * @param beginDate
   * @param endDate
   * @return
   */
  String isDateRepeatedOfExemption(Long id, Long staffId, Date beginDate, Date endDate);

  boolean isCardNoValueRepeated(Long id, String cardNo, Long companyId);

  PositionRecord getCopyPositionRecordData(Long id, Long companyId);
  

}
