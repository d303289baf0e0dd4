/*
 * Maintains per-staff, per-year leave entitlement records. It creates them with prorated initial
 * allowances and recalculates days used, compensatory days earned and amounts carried over from
 * the previous year. Initial allowances come from position records, weighted by how many days of
 * the year each record covers, and sick leave is raised to a floor. Used days are summed from
 * approved leaves in the calendar year, with split leaves counted through their revisions.
 * Carry-over figures read the previous year's record, so a change to one year is pushed forward by
 * recalculating each following year in turn.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.ApplicationConstants;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class AnnualPolicyServiceImpl implements AnnualPolicyService {
    //SL
    public final static BigDecimal DEFAULT_SL_DAYS = new BigDecimal(6);

    @Inject
    private Dao dao;
    @Inject
    private Session session;
    @Inject
    private LeaveService leaveService;
    @Inject
    private AppService appService;
    @Inject
    private StaffService staffService;

    @Override
    public AnnualPolicy findAnnualPolicy(Long annualPolicyId) {
        return dao.findById(AnnualPolicy.class, annualPolicyId);
    }

    @Override
    public AnnualPolicy findAnnualPolicy(Long annualPolicyId, Long companyId, List<Long> departmentIds, List<Long> supervisorIds) {
        AnnualPolicy annualPolicy = appService.findOneByStaff(AnnualPolicy.class, annualPolicyId, null, companyId, departmentIds,
                supervisorIds);
        return annualPolicy;
    }

    @Override
    public AnnualPolicy findAnnualPolicy(Long staffId, Integer year) {
        return dao.findOne(AnnualPolicy.class, Arrays.<SimpleExpression>asList(
                Restrictions.eq("staff.id", staffId),
                Restrictions.eq("year", year)));
    }

    @Override
    public void deleteAnnualPolicy(Long annualPolicyId) {
        dao.delete(AnnualPolicy.class, annualPolicyId);
    }

    @Override
    public List<AnnualPolicy> listAnnualPolicy(List<? extends Criterion> criterions) {
        return dao.list(AnnualPolicy.class, criterions);
    }


    /**
     * Persists the edited record first and recalculates its used and earned days in place. It then
     * starts the forward chain from the next year, so carry-over into later years reflects the
     * change.
     */
    @Override
    public void saveOrUpdateAnnualPolicy(AnnualPolicy annualPolicy) {
        dao.saveOrUpdate(annualPolicy);
        Integer year = annualPolicy.getYear();
        Long staffId = annualPolicy.getStaffId();
        calculateAnnualPolicy(staffId, year, annualPolicy);
        calculateAnnualPolicy(staffId, year + 1);
    }

    @Override
    public void calculateAnnualPolicy(Long staffId, Integer year) {
        AnnualPolicy annualPolicy = findAnnualPolicy(staffId, year);
        // Only a record with an id is recalculated, and the method then recurses into the next
        // year. The chain ends at the first year whose record has no id.
        if(annualPolicy.getId()!=null){
            calculateAnnualPolicy(staffId, year, annualPolicy);
            dao.saveOrUpdate(annualPolicy);
            calculateAnnualPolicy(staffId, year+1);
        }
    }

    /**
     * Works on the half-open range from the first day of the year up to the first day of the next.
     * Transfer values are written only for non-manual records, so manually entered carry-overs
     * survive recalculation.
     */
    private void calculateAnnualPolicy(Long staffId, Integer year, AnnualPolicy annualPolicy){
        Date begin = CalendarHelper.firstDayOfYear(year);
        Date end = CalendarHelper.firstDayOfYear(year + 1);
        BigDecimal[] daysUsed = calculateDaysUsed(staffId, begin, end);
        Staff staff = dao.findById(Staff.class, staffId);
        // transfer values are only recalculated when not set manually
        if(!annualPolicy.getManual()){
            //转入年假
            BigDecimal tfLeave = calculateTransferLeave(year, staff);
            annualPolicy.setTfLeave(tfLeave);
            //转入调休
            BigDecimal tfcl = calculateTransferCL(year, staff);
            annualPolicy.setTfcl(tfcl);
        }
        // Slots are filled by the position of each leave type id in
        // AnnualPolicy.LEAVE_TYPE_ARRAY_ID, so these setters rely on that list's order.
        annualPolicy.setAlDaysUsed(daysUsed[0]);
        annualPolicy.setSlDaysUsed(daysUsed[1]);
        annualPolicy.setMlDaysUsed(daysUsed[2]);
        annualPolicy.setMaDaysUsed(daysUsed[3]);
        annualPolicy.setClDaysUsed(daysUsed[4]);
        annualPolicy.setCoDaysUsed(daysUsed[5]);
        annualPolicy.setNpDaysUsed(daysUsed[6]);
        annualPolicy.setPlDaysUsed(daysUsed[7]);

        BigDecimal tavd = calculateClDaysOfWorkAtHoliday(staffId, year, begin, end);
        annualPolicy.setClDays(tavd);
        dao.saveOrUpdate(annualPolicy);
    }

    /**
     * Counts approved leaves that lie inside the range. A leave with revisions in the range is
     * skipped and its revisions are counted instead. So a 5-day leave split into 3 and 2 adds 5,
     * not 10.
     */
    private BigDecimal[] calculateDaysUsed(Long staffId, Date begin, Date end) {
        BigDecimal[] daysUsed = new BigDecimal[8];
        List<Leave> leaves = listApprovedLeaves(staffId, begin, end);
        List<LeaveRevision> leaveRevisions = listLeaveRevision(staffId, begin, end);
        //分割过后的LeaveId
        List<Long> leaveIds = listLeaveIdByLeaveRevision(staffId, begin, end);
        Arrays.fill(daysUsed, BigDecimal.ZERO);
        for (Leave leave : leaves) {
            //跳过已分割的leave
            if(leaveIds.contains(leave.getId())) {
                continue;
            }
            calculateDaysUsed(daysUsed, leave.getTypeId(), leave.getDays());
        }
        for (LeaveRevision leaveRevision : leaveRevisions) {
            calculateDaysUsed(daysUsed, leaveRevision.getTypeId(), leaveRevision.getDays());
        }
        return daysUsed;
    }

    private void calculateDaysUsed(BigDecimal[] daysUsed, Long typeId, BigDecimal days) {
        // A type id missing from LEAVE_TYPE_ARRAY_ID gives index -1, and its days are ignored.
        int index = AnnualPolicy.LEAVE_TYPE_ARRAY_ID.indexOf(typeId);
        if (index > -1) {
            daysUsed[index] = MathHelper.sum(daysUsed[index], days);
        }
    }

    /**
     * 加班转调休
     */
    private BigDecimal calculateClDaysOfWorkAtHoliday(Long staffId, Integer year, Date begin, Date end) {
        List<WorkAtHolidayRevision> revisions = dao.list(WorkAtHolidayRevision.class, Arrays.<SimpleExpression>asList(
                Restrictions.eq("staff.id", staffId), Restrictions.ge("date", begin), Restrictions.lt("date", end)));
        // Revised entries count through their revision's clDays, and their original rows are
        // excluded by id below so that no entry counts twice. The placeholder id keeps the NOT IN
        // list non-empty even when there are no revisions.
        List<Long> workAtHolidayIds = new ArrayList<Long>();
        workAtHolidayIds.add(ApplicationConstants.NEGATIVE_ONE);
        BigDecimal total = BigDecimal.ZERO;
        for (WorkAtHolidayRevision revision : revisions) {
            workAtHolidayIds.add(revision.getWorkAtHolidayId());
            total = MathHelper.sum(total, revision.getClDays());
        }
        // Only valid, unrevised originals dated in the range add their clDays to the total.
        BigDecimal b1 = (BigDecimal) dao.sum(WorkAtHoliday.class, Arrays.<Criterion>asList(
                Restrictions.eq("staff.id", staffId), Restrictions.ge("date", begin), Restrictions.lt("date", end),
                Restrictions.eq("valid", YesOrNo.YES),
                Restrictions.not(Restrictions.in("id", workAtHolidayIds))), "clDays");
        total = MathHelper.sum(total, b1);
        return total;
    }

    private List<Leave> listApprovedLeaves(Long staffId, Date begin, Date end) {
        // Matches only leaves whose begin date is on or after begin and whose end date is before
        // end.
        return leaveService.listLeave(Arrays.<SimpleExpression>asList(
                Restrictions.eq("staff.id", staffId), Restrictions.ge("beginDate", begin), Restrictions.lt("endDate", end),
                Restrictions.eq("status", DataStatus.APPROVED)));
    }

    private List<LeaveRevision> listLeaveRevision(Long staffId, Date begin, Date end) {
        return dao.list(LeaveRevision.class, Arrays.<SimpleExpression>asList(
                Restrictions.eq("staff.id", staffId), Restrictions.ge("date", begin), Restrictions.lt("endDate", end)));
    }

    private List<Long> listLeaveIdByLeaveRevision(Long staffId, Date begin, Date end) {
        // Returns the distinct ids of leaves that have at least one revision in the range, using a
        // group-by projection. calculateDaysUsed uses these ids to skip split leaves.
        return dao.listByProjection(LeaveRevision.class, Arrays.<SimpleExpression>asList(
                Restrictions.eq("staff.id", staffId), Restrictions.ge("date", begin), Restrictions.lt("endDate", end)),
                Arrays.asList(Order.asc("leave.id")), Projections.groupProperty("leave.id"));
    }

    @Override
    public void createAnnualPolicyByYear(Integer year, Long companyId) {
        // Only active staff of the company are considered. A record is created only when none
        // exists for that staff and year, so repeated runs create no duplicates.
        List<Staff> list = dao.list(Staff.class, Arrays.<SimpleExpression>asList(
                Restrictions.eq("company.id", companyId),
                Restrictions.eq("staffStatus", StaffStatus.ACTIVE)
        ));
        for(Staff staff:list){
            Integer count = dao.count(AnnualPolicy.class, Arrays.<SimpleExpression>asList(
                    Restrictions.eq("staff.id", staff.getId()),
                    Restrictions.eq("year", year)
            ));
            if(count==0)
                createAnnualpolicy(year, staff);
        }
    }

    @Override
    public void recalculatedAnnualPolicyByYear(Integer year, Long companyId) {
        // Re-derives initial allowances for every existing record of the company's staff in the
        // year. Records whose staff have no position records for the last day of the year are left
        // unchanged.
        List<AnnualPolicy> annualPolicies = session.createCriteria(AnnualPolicy.class)
                .createAlias("staff", "staff").createAlias("staff.company", "company")
                .add(Restrictions.eq("company.id", companyId)).add(Restrictions.eq("year", year)).list();
        Company company = dao.findById(Company.class, companyId);
        for(AnnualPolicy annualPolicy:annualPolicies){
            Date lastDayOfYear = CalendarHelper.lastDayOfYear(year);
            Long staffId = annualPolicy.getStaffId();
            List<PositionRecord> positionRecords = staffService.listPositionRecord(staffId, lastDayOfYear);
            if (!positionRecords.isEmpty()) {
                calculateInitDays(year, annualPolicy.getStaff(), lastDayOfYear, positionRecords, annualPolicy, company.getCreateYear());
            }
        }
    }

    @Override
    public void createAnnualpolicy(Integer year, Staff staff) {
        Date lastDayOfYear = CalendarHelper.lastDayOfYear(year);
        Long staffId = staff.getId();
        List<PositionRecord> positionRecords = staffService.listPositionRecord(staffId, lastDayOfYear);
        // With no position records, no record is created for that staff and year.
        if (!positionRecords.isEmpty()) {
            AnnualPolicy ap = new AnnualPolicy();
            ap.setStaffId(staffId);
            ap.setYear(year);
            calculateInitDays(year, staff, lastDayOfYear, positionRecords, ap, null);
        }
    }

    /**
     * Sets transfer values unless the record is manual. It then stores each prorated allowance
     * rounded half-even to two decimals and saves the record.
     */
    @Override
    public void calculateInitDays(Integer year, Staff staff, Date lastDayOfYear, List<PositionRecord> positionRecords,
                                  AnnualPolicy ap, Integer createYear) {
        //not manual: reset transfer data
        if(!ap.getManual()){
            //转入年假
            BigDecimal tfLeave = calculateTransferLeave(year, staff);
            ap.setTfLeave(tfLeave);
            //转入调休
            BigDecimal tfcl = calculateTransferCL(year, staff);
            ap.setTfcl(tfcl);
        }
        //0-al 1-sl 2-ma 3-ml 4-cl 5-pl
        BigDecimal[] arrayDays = getArrayDays(year, lastDayOfYear, positionRecords, staff);
        ap.setInitAlDays(arrayDays[0].setScale(2, BigDecimal.ROUND_HALF_EVEN));
        BigDecimal sl = arrayDays[1].setScale(2, BigDecimal.ROUND_HALF_EVEN);
        // For example, a prorated 4.50 sick-leave days becomes 6, while 8.25 stays 8.25.
        ap.setInitSlDays(sl.compareTo(DEFAULT_SL_DAYS) > 0 ? sl : DEFAULT_SL_DAYS);
        ap.setInitMaDays(arrayDays[2].setScale(2, BigDecimal.ROUND_HALF_EVEN));
        ap.setInitMlDays(arrayDays[3].setScale(2, BigDecimal.ROUND_HALF_EVEN));
        ap.setInitCoDays(arrayDays[4].setScale(2, BigDecimal.ROUND_HALF_EVEN));
        ap.setInitPlDays(arrayDays[5].setScale(2, BigDecimal.ROUND_HALF_EVEN));
        dao.saveOrUpdate(ap);
    }

    /**
     * Prorates each position record's allowances over the part of the year it covers. The period
     * starts at the hire date in the hire year and at the first day of the year otherwise. Records
     * are taken in list order, and each is capped at the end carried from the record before it.
     * The loop stops at the first record effective on or before the period start, so the walk runs
     * from the latest record back to earlier ones.
     */
    private BigDecimal[] getArrayDays(Integer year, Date lastDayOfYear, List<PositionRecord> positionRecords, Staff staff) {
        ListIterator<PositionRecord> listIterator = positionRecords.listIterator();
        boolean isHireYear = year.equals(CalendarHelper.getYear(staff.getHireDate()));
        Date begin = isHireYear ? staff.getHireDate() : CalendarHelper.firstDayOfYear(year);
        Date end = lastDayOfYear, firstDay;
        BigDecimal total = new BigDecimal(appService.getActualMaximum(year));//当年天数
        boolean next = true;
        BigDecimal[] arrayDays = new BigDecimal[6];
        Arrays.fill(arrayDays, BigDecimal.ZERO);
        while (listIterator.hasNext() && next) {
            PositionRecord posRecord = listIterator.next();
            firstDay = nvl(begin, posRecord.getEffectiveDate());
            end = getEnd(posRecord.getEndDate(), end);
            // Example with a 365-day total: a record giving 12 annual-leave days over 184 days
            // adds 12*184/365 = 6.0493. An earlier record giving 10 days over 181 days adds
            // 4.9589, and the sum is later rounded to 11.01.
            int days = CalendarHelper.getDatesBetween(firstDay, end).length;
            BigDecimal proportion = new BigDecimal(days).divide(total, 2, BigDecimal.ROUND_HALF_EVEN);
            arrayDays[0] = appService.sum(arrayDays[0], percentage(posRecord.getAnnualLeave(), days, total));
            arrayDays[1] = appService.sum(arrayDays[1], percentage(posRecord.getSickLeave(), days, total));
            arrayDays[2] = appService.sum(arrayDays[2], percentage(posRecord.getMarriageLeave(), days, total));
            arrayDays[3] = appService.sum(arrayDays[3], percentage(posRecord.getMaternityLeave(), days, total));
            arrayDays[4] = appService.sum(arrayDays[4], percentage(posRecord.getCompassionateLeave(), days, total));
            arrayDays[5] = appService.sum(arrayDays[5], percentage(posRecord.getPaternityLeave(), days, total));
            // continue with earlier records while this one starts after the period start
            next = begin.before(firstDay);
        }
        return arrayDays;
    }

    /**
     * Returns the earlier of the record's end and the current end. A null record end keeps the
     * current end.
     */
    private Date getEnd(Date lastDay, Date end) {
        return lastDay != null && lastDay.before(end) ? lastDay : end;
    }

    /**
     * Returns the later of the period start and the record's effective date.
     */
    private Date nvl(Date begin, Date effectiveDate) {
        return begin.before(effectiveDate) ? effectiveDate : begin;
    }

    /**
     * Multiplies by days before dividing by total to four decimals half-even. This keeps precision
     * until the final two-decimal rounding.
     */
    private BigDecimal percentage(BigDecimal b, int days, BigDecimal total) {
        return MathHelper.multiply(days, b).divide(total, 4, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Returns zero when no rule applies, when the rule disallows carrying outstanding leave, or
     * when it sets no cap. Otherwise the previous year's balance is alDaysTotal plus the amount
     * from getALTransferTaken, minus alTaken and alDaysUsed, capped at the rule's days. For
     * example, 12 + 2 − (1 + 8) = 5, and a cap of 3 gives 3. A balance below the cap, including a
     * negative one, is returned as is.
     */
    private BigDecimal calculateTransferLeave(Integer year, Staff staff) {
        Date lastDayOfYear = CalendarHelper.lastDayOfYear(year);
        Rule rule = appService.findRuleByCompanyIdAndDate(staff.getCompanyId(), lastDayOfYear);
        if (rule.getId() == null || !rule.getOutstandingAnnualLeave() || rule.getDays() == null)
            return BigDecimal.ZERO;
        Integer day = rule.getDay(), month = rule.getMonth();
        Date validDate = CalendarHelper.createDate(year - 1, day != 0 ? month - 1 : month, day);
        AnnualPolicy previous = findAnnualPolicy(staff.getId(), year - 1);
        BigDecimal tfLeave = leaveService.getALTransferTaken(previous.getTfLeave(), staff.getId(),
                previous.getYear(), validDate, previous.getManually());
        BigDecimal days = new BigDecimal(rule.getDays());
        BigDecimal balance = MathHelper.subtract(MathHelper.sum(previous.getAlDaysTotal(), tfLeave),
                MathHelper.sum(previous.getAlTaken(), previous.getAlDaysUsed()));
        return balance.compareTo(days) > 0 ? days:balance;
    }

    /**
     * Carry-over of compensatory days is the previous year's initial, earned and transferred-in
     * days minus those used, with no cap. For example, 2 + 3 + 1 − 4 = 2.
     */
    private BigDecimal calculateTransferCL(Integer year, Staff staff){
        AnnualPolicy previous = findAnnualPolicy(staff.getId(), year-1);
        BigDecimal sum = MathHelper.sum(previous.getInitClDays(), previous.getClDays(), previous.getTfcl());
        return MathHelper.subtract(sum, previous.getClDaysUsed());
    }


    /**
     * Returns true for any year other than the current one. For the current year it returns true
     * only once today has reached the first anniversary of the hire date, so someone hired less
     * than a year ago gets false.
     */
    @Override
    public boolean isAnniversary(Integer year, Long staffId) {
        Integer thisYear = CalendarHelper.yearOfToday();
        if(year.compareTo(thisYear)==0){
            Date today = CalendarHelper.today();
            Staff staff = dao.findById(Staff.class, staffId);
            Date hireDate = staff.getHireDate();
            Integer hireYear = CalendarHelper.getYear(hireDate);
            Integer hireMonth = CalendarHelper.getMonth(hireDate);
            Integer hireDay = CalendarHelper.getDayOfMonth(hireDate);
            Date anniversaryDate = CalendarHelper.createDate(hireYear+1, hireMonth, hireDay);
            if(today.compareTo(anniversaryDate)>=0)
                return true;
            else
                return false;
        }
        return true;
    }

}
