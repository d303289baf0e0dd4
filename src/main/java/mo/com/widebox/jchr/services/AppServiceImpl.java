/*
 * Provides Hibernate-backed lookups and helpers for the HR entities: uniqueness checks, finders
 * scoped to a company id, list and delete wrappers, per-company leave-type links, roster and rule
 * handling, and date arithmetic for cutoff-day month periods. Most methods pass Criterion lists to
 * the injected Dao, while queries that need a join alias build a Criteria on the injected Session.
 * findDepIdsAndSupervisorIds produces a department id list and a supervisor id list, and those
 * lists can then be passed to findOneByStaff to limit a record to staff in those departments and
 * not among those supervisors. Several finders return a new blank instance instead of null when
 * nothing matches.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.jchr.entities.AppConfig;
import mo.com.widebox.jchr.entities.Bank;
import mo.com.widebox.jchr.entities.ClientFile;
import mo.com.widebox.jchr.entities.ClientLog;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.DepartmentManager;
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
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.WeixinConfig;
import mo.com.widebox.jchr.entities.WifiPoint;
import mo.com.widebox.jchr.entities.WifiPointLog;
import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.examples.GeoLocationExample;
import mo.com.widebox.jchr.internal.ApplicationConstants;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class AppServiceImpl implements AppService
{
    /**
     * Generic data access used by almost every method here; queries are expressed as Criterion
     * lists plus optional ordering.
     */
    @Inject
    private Dao dao;
    /**
     * Used directly for Criteria queries that need a join alias (companyLeaveTypes, staff); their
     * results come from Criteria.list() without a type check.
     */
    @Inject
    private Session session;
    /**
     * Supplies the company lookup for isLockRevision and the department head ids that
     * getSupervisorIds collects.
     */
    @Inject
    private CompanyService companyService;
    @Inject
    private BinarySupport binarySupport;

    /**
     * Counts rows of target whose property equals value, leaving out the row with the given id so
     * an entity being edited does not clash with itself; a null id, as for a new entity, checks
     * every row. For example, saving code "A" on id 7 returns true only if some other row also has
     * code "A".
     */
    @Override
    public <T> boolean isPropertyValueRepeated(Class<T> target, Long id, String property, Object value)
    {
        List<Criterion> criterions = new ArrayList<Criterion>();
        criterions.add(Restrictions.eq(property, value));
        if (id != null)
        {
            criterions.add(Restrictions.ne("id", id));
        }
        if (dao.count(target, criterions) > 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public List<Log> listLatestLog(int num)
    {
        // Counts every Log row first so the offset of the newest num rows can be worked out.
        int total = dao.count(Log.class, null, new ArrayList<Criterion>());
        // With 50 rows and num 10, from is 40; with 3 rows and num 10, from is 0 so the offset
        // never goes negative. Rows are ordered by ascending id, so the newest come last.
        int from = total < num ? 0 : total - num;
        return dao.list(Log.class, null, new ArrayList<Criterion>(), Arrays.asList(Order.asc("id")), from, total);
    }

    @Override
    public List<Log> listLog(Log example)
    {
        return dao.list(Log.class, example);
    }


    @Override
    public void saveOrUpdateAppConfig(AppConfig appConfig)
    {
        dao.saveOrUpdate(appConfig);
    }

    @Override
    public void saveOrUpdate(NonTaxableType nonTaxableType)
    {
        dao.saveOrUpdate(nonTaxableType);
    }

    @Override
    public AppConfig findAppConfig()
    {
        return dao.findById(AppConfig.class, AppConfig.DEFAULT_ID);
    }

    @Override
    public NonTaxableType findNonTaxableType(Long id)
    {
        return dao.findById(NonTaxableType.class, id);
    }

    @Override
    public WeixinConfig findWeixinConfig()
    {
        return dao.findById(WeixinConfig.class, WeixinConfig.DEFAULT_ID);
    }

    /**
     * Same check as the overload without companyId, but a non-null companyId limits it to that
     * company, so the same value may recur in different companies; a null companyId checks across
     * all companies.
     */
    @Override
    public <T> boolean isPropertyValueRepeated(Class<T> target, Long id, String property, Object value, Long companyId)
    {
        List<Criterion> criterions = new ArrayList<Criterion>();
        criterions.add(Restrictions.eq(property, value));
        if (companyId != null)
        {
            criterions.add(Restrictions.eq("company.id", companyId));
        }
        if (id != null)
        {
            criterions.add(Restrictions.ne("id", id));
        }
        if (dao.count(target, criterions) > 0)
        {
            return true;
        }
        return false;
    }

    //--------Position

    @Override
    public Position findPosition(Long id, Long companyId)
    {
        // Matches on both id and company id, so an id belonging to another company finds nothing
        // instead of that company's row; the other company-scoped finders here follow the same
        // pattern.
        return dao.findOne(Position.class, Arrays.asList(
                Restrictions.eq("id", id), Restrictions.eq("company.id", companyId)));
    }


    @Override
    public void deletePosition(Long id)
    {
        dao.delete(Position.class, id);
    }


    //--------------Department

    @Override
    public Department findDepartment(Long id, Long companyId)
    {
        return dao.findOne(Department.class, Arrays.asList(
                Restrictions.eq("id", id), Restrictions.eq("company.id", companyId)));
    }

    @Override
    public Department firstDepartment(Long companyId)
    {
        // Departments are sorted by code and the first is taken; a company with no departments
        // gives null.
        List<Department> departments = dao.list(Department.class, Arrays.asList(
                Restrictions.eq("company.id", companyId)), Order.asc("code"));
        return departments.isEmpty() ? null : departments.get(0);
    }

    @Override
    public void deleteDepartment(Long id)
    {
        dao.delete(Department.class, id);
    }

    @Override
    public List<Department> listDepartment(List<? extends Criterion> criterions)
    {
        return dao.list(Department.class, criterions);
    }

    @Override
    public List<Position> listPosition(List<? extends Criterion> criterions)
    {
        return dao.list(Position.class, criterions);
    }

    //---------------Roster Type

    @Override
    public void saveOrUpdateRosterType(RosterType rosterType)
    {
        // Keeps the next-day flags in time order: if the first segment ends on the next day, both
        // ends of the second segment are moved to the next day too; otherwise, if the second
        // segment starts on the next day, its end is as well. This way, once a time falls on the
        // next day, every later time also does.
        if (rosterType.getEndNextDate())
        {
            rosterType.setStartNextDate2(true);
            rosterType.setEndNextDate2(true);
        } else if (rosterType.getStartNextDate2())
        {
            rosterType.setEndNextDate2(true);
        }
        // Each ignore flag clears its matching duty time before saving, so a skipped check leaves
        // no stale time stored.
        rosterType.setDutyTimeBegin1(rosterType.getStartIgnore() ? null : rosterType.getDutyTimeBegin1());
        rosterType.setDutyTimeEnd1(rosterType.getEndIgnore() ? null : rosterType.getDutyTimeEnd1());
        rosterType.setDutyTimeBegin2(rosterType.getStartIgnore2() ? null : rosterType.getDutyTimeBegin2());
        rosterType.setDutyTimeEnd2(rosterType.getEndIgnore2() ? null : rosterType.getDutyTimeEnd2());
        dao.saveOrUpdate(rosterType);
    }

    @Override
    public RosterType findRosterType(Long id, Long companyId)
    {
        return dao.findOne(RosterType.class, Arrays.asList(
                Restrictions.eq("id", id), Restrictions.eq("company.id", companyId)));
    }

    @Override
    public void deleteRosterType(Long id)
    {
        dao.delete(RosterType.class, id);
    }

    @Override
    public List<RosterType> listRosterTypeByCompanyId(Long companyId)
    {
        return dao.list(RosterType.class, Arrays.asList(
                Restrictions.eq("company.id", companyId)), Order.asc("code"));
    }

    @Override
    public List<RosterType> listRosterType(List<? extends Criterion> criterions)
    {
        return dao.list(RosterType.class, criterions, Order.asc("code"));
    }

    @Override
    public Rule findRule(Long id, Long companyId)
    {
        return dao.findOne(Rule.class, Arrays.asList(
                Restrictions.eq("id", id), Restrictions.eq("company.id", companyId)));
    }

    @Override
    public Rule findRuleByCompanyIdAndDate(Long companyId, Date date)
    {
        // Takes the company's rules effective on or before date, newest first, so the first
        // element is the rule in force on that date.
        List<Rule> rules = dao.list(Rule.class, Arrays.asList(
                Restrictions.eq("company.id", companyId), Restrictions.le("effectiveDate", date)
        ), Order.desc("effectiveDate"));
        // With no rule in force yet, an unsaved new Rule is returned instead of null, so callers
        // always get an object to read.
        return rules.isEmpty() ? new Rule() : rules.listIterator().next();
    }

    @Override
    public boolean isTypeRepeated(RosterType rosterType)
    {
        // Roster type codes must be unique within the roster type's company; the type's own id is
        // excluded so it can be updated in place.
        return isPropertyValueRepeated(RosterType.class, rosterType.getId(), "code", rosterType.getCode(), rosterType.getCompanyId());
    }

    @Override
    public void deleteRule(Long id)
    {
        dao.delete(Rule.class, id);
    }

    @Override
    public List<Rule> listRule(List<? extends Criterion> criterions)
    {
        return dao.list(Rule.class, criterions);
    }

    @Override
    public Rule findLastRule(Long companyId)
    {
        // Unlike findRuleByCompanyIdAndDate there is no date limit, so a rule dated after today
        // can be the one returned.
        List<Rule> list = dao.list(Rule.class, Arrays.asList(
                Restrictions.eq("company.id", companyId)), Order.desc("effectiveDate"));
        return list.isEmpty() ? new Rule() : list.iterator().next();
    }

    @Override
    public List<LeavePolicy> listLeavePolicyByCompanyId(Long companyId)
    {
        return dao.list(LeavePolicy.class, Arrays.asList(Restrictions.eq("company.id", companyId)));
    }


    @Override
    public LeaveType findLeaveType(Long id)
    {
        return dao.findById(LeaveType.class, id);
    }

    @Override
    public void deleteLeaveType(Long id)
    {
        // Link rows that point at this leave type are deleted first, so that none is left
        // referring to a leave type that no longer exists.
        List<CompanyLeaveType> list = dao.list(CompanyLeaveType.class, Arrays.asList(Restrictions.eq("leaveType.id", id)));
        for (CompanyLeaveType type : list)
        {
            dao.delete(CompanyLeaveType.class, type.getId());
        }
        dao.delete(LeaveType.class, id);
    }

    @Override
    public List<LeaveType> listAllLeaveType()
    {
        return dao.list(LeaveType.class);
    }

    @Override
    public List<NonTaxableType> listAllNonTaxableType()
    {
        return dao.list(NonTaxableType.class);
    }

    @Override
    public List<CompanyLeaveType> listCompanyLeaveType(List<? extends Criterion> criterions)
    {
        return dao.list(CompanyLeaveType.class, criterions);
    }

    @Override
    public List<Long> listCompanyLeaveTypeIdArrays(Long companyId)
    {
        // Returns only the leave type ids linked to the company, in ascending order, without
        // loading the link entities.
        return dao.listByProjection(CompanyLeaveType.class, Restrictions.eq("company.id", companyId),
                Order.asc("leaveType.id"), Projections.property("leaveType.id"));
    }

    @Override
    public List<LeaveType> listLeaveTypeByCompanyId(Long companyId)
    {
        // The restriction on the joined alias drops rows where no link exists, so only leave types
        // linked to this company come back, ordered by seq.
        return session.createCriteria(LeaveType.class)
                .createAlias("companyLeaveTypes", "companyLeaveTypes", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.eq("companyLeaveTypes.company.id", companyId))
                .addOrder(Order.asc("seq"))
                .list();
    }

    @Override
    public List<LeaveType> listLeaveTypeByCompanyId(Long companyId, Long staffId)
    {
        Staff staff = dao.findById(Staff.class, staffId);
        // Staff in the FULL_TIME category see leave types whose link has fullTime set; any other
        // category, including null, is filtered on partTime instead.
        Criteria crit = session.createCriteria(LeaveType.class)
                .createAlias("companyLeaveTypes", "companyLeaveTypes", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.eq("companyLeaveTypes.company.id", companyId))
                .add(Restrictions.eq(StaffCategory.FULL_TIME.equals(staff.getCategory()) ? "companyLeaveTypes.fullTime" : "companyLeaveTypes.partTime", true));
        // For staff whose gender is M, the leave type with id LeaveType.ML_ID is left out of the
        // list.
        if(Gender.M.equals(staff.getGender())) {
            crit.add(Restrictions.ne("id", LeaveType.ML_ID));
        }
        return crit.addOrder(Order.asc("seq"))
                .list();
    }

    @Override
    public List<Long> getLeaveTypeIds(Long companyId)
    {
        List<Long> ids = new ArrayList<Long>();
        // NEGATIVE_ONE is added before the company's ids, so the returned list is never empty even
        // when the company has no leave types.
        ids.add(ApplicationConstants.NEGATIVE_ONE);
        List<CompanyLeaveType> list = dao.list(CompanyLeaveType.class, Arrays.asList(
                Restrictions.eq("company.id", companyId)
        ));
        for (CompanyLeaveType companyLeaveType : list)
        {
            ids.add(companyLeaveType.getLeaveTypeId());
        }
        return ids;
    }

    @Override
    public void saveOrUpdateCompanyLeaveType(Long companyId, Long leaveTypeId)
    {
        // A new link with no id is built each time and no existing link is checked, so calling
        // this twice for the same pair can store two links; deleteCompanyLeaveType removes all of
        // them.
        CompanyLeaveType type = new CompanyLeaveType();
        type.setCompanyId(companyId);
        type.setLeaveTypeId(leaveTypeId);
        dao.saveOrUpdate(type);
    }

    @Override
    public void deleteCompanyLeaveType(Long companyId, Long leaveTypeId)
    {
        // Every link matching both company and leave type is deleted, so duplicates are cleared as
        // well.
        List<CompanyLeaveType> list = listCompanyLeaveType(Arrays.asList(
                Restrictions.eq("company.id", companyId),
                Restrictions.eq("leaveType.id", leaveTypeId)
        ));
        for (CompanyLeaveType type : list)
        {
            dao.delete(type);
        }
    }

    /**
     * Division
     */
    @Override
    public Division findDivision(Long id, Long companyId)
    {
        return dao.findOne(Division.class, Arrays.asList(
                Restrictions.eq("id", id), Restrictions.eq("company.id", companyId)));
    }

    @Override
    public void deleteDivision(Long id)
    {
        dao.delete(Division.class, id);
    }

    @Override
    public List<Division> listDivision(List<? extends Criterion> criterions)
    {
        return dao.list(Division.class, criterions);
    }

    /**
     * Grading
     */

    @Override
    public Grading findGrading(Long id, Long companyId)
    {
        return dao.findOne(Grading.class, Arrays.asList(
                Restrictions.eq("id", id), Restrictions.eq("company.id", companyId)));
    }

    @Override
    public void deleteGrading(Long id)
    {
        dao.delete(Grading.class, id);
    }

    @Override
    public List<Grading> listGrading(List<? extends Criterion> criterions)
    {
        return dao.list(Grading.class, criterions);
    }

    /**
     * LeavePolicy
     */

    @Override
    public void deleteLeavePolicy(Long id)
    {
        dao.delete(LeavePolicy.class, id);
    }

    @Override
    public LeavePolicy findLeavePolicy(Long id, Long companyId)
    {
        return dao.findOne(LeavePolicy.class, Arrays.asList(
                Restrictions.eq("id", id), Restrictions.eq("company.id", companyId)));
    }

    @Override
    public List<MoveReason> listAllMoveReason()
    {
        return dao.list(MoveReason.class);
    }

    @Override
    public MoveReason findMoveReason(Long id)
    {
        return dao.findOne(MoveReason.class, Arrays.asList(
                Restrictions.eq("id", id)
        ));
    }

    @Override
    public void deleteMoveReason(Long id)
    {
        dao.delete(MoveReason.class, id);
    }

    @Override
    public Date firstDayOfMonthByCutoffDate(Integer year, Integer month, Integer cutoffDate)
    {
        // Month values are treated as one-based on input and as zero-based indexes once reduced,
        // as the note in lastDayOfMonthByCutoffDate states. For month 3 and cutoff 25 the month
        // stays 3, the index becomes 1 and the date is day 26, so the period starts the day after
        // the previous month's cutoff. With cutoff 0, month becomes 4 and the index 2, giving day
        // 1 of the given month. January with cutoff 25 gives index -1, which is passed on as is.
        month = cutoffDate == 0 ? month + 1 : month;
        month = month - 2;
        return CalendarHelper.createDate(year, month, cutoffDate + 1);
    }

    @Override
    public Date lastDayOfMonthByCutoffDate(Integer year, Integer month, Integer cutoffDate)
    {
        // For month 3 and cutoff 25 the index is 2 and the day is 25, which closes the period that
        // firstDayOfMonthByCutoffDate opens at day 26 of the month before. With cutoff 0, the
        // month is shifted to 4, giving index 3 and day 0.
        month = cutoffDate == 0 ? month + 1 : month;
        month = month - 1; // jan as 0
        return CalendarHelper.createDate(year, month, cutoffDate);
    }

    @Override
    public boolean hasRevision(Long staffId, Date date)
    {
        // True when at least one RevisionBase row exists for this staff on exactly this date
        // value.
        if (dao.count(RevisionBase.class, Arrays.asList(
                Restrictions.eq("staffId", staffId), Restrictions.eq("date", date)
        )) > 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public BigDecimal sum(BigDecimal... numbers)
    {
        // Null arguments are skipped; no arguments, or only nulls, yield zero.
        BigDecimal total = new BigDecimal(0);
        for (BigDecimal number : numbers)
        {
            if (number != null)
            {
                total = total.add(number);
            }
        }
        // setScale(4) is called without a rounding mode, so an addend with more than four decimal
        // places, other than trailing zeros, makes it throw ArithmeticException. For example, 1.5,
        // null and 2.25 give 3.7500.
        return total.setScale(4);
    }

    @Override
    public List<List<Long>> findDepIdsAndSupervisorIds(Long currentUserId) {
        // getDepIds runs before getSupervisorIds and removes sub-department ids from
        // depIdOfThisStaff as it goes. The result holds two lists: index 0 is the department ids
        // and index 1 is the supervisor ids.
        List<DepartmentManager> departmentManagers = dao.list(DepartmentManager.class, Arrays.asList(Restrictions.eq("staff.id", currentUserId)));
        List<Long> depIdOfThisStaff = getDepIdOfThisStaff(departmentManagers);
        List<Long> depIds = getDepIds(departmentManagers, depIdOfThisStaff);
        List<Long> supervisorIds = getSupervisorIds(currentUserId, departmentManagers, depIdOfThisStaff);
        return Arrays.asList(depIds, supervisorIds);
    }

    /**
     * Collects the department of each manager row, plus every other department below it when the
     * row has editSubDep set. Departments found under two manager rows appear twice.
     */
    private List<Long> getDepIds(List<DepartmentManager> departmentManagers, List<Long> depIdOfThisStaff) {
        List<Long> depIds = new ArrayList<Long>();
        for(DepartmentManager departmentManager : departmentManagers) {
            Long departmentId = departmentManager.getDepartmentId();
            depIds.add(departmentId);
            if(departmentManager.getEditSubDep()) {
                // A department counts as below another when its grade starts with the manager's
                // department grade; for example, grade 01 matches 0101 and 0102, and the
                // department itself is excluded by id.
                List<Department> list = listDepartment(Arrays.asList(
                        Restrictions.like("grade", departmentManager.getDepartmentGrade(), MatchMode.START),
                        Restrictions.ne("id", departmentId)
                ));
                for(Department subDepartment : list){
                    Long id = subDepartment.getId();
                    depIds.add(id);
                    // id is a Long, so this calls remove(Object) and drops the first equal
                    // element, not the element at an index.
                    depIdOfThisStaff.remove(id);
                }
            }
        }
        return depIds;
    }

    /**
     * For each manager row without editDepMan, adds the department manager ids that companyService
     * lists for that department with the flag true. The set removes duplicates when several rows
     * share heads.
     */
    private List<Long> getSupervisorIds(Long currentUserId, List<DepartmentManager> departmentManagers, List<Long> depIdOfThisStaff) {
        Set<Long> supervisorIdSet = new HashSet<Long>();
        //add direct parent supervisor
        for (DepartmentManager departmentManager : departmentManagers) {
            if (!departmentManager.getEditDepMan()) {
                List<Long> headIds = companyService.listDepartmentManagerIds(departmentManager.getDepartmentId(), true);
                for(Long id : headIds){
                    supervisorIdSet.add(id);
                }
            }
        }
        // NEGATIVE_ONE keeps the list non-empty, so findOneByStaff always applies its exclusion
        // when given this list.
        supervisorIdSet.add(ApplicationConstants.NEGATIVE_ONE);
        // Order comes from the HashSet and is unspecified.
        return new ArrayList<Long>(supervisorIdSet);
    }

    /**
     * One department id per manager row, in list order; this list is mutable because getDepIds
     * removes entries from it.
     */
    private List<Long> getDepIdOfThisStaff(List<DepartmentManager> departmentManagers) {
        List<Long> depIdOfThisStaff = new ArrayList<Long>();
        for(DepartmentManager departmentManager : departmentManagers){
            depIdOfThisStaff.add(departmentManager.getDepartmentId());
        }
        return depIdOfThisStaff;
    }

    /**
     * Fetches one entity of target by id through its staff association, limited to staff of
     * companyId and optionally to one staff member. target must have a staff property, and its
     * staff must have company and department properties.
     */
    @Override
    public <T> T findOneByStaff(Class<T> target, Long id, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        Criteria crit = session.createCriteria(target)
                .createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.idEq(id))
                .add(Restrictions.eq("staff.company.id", companyId));
        if(staffId != null) {
            crit.add(Restrictions.eq("staff.id", staffId));
        }
        // A null or empty depIds applies no department limit at all, so it widens the search
        // rather than matching nothing.
        if(depIds != null && !depIds.isEmpty()){
            crit.add(Restrictions.in("staff.department.id", depIds));
        }
        if(supervisorIds != null && !supervisorIds.isEmpty()){
            // Records whose staff id is in supervisorIds are left out, for example the staff's own
            // department heads returned by getSupervisorIds.
            crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
        }
        List<T> list = crit.list();
        // No match gives a fresh instance of target instead of null; its id is whatever the
        // no-argument constructor leaves.
        return list.isEmpty() ? newInstance(target) : list.listIterator().next();
    }

    /**
     * target needs an accessible no-argument constructor; any failure is rethrown as a
     * RuntimeException wrapping the cause.
     */
    private <T> T newInstance(Class<T> target){
        try {
            return target.newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isManager(Long staffId)
    {
        // Any DepartmentManager row naming this staff member makes them a manager, whatever its
        // edit flags are.
        return (dao.count(DepartmentManager.class, Arrays.asList(Restrictions.eq("staff.id", staffId))) > 0);
    }

    /**
     * Builds a new unsaved Role carrying over the names, company, sensitive information type,
     * read/edit/delete flags for each area, and readReport. Fields not set here, such as the
     * salary flags, canConfirmed and the per-report flags, keep the defaults of a new Role.
     */
    @Override
    public Role getNewRole(Role role)
    {
        Role newRole = new Role();
        newRole.setChiName(role.getChiName());
        newRole.setEngName(role.getEngName());
        newRole.setCompanyId(role.getCompanyId());
        newRole.setSensitiveInformationType(role.getSensitiveInformationType());
        newRole.setReadStaff(role.getReadStaff());
        newRole.setEditStaff(role.getEditStaff());
        newRole.setDeleteStaff(role.getDeleteStaff());

        newRole.setReadRoster(role.getReadRoster());
        newRole.setEditRoster(role.getEditRoster());
        newRole.setDeleteRoster(role.getDeleteRoster());

        newRole.setReadAttendance(role.getReadAttendance());
        newRole.setEditAttendance(role.getEditAttendance());
        newRole.setDeleteAttendance(role.getDeleteAttendance());

        newRole.setReadOT(role.getReadOT());
        newRole.setEditOT(role.getEditOT());
        newRole.setDeleteOT(role.getDeleteOT());
        // work at holiday
        newRole.setReadWorkAtHoliday(role.getReadWorkAtHoliday());
        newRole.setEditWorkAtHoliday(role.getEditWorkAtHoliday());
        newRole.setDeleteWorkAtHoliday(role.getDeleteWorkAtHoliday());
        // work at holiday end
        newRole.setReadLeave(role.getReadLeave());
        newRole.setEditLeave(role.getEditLeave());
        newRole.setDeleteLeave(role.getDeleteLeave());

        newRole.setReadPublicHoliday(role.getReadPublicHoliday());
        newRole.setEditPublicHoliday(role.getEditPublicHoliday());
        newRole.setDeletePublicHoliday(role.getDeletePublicHoliday());

        // Punch Card
        newRole.setReadPunchCard(role.getReadPunchCard());
        newRole.setEditPunchCard(role.getEditPunchCard());
        newRole.setDeletePunchCard(role.getDeletePunchCard());
        /**
         * report
         */
        newRole.setReadReport(role.getReadReport());
        return newRole;
    }

    @Override
    public List<ClientLog> listClientLog(List<? extends Criterion> criterions)
    {
        return dao.list(ClientLog.class, criterions);
    }

    @Override
    public List<ClientFile> listClientFile(List<? extends Criterion> criterions)
    {
        return dao.list(ClientFile.class, criterions);
    }

    @Override
    public ClientFile findClientFile(Long id)
    {
        return dao.findById(ClientFile.class, id);
    }

    @Override
    public Date concatDate(Date date, Date time, boolean nextDate)
    {
        // The result keeps the calendar day, seconds and milliseconds of date and takes only the
        // hour and minute of time, both read in the default time zone. For example, a date at
        // 00:00:00 and a time of 08:30 give 08:30:00 on that day.
        GregorianCalendar timeCalendar = new GregorianCalendar();
        timeCalendar.setTime(time);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        if (nextDate)
        {
            // nextDate moves the result one day later, for times that fall after midnight; the
            // calendar carries the change across month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }

    @Override
    public Integer getActualMaximum(Integer year)
    {
        // Sets only the year on the current date and returns the number of days in that year: 366
        // in a leap year, otherwise 365.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    @Override
    public Long getDefaultFirstLeaveTypeId(Long currentShowCompanyId) {
        // Runs the same join as listLeaveTypeByCompanyId(Long) and returns the id with the lowest
        // seq, or null if the company has no linked leave types.
        List<LeaveType> list = session.createCriteria(LeaveType.class)
                .createAlias("companyLeaveTypes", "companyLeaveTypes", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.eq("companyLeaveTypes.company.id", currentShowCompanyId))
                .addOrder(Order.asc("seq"))
                .list();
        return list.isEmpty() ? null : list.get(0).getId();
    }

    /**
     * True when the manager's grading seq is lower than the staff member's, or when either value
     * is null. For example, 2 against 5 gives true, while 5 against 5 gives false.
     */
    @Override
    public boolean handleGradingSeq(Integer managerGradingSeq, Integer staffGradingSeq) {
        if(managerGradingSeq != null && staffGradingSeq != null) {
            if(managerGradingSeq < staffGradingSeq) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Overwrites the role's permission flags, including salary, canConfirmed and each named
     * report, with the user's values, and returns the same Role instance it was given.
     */
    @Override
    public Role handleAdminRole(User user, Role role) {
        role.setCanConfirmed(user.getCanConfirmed());
        role.setReadStaff(user.getReadStaff());
        role.setEditStaff(user.getEditStaff());
        role.setDeleteStaff(user.getDeleteStaff());
        role.setReadRoster(user.getReadRoster());
        role.setEditRoster(user.getEditRoster());
        role.setDeleteRoster(user.getDeleteRoster());
        role.setReadAttendance(user.getReadAttendance());
        role.setEditAttendance(user.getEditAttendance());
        role.setDeleteAttendance(user.getDeleteAttendance());
        role.setReadOT(user.getReadOT());
        role.setEditOT(user.getEditOT());
        role.setDeleteOT(user.getDeleteOT());
        role.setReadWorkAtHoliday(user.getReadWorkAtHoliday());
        role.setEditWorkAtHoliday(user.getEditWorkAtHoliday());
        role.setDeleteWorkAtHoliday(user.getDeleteWorkAtHoliday());
        role.setReadLeave(user.getReadLeave());
        role.setEditLeave(user.getEditLeave());
        role.setDeleteLeave(user.getDeleteLeave());
        role.setReadPublicHoliday(user.getReadPublicHoliday());
        role.setEditPublicHoliday(user.getEditPublicHoliday());
        role.setDeletePublicHoliday(user.getDeletePublicHoliday());
        role.setReadPunchCard(user.getReadPunchCard());
        role.setEditPunchCard(user.getEditPunchCard());
        role.setDeletePunchCard(user.getDeletePunchCard());
        role.setReadSalary(user.getReadSalary());
        role.setEditSalary(user.getEditSalary());
        role.setReadReport(user.getReadReport());
        role.setReadReport_A1(user.getReadReport_A1());
        role.setReadReport_A2(user.getReadReport_A2());
        role.setReadReport_A3(user.getReadReport_A3());
        role.setReadReport_A4(user.getReadReport_A4());
        role.setReadReport_A8(user.getReadReport_A8());
        role.setReadReport_A10(user.getReadReport_A10());
        role.setReadReport_A11(user.getReadReport_A11());
        role.setReadReport_A12(user.getReadReport_A12());
        role.setReadReport_B1(user.getReadReport_B1());
        role.setReadReport_B2(user.getReadReport_B2());
        return role;
    }

    @Override
    public boolean isLockRevision(Long currentShowCompanyId, Date createDate) {
        // True when createDate falls before the first day of the company's current cutoff period.
        Company company = companyService.findCompany(currentShowCompanyId);
        Integer cutoffDate = company.getCutoffDate();
        Integer year = CalendarHelper.yearOfToday();
        // One is added to monthOfToday before the value is passed on, because
        // firstDayOfMonthByCutoffDate reduces its month argument to a zero-based index itself.
        Integer month = CalendarHelper.monthOfToday() + 1;
        Date firstDayOfMonthByCutoffDate = this.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        return createDate.before(firstDayOfMonthByCutoffDate);
    }

    @Override
    public Log findLog(Long id, Long companyId) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.idEq(id));
        // The super company may open any log; every other company only sees logs whose companyId
        // matches its own.
        if (!Company.SUPER_COMPANY_ID.equals(companyId)) {
            crits.add(Restrictions.eq("companyId", companyId));
        }
        return dao.findOne(Log.class, crits);
    }

    @Override
    public List<GeoLocation> listGeoLocation(GeoLocationExample example, List<? extends Criterion> criterions) {
        // The example and the criteria are applied together, with results ordered by ascending id.
        return dao.list(GeoLocation.class, example, criterions, Arrays.asList(Order.asc("id")));
    }

    @Override
    public List<WifiPoint> listWifiPoint(List<? extends Criterion> criterions) {
        return dao.list(WifiPoint.class, criterions);
    }

    @Override
    public List<WifiPointLog> listWifiPointLog(List<? extends Criterion> criterions) {
        return dao.list(WifiPointLog.class, criterions);
    }

    @Override
    public List<Bank> listBank() {
        return dao.list(Bank.class);
    }

}
