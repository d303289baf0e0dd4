/*
 * Declares the operations on staff leave: day-based Leave records with attached LeaveFile
 * documents, hour-based HourLeave records, revisions of both, and annual-leave figures such as
 * earned AL, AL transfer taken and per-year summaries. Most single-record lookups and deletions
 * take a company id together with department and supervisor id lists besides the record id. Day
 * counts come in three forms: for a Leave, for a LeaveRevision, and for raw staff, type, date
 * range and half-day markers.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.dtos.LeaveSummaryData;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveFile;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.examples.LeaveExample;

import org.hibernate.criterion.Criterion;

public interface LeaveService {
    void saveOrUpdateLeave(Leave leave);
    //计算Leave的年度及月份字段
    void handleCalculateYearAndMonth(Leave leave, Long companyId);
    /**
     * Hour leaves take their start and end minutes and detail times as separate strings alongside
     * the entity, unlike saveOrUpdateLeave, which takes only the entity.
     */
    void saveOrUpdateHourLeave(HourLeave hourLeave, String startMin, String endMin, String detailSt, String detailEt);
    Leave findLeave(Long staffId, Date date);
    Leave findLeave(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);
    HourLeave findHourLeave(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);
    List<HourLeave> listHourLeave(List<Long> staffIds, Date start, Date end);
    /**
     * 获取一个员工一年的时请假小时数
     * @param leYear 请假年度
     */
    BigDecimal totalHourOfHourLeaveByLeYear(Long staffId, Integer leYear);
    boolean deleteLeave(Leave leave);
    List<Leave> listLeave(List<? extends Criterion> criterions);
    List<Leave> listLeave(LeaveExample example, List<? extends Criterion> criterions);

    void saveOrUpdateLeaveFile(LeaveFile leaveFile);
    LeaveFile findLeaveFile(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);
    void deleteLeaveFile(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);
    List<LeaveFile> listLeaveFileByLeaveId(Long leaveId);

    String isRepeatedLeave(Long leaveId, Long staffId, Date startDate, Date endDate, Long typeId);

    void setStatus(Long id, DataStatus status, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    /**
     * The Leave and LeaveRevision forms take the same company and manager ids, so a caller needs
     * both ids before counting either one.
     */
    BigDecimal countDaysOfLeave(Leave leave, Long companyId, Long managerId);
    BigDecimal countDaysOfLeaveRevision(LeaveRevision revision, Long companyId, Long managerId);

    /**
     * Works from raw values with no entity; the two AmOrPm arguments belong to the first and last
     * day of the range.
     */
    BigDecimal countDays(Long staffId, Long typeId, Date startDate, Date endDate, AmOrPm startAmOrPm, AmOrPm endAmOrPm);

    boolean leaveTypeIsUsed(Long companyId, Long id);

    boolean leaveTypeIsAvailable(Long id, Long companyId, StaffCategory staffCategory);

    void setHourLeaveStatus(HourLeave hourLeave, DataStatus status);

    void deleteHourLeave(Long id, Long companyId);

    BigDecimal calculateEarnedAL(Long staffId, Integer year, BigDecimal totalAL, BigDecimal aLOfTemporaryPayrollCycles, Date validDate);

    String findPrompt(Date date, Long staffId, Long companyId);

    boolean hasLeaveRevision(Long id);

    List<Leave> listLeaveAndLeaveRevision(List<Long> staffIds, Date startDate, Date endDate, boolean includeRevision);

    boolean hasHourLeaveRevision(Long id);

    /**
     * Shares its staff, year, valid date and leaveDateForRecalculateAL inputs with
     * calculateEarnedAL and getALTransferTaken; findValidDateForLeaveSummary returns a Date for
     * the same staff and year pair.
     */
    List<LeaveSummaryData> listLeaveSummaryData(Long companyId, Long staffId, Integer year, Boolean isTemporaryPayrollCycle, Date validDate, boolean includeRevision, Date leaveDateForRecalculateAL);

    BigDecimal getALTransferTaken(BigDecimal totalAL, Long staffId, Integer year, Date leaveDateForRecalculateAL, BigDecimal hours);

    Date findValidDateForLeaveSummary(Long staffId, Integer year);

    void unlockLeave(List<Leave> revisionOfLeaves);
}
