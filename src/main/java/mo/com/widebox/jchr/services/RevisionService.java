/*
 * Contract for revision records of rosters, overtime, work at holidays, day leaves and hour
 * leaves, all sharing the RevisionBase type. Most finders and deletions take a company id, and
 * many also department and supervisor id lists. hasPayrollRecord and hasRevision give yes or no
 * answers, while listRevision returns RevisionBase items for one staff member within a date range.
 */
package mo.com.widebox.jchr.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.HourLeaveRevision;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.OtRevision;
import mo.com.widebox.jchr.entities.RosterRevision;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.base.RevisionBase;

public interface RevisionService {
    boolean hasPayrollRecord(Long id, Date validFrom);

    boolean hasRevision(RevisionBase revision);

    List<RevisionBase> listRevision(Long staffId, Date startDate, Date endDate);

    RosterRevision findRosterRevision(Long id, Long companyId);

    /**
     * The roster list works on a company and date range, where the overtime, holiday and leave
     * lists work on one staff member.
     */
    List<RosterRevision> listRosterRevision(Long companyId, Date startDate, Date endDate, List<Long> departmentIds, List<Long> supervisorIds);

    void deleteRosterRevision(Long id, Long companyId);

    OtRevision findOtRevision(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    List<OtRevision> listOtRevision(Long staffId, Long companyId);

    void deleteOtRevision(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    /**
     * Three revision kinds have save methods here (work at holiday, leave, hour leave); roster and
     * overtime revisions have none in this interface.
     */
    void saveOrUpdateWorkAtHolidayRevision(WorkAtHolidayRevision workAtHolidayRevision);

    WorkAtHolidayRevision findWorkAtHolidayRevision(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    List<WorkAtHolidayRevision> listWorkAtHolidayRevision(Long staffId, Long companyId);

    void deleteWorkAtHolidayRevision(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    void saveOrUpdateLeaveRevision(LeaveRevision revision);

    LeaveRevision findLeaveRevision(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    List<LeaveRevision> listLeaveRevision(Long staffId, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    /**
     * Leave revisions are deleted by passing the entity, where the other kinds are deleted by id.
     */
    void deleteLeaveRevision(LeaveRevision revision);

    /**
     * As with hour leaves, the start and end minutes and detail times come as separate strings
     * beside the entity.
     */
    void saveOrUpdateHourLeaveRevision(HourLeaveRevision hourLeaveRevision, String startMin, String endMin, String detailSt, String detailEt);

    HourLeaveRevision findHourLeaveRevision(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    List<HourLeaveRevision> listHourLeaveRevision(Long staffId, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    /**
     * Takes only the id, with no company, department or supervisor arguments.
     */
    void deleteHourLeaveRevision(Long id);
}
