/*
 * Stores, finds, lists and deletes a staff member's revision records of several kinds (overtime,
 * work on holiday, leave, hour leave, roster) through the injected Dao and Hibernate Session.
 * Queries built here restrict rows to one company through a staff join. In the list methods that
 * take them, these queries also narrow to department ids and exclude supervisor ids. Saving or
 * deleting work-on-holiday and leave revisions re-runs the annual policy calculation for that
 * staff member and the year of the revision date. A saved leave revision then gets an amount
 * priced from position-record daily salaries for NP leave, while listRevision flattens three
 * revision kinds into unsaved RosterRevision rows for display.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import mo.com.widebox.jchr.entities.HourLeaveRevision;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.OtRevision;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.RosterRevision;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.web.SessionAttributeSupport;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class RevisionServiceImpl implements RevisionService
{
    @Inject
    private Dao dao;
    @Inject
    private Session session;
    @Inject
    private AppService appService;
    @Inject
    private LeaveService leaveService;
    @Inject
    private CompanyService companyService;
    @Inject
    private AnnualPolicyService annualPolicyService;
    /**
     * Supplies the company id currently shown in the web session, which handleRevisionAmount
     * passes on to leave day counting instead of a company read from the leave.
     */
    @Inject
    private SessionAttributeSupport sessionAttributeSupport;

    @Override
    public boolean hasPayrollRecord(Long staffId, Date date)
    {
        Integer year = CalendarHelper.getYear(date);
        // The month from CalendarHelper.getMonth is raised by one before matching
        // MonthlySalary.month, so a getMonth result of 0 is compared with month 1.
        Integer month = CalendarHelper.getMonth(date) + 1;
        // Any payroll row for that staff member, year and month counts, whatever its payroll type.
        int count = dao.count(MonthlySalary.class, Arrays.asList(Restrictions.eq("staff.id", staffId),
                Restrictions.eq("year", year), Restrictions.eq("month", month)));
        if (count > 0)
            return true;
        return false;
    }

    @Override
    public boolean hasRevision(RevisionBase revision)
    {
        // Looks across RevisionBase for another revision of the same staff member on the same
        // date.
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("staff.id", revision.getStaffId()));
        crits.add(Restrictions.eq("date", revision.getDate()));
        Long id = revision.getId();
        // An already saved revision is left out of the count so that re-saving it does not clash
        // with itself; a new revision with null id matches any row on that date.
        if (id != null)
        {
            crits.add(Restrictions.ne("id", id));
        }
        if (dao.count(RevisionBase.class, crits) > 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public List<RevisionBase> listRevision(Long staffId, Date begin, Date end)
    {
        // Rows are built in three groups: overtime first, then work on holiday, then leave. Only
        // createDate, amount and a labelled remark are copied, and the rows are never saved.
        List<RevisionBase> lists = new ArrayList<RevisionBase>();

        List<OtRevision> otRevisions = listRevision(OtRevision.class, staffId, begin, end);
        for (OtRevision revision : otRevisions)
        {
            RosterRevision row = new RosterRevision();
            row.setCreateDate(revision.getCreateDate());
            row.setAmount(revision.getAmount());
            row.setRemark(getRemark(revision.getRemark(), "Revision - OT"));
            lists.add(row);
        }

        List<WorkAtHolidayRevision> workAtHolidayRevisions = listRevision(WorkAtHolidayRevision.class, staffId,
                begin, end);
        for (WorkAtHolidayRevision revision : workAtHolidayRevisions)
        {
            RosterRevision row = new RosterRevision();
            row.setCreateDate(revision.getCreateDate());
            row.setAmount(revision.getAmount());
            row.setRemark(getRemark(revision.getRemark(), "Revision - Work On Holiday"));
            lists.add(row);
        }

        List<LeaveRevision> leaveRevisions = listRevision(LeaveRevision.class, staffId, begin, end);
        for (LeaveRevision revision : leaveRevisions)
        {
            RosterRevision row = new RosterRevision();
            row.setCreateDate(revision.getCreateDate());
            row.setAmount(revision.getAmount());
            row.setRemark(getRemark(revision.getRemark(), "Revision - Leave"));
            lists.add(row);
        }
        return lists;
    }

    private <T> List<T> listRevision(Class<T> target, Long staffId, Date begin, Date end)
    {
        // Both createDate bounds are inclusive, so a revision created exactly at begin or end is
        // listed.
        return dao.list(target, Arrays.asList(Restrictions.eq("staff.id", staffId), Restrictions.le("createDate", end),
                Restrictions.ge("createDate", begin)));
    }

    public String getRemark(String remark, String type)
    {
        // A blank remark yields the label alone; otherwise the label is bracketed before the
        // trimmed remark, so remark " late " with "Revision - OT" becomes "(Revision - OT) late".
        if (StringHelper.isBlank(remark))
            return type;
        return new StringBuilder("(").append(type).append(") ").append(StringHelper.trim(remark)).toString();
    }

    @Override
    public RosterRevision findRosterRevision(Long id, Long companyId)
    {
        // The staff alias lets the company check run in the same query as the id match, so a row
        // of another company is simply not found.
        List<RosterRevision> list = session.createCriteria(RosterRevision.class).createAlias("staff", "staff").add(
                Restrictions.eq("staff.company.id", companyId)).add(Restrictions.idEq(id)).list();

        // When nothing matches, a fresh RosterRevision with no id comes back instead of null, and
        // callers can test getId.
        return list.isEmpty() ? new RosterRevision() : list.listIterator().next();
    }

    @Override
    public List<RosterRevision> listRosterRevision(Long companyId, Date beginDate, Date endDate, List<Long> depIds,
            List<Long> supervisorIds)
    {
        // The date range is inclusive at both ends through between; null or empty depIds and
        // supervisorIds add no filter.
        Criteria crit = session.createCriteria(RosterRevision.class).createAlias("staff", "staff").add(
                Restrictions.eq("staff.company.id", companyId)).add(Restrictions.between("date", beginDate, endDate));
        if (depIds != null && !depIds.isEmpty())
        {
            crit.add(Restrictions.in("staff.department.id", depIds));
        }
        if (supervisorIds != null && !supervisorIds.isEmpty())
        {
            // Staff whose ids appear in supervisorIds are excluded, not selected.
            crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
        }
        return crit.list();
    }

    @Override
    public void deleteRosterRevision(Long id, Long companyId)
    {
        RosterRevision rosterRevision = dao.findById(RosterRevision.class, id);
        // Deletion needs a loaded row with an id whose staff company equals companyId; in any
        // other case the data stays as it is.
        if (rosterRevision.getId() != null && companyId.equals(rosterRevision.getStaffCompanyId()))
            dao.delete(rosterRevision);
    }

    @Override
    public OtRevision findOtRevision(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        // Company, department and supervisor lists are passed on to appService.findOneByStaff,
        // with null as its third argument.
        return appService.findOneByStaff(OtRevision.class, id, null, companyId, depIds, supervisorIds);
    }

    @Override
    public List<OtRevision> listOtRevision(Long companyId, Long attendanceId)
    {
        // The staff is reached through the revision's attendance, so the company check uses the
        // attendance's staff.
        return session.createCriteria(OtRevision.class).createAlias("attendance", "attendance").createAlias(
                "attendance.staff", "staff").add(Restrictions.eq("attendance.id", attendanceId)).add(
                Restrictions.eq("staff.company.id", companyId)).list();
    }

    @Override
    public void deleteOtRevision(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        OtRevision otRevision = findOtRevision(id, companyId, depIds, supervisorIds);
        // Nothing is deleted when the lookup returns a revision without an id.
        if (otRevision.getId() != null)
        {
            dao.delete(otRevision);
        }
    }

    @Override
    public void saveOrUpdateWorkAtHolidayRevision(WorkAtHolidayRevision revision)
    {
        dao.saveOrUpdate(revision);
        // The recalculation runs after the save and covers only the year of the revision's current
        // date.
        Integer year = CalendarHelper.getYear(revision.getDate());
        annualPolicyService.calculateAnnualPolicy(revision.getStaffId(), year);
    }

    @Override
    public WorkAtHolidayRevision findWorkAtHolidayRevision(Long id, Long companyId, List<Long> depIds,
            List<Long> supervisorIds)
    {
        return appService.findOneByStaff(WorkAtHolidayRevision.class, id, null, companyId, depIds, supervisorIds);
    }

    @Override
    public List<WorkAtHolidayRevision> listWorkAtHolidayRevision(Long companyId, Long workAtHolidayId)
    {
        // As with overtime, the company check goes through the parent work-on-holiday record's
        // staff.
        return session.createCriteria(WorkAtHolidayRevision.class).createAlias("workAtHoliday", "workAtHoliday")
                .createAlias("workAtHoliday.staff", "staff").add(Restrictions.eq("workAtHoliday.id", workAtHolidayId))
                .add(Restrictions.eq("staff.company.id", companyId)).list();
    }

    @Override
    public void deleteWorkAtHolidayRevision(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        WorkAtHolidayRevision workAtHolidayRevision = findWorkAtHolidayRevision(id, companyId, depIds, supervisorIds);
        if (workAtHolidayRevision.getId() != null)
        {
            // The year is read before the delete, and the recalculation follows it so the removed
            // revision no longer counts.
            Integer year = CalendarHelper.getYear(workAtHolidayRevision.getDate());
            dao.delete(workAtHolidayRevision);
            annualPolicyService.calculateAnnualPolicy(workAtHolidayRevision.getStaffId(), year);
        }
    }

    @Override
    public void saveOrUpdateLeaveRevision(LeaveRevision leaveRevision)
    {
        // Saving first gives a new revision its id, which handleRevisionAmount needs to count
        // earlier revisions of the same leave.
        dao.saveOrUpdate(leaveRevision);
        Integer year = CalendarHelper.getYear(leaveRevision.getDate());
        annualPolicyService.calculateAnnualPolicy(leaveRevision.getStaffId(), year);
        // The amount is computed last and saved a second time, after the annual policy
        // recalculation has already run.
        handleRevisionAmount(leaveRevision);
    }

    /**
     * 计算revision leave的 amount
     * amount = 原leave amount(仅第一张revision) - 本revision amount
     */
    private void handleRevisionAmount(LeaveRevision revision)
    {
        Leave leave = dao.findById(Leave.class, revision.getLeaveId());
        Long currentShowCompanyId = sessionAttributeSupport.getCurrentShowCompanyId();
        // Earlier means a lower id on the same leave. With count 0 this revision is the first, so
        // the original leave amount is included; every later revision starts from zero.
        int count = dao.count(LeaveRevision.class, Arrays.asList(Restrictions.eq("leave.id", revision.getLeaveId()),
                Restrictions.lt("id", revision.getId())));
        BigDecimal amountByLeave = count == 0 ? countAmount(currentShowCompanyId, leave.getTypeId(), leave
                .getStaffId(), leave.getBeginDate(), leave.getEndDate(), leave.getBeginAmOrPM(),
                leave.getEndAmOrPM()) : BigDecimal.ZERO;
        BigDecimal amountByRevision = countAmount(currentShowCompanyId, revision.getTypeId(),
                revision.getStaffId(), revision.getDate(), revision.getEndDate(), revision.getBeginAmOrPM(), revision
                .getEndAmOrPM());
        // Example for NP leave: a leave priced at 500 and a first revision at 300 give 200; a
        // second revision priced at 100 gives 0 - 100 = -100.
        revision.setAmount(MathHelper.subtract(amountByLeave, amountByRevision));
        dao.saveOrUpdate(revision);
    }

    /**
     * 仅NP假计算金额：按职位记录由最新生效日往前分段，天数乘以当时日薪
     */
    private BigDecimal countAmount(Long currentShowCompanyId, Long typeId, Long staffId,
            Date beginDate, Date endDate,
            AmOrPm beginAmOrPM, AmOrPm endAmOrPM)
    {
        if (!LeaveType.NP_ID.equals(typeId))
            return BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        // Only position records effective on or before the original end date are read, newest
        // first, so each one opens a salary segment that ends where the later one began.
        List<PositionRecord> positionRecords = dao.list(PositionRecord.class, Arrays.asList(Restrictions.eq(
                "staff.id", staffId), Restrictions.le("effectiveDate", endDate)), Order.desc("effectiveDate"));
        ListIterator<PositionRecord> listIterator = positionRecords.listIterator();

        boolean next = true;
        while (listIterator.hasNext() && next)
        {
            PositionRecord posRecord = listIterator.next();
            // The test is strictly before. A leave starting on the effective date itself keeps its
            // own start and beginAmOrPM, while a leave starting earlier is cut to the effective
            // date with a full AM start.
            boolean isBefore = beginDate.before(posRecord.getEffectiveDate());
            Date begin = isBefore ? posRecord.getEffectiveDate() : beginDate;
            BigDecimal days = leaveService
                    .countDays(staffId, currentShowCompanyId, begin, endDate, isBefore ? AmOrPm.AM : beginAmOrPM,
                            endAmOrPM);
            // Each segment adds its counted days times that record's daily salary.
            amount = MathHelper.sum(amount, MathHelper.product(days, posRecord.getDailySalary()));
            // The loop stops once a segment starts at beginDate; if records run out first, days
            // before the earliest effective date add nothing.
            next = beginDate.before(begin);
            // The next, older segment ends the day before this one began, through PM. Example: a
            // leave from the 10th to the 20th, with records effective the 15th at 100 and the 1st
            // at 80, gives countDays(15th..20th) x 100, then countDays(10th..14th PM) x 80, and
            // stops.
            endDate = CalendarHelper.increaseDays(begin, -1);
            endAmOrPM = AmOrPm.PM;
        }
        return amount;
    }

    @Override
    public LeaveRevision findLeaveRevision(Long id, Long companyId, List<Long> depIds,
            List<Long> supervisorIds)
    {
        return appService.findOneByStaff(LeaveRevision.class, id, null, companyId, depIds, supervisorIds);
    }

    @Override
    public List<LeaveRevision> listLeaveRevision(Long companyId, Long leaveId,
            List<Long> depIds, List<Long> supervisorIds)
    {
        // Although both joins are outer, the equality tests on leave.id and staff.company.id only
        // match rows that have a leave and a staff. Here staff is the revision's own staff, not
        // the leave's.
        Criteria crit = session.createCriteria(LeaveRevision.class).createAlias("leave", "leave",
                JoinType.LEFT_OUTER_JOIN).createAlias("staff", "staff",
                        JoinType.LEFT_OUTER_JOIN).add(Restrictions.eq("staff.company.id", companyId)).add(
                        Restrictions.eq("leave.id", leaveId));
        if (depIds != null && !depIds.isEmpty())
        {
            crit.add(Restrictions.in("staff.department.id", depIds));
        }
        if (supervisorIds != null && !supervisorIds.isEmpty())
        {
            crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
        }
        return crit.list();
    }

    @Override
    public void deleteLeaveRevision(LeaveRevision leaveRevision)
    {
        // A revision never saved (null id) is ignored. Year and staff id are taken before the
        // delete for the recalculation that follows it.
        if (leaveRevision.getId() != null)
        {
            Integer year = CalendarHelper.getYear(leaveRevision.getDate());
            Long staffId = leaveRevision.getStaffId();
            dao.delete(leaveRevision);
            annualPolicyService.calculateAnnualPolicy(staffId, year);
        }
    }

    @Override
    public void saveOrUpdateHourLeaveRevision(HourLeaveRevision hourLeaveRevision,
            String beginDate,
            String endDate, String beginDate2, String endDate2)
    {
        // 增加、修改操作  判断是否
        boolean isAdd = hourLeaveRevision.getId() == null;
        // The revision's date, formatted once, is the day every entered time is attached to.
        String dateStr = StringHelper.format(hourLeaveRevision.getDate());
        // All four time fields are cleared first, so a slot submitted with equal begin and end
        // ends up null instead of keeping earlier values.
        hourLeaveRevision.setBeginDate(null);
        hourLeaveRevision.setEndDate(null);
        hourLeaveRevision.setBeginDate2(null);
        hourLeaveRevision.setEndDate2(null);
        // 只有 begin date 与 end date 不同 才有值
        if (!beginDate.equals(endDate))
        {
            hourLeaveRevision.setBeginDate(parseDateAndTime(beginDate, dateStr));
            hourLeaveRevision.setEndDate(parseDateAndTime(endDate, dateStr));
        }
        if (!beginDate2.equals(endDate2))
        {
            hourLeaveRevision.setBeginDate2(parseDateAndTime(beginDate2, dateStr));
            hourLeaveRevision.setEndDate2(parseDateAndTime(endDate2, dateStr));
        }
        // Total minutes come from the entity's firstPartMins and secondPartMins, not from the
        // parsed times.
        Integer minute = MathHelper.sum(hourLeaveRevision.getFirstPartMins(), hourLeaveRevision.getSecondPartMins());
        hourLeaveRevision.setMinute(minute);
        // createDate is stamped only on insert, which keeps the first creation time on later
        // edits.
        if (isAdd)
            hourLeaveRevision.setCreateDate(new Date());
        dao.saveOrUpdate(hourLeaveRevision);
    }

    private Date parseDateAndTime(String beginDate, String dateStr)
    {
        // A blank time yields null; otherwise day and time are joined with one space and parsed
        // together, so time "09:00" is appended after the formatted day.
        return StringHelper.isNotBlank(beginDate) ? StringHelper.parseDateAndTime(new StringBuilder(String.valueOf(
                dateStr)).append(" ").append(beginDate).toString()) : null;
    }

    @Override
    public HourLeaveRevision findHourLeaveRevision(Long id, Long companyId, List<Long> depIds,
            List<Long> supervisorIds)
    {
        return appService.findOneByStaff(HourLeaveRevision.class, id, null, companyId, depIds, supervisorIds);
    }

    @Override
    public List<HourLeaveRevision> listHourLeaveRevision(Long companyId,
            Long hourLeaveId, List<Long> depIds,
            List<Long> supervisorIds)
    {
        // Same shape as listLeaveRevision, keyed on hourLeave.id instead of leave.id.
        Criteria crit = session.createCriteria(HourLeaveRevision.class).createAlias("hourLeave", "hourLeave",
                JoinType.LEFT_OUTER_JOIN).createAlias("staff", "staff",
                        JoinType.LEFT_OUTER_JOIN).add(Restrictions.eq("staff.company.id", companyId)).add(
                        Restrictions.eq("hourLeave.id", hourLeaveId));
        if (depIds != null && !depIds.isEmpty())
        {
            crit.add(Restrictions.in("staff.department.id", depIds));
        }
        if (supervisorIds != null && !supervisorIds.isEmpty())
        {
            crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
        }
        return crit.list();
    }

    @Override
    public void deleteHourLeaveRevision(Long id)
    {
        // Removes the row by class and id through the Dao, taking no company argument.
        dao.delete(HourLeaveRevision.class, id);
    }
}
