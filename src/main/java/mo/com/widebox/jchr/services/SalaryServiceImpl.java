/*
 * Builds, recalculates, adjusts, uploads into, locks and unlocks the monthly payroll records
 * (MonthlySalary) of a company's staff. createRegularPayroll, createOtherPayroll and
 * recalculatePayroll share one pipeline. They work out the company's cutoff window and the
 * calendar month, then load no-pay leaves, paid OT and holiday work once for the whole staff set.
 * For each record they then run calculateMonthlySalary (prorated pay items, no-pay leave, SSF,
 * non-taxable housing), then handleAdjustment (adjustments, revisions, leave payouts), then
 * calculateMonthlyNetPay (total, tax, net pay, save). That order matters because each step reads
 * fields the previous one wrote. The isStopper checks report whether attendance-type data for the
 * month is still pending, and unlockStaff reverses those confirmations for one staff member.
 */
package mo.com.widebox.jchr.services;

import static java.lang.Boolean.TRUE;
import static mo.com.widebox.jchr.entities.Company.SUPER_COMPANY_ID;
import static mo.com.widebox.jchr.entities.LeaveType.NP_ID;
import static mo.com.widebox.jchr.entities.NonTaxableType.TYPE_404;
import static mo.com.widebox.jchr.entities.enums.DataStatus.APPROVED;
import static mo.com.widebox.jchr.entities.enums.DataStatus.SUBMITTED;
import static mo.com.widebox.jchr.entities.enums.PayrollType.END_OF_CONTRACT;
import static mo.com.widebox.jchr.entities.enums.PayrollType.IMMEDIATE_SEPARATION;
import static mo.com.widebox.jchr.entities.enums.PayrollType.PREPAY;
import static mo.com.widebox.jchr.entities.enums.PayrollType.REGULAR_PAYROLL;
import static mo.com.widebox.jchr.entities.enums.PayrollType.RESIGN;
import static mo.com.widebox.jchr.entities.enums.PayrollType.RETIREMENT;
import static mo.com.widebox.jchr.entities.enums.PayrollType.TERM_WO_CAUSE;
import static mo.com.widebox.jchr.entities.enums.PayrollType.TERM_W_CAUSE;
import static mo.com.widebox.jchr.entities.enums.PayrollType.UNPAID_INCOME;
import static mo.com.widebox.jchr.entities.enums.ProcessingOTMethod.MONEY;
import static mo.com.widebox.jchr.entities.enums.SalaryType.HOURLY;
import static mo.com.widebox.jchr.entities.enums.SalaryType.MONTHLY;
import static mo.com.widebox.jchr.entities.enums.StaffStatus.ACTIVE;
import static mo.com.widebox.jchr.entities.enums.YesOrNo.NO;
import static mo.com.widebox.jchr.entities.enums.YesOrNo.YES;
import static mo.com.widebox.jchr.internal.ApplicationConstants.DEFAULT_MONTH_DAYS;
import static mo.com.widebox.jchr.internal.ApplicationConstants.NEGATIVE_ONE;
import static one.widebox.foggyland.utils.MathHelper.product;
import static one.widebox.foggyland.utils.MathHelper.subtract;
import static one.widebox.foggyland.utils.MathHelper.sum;
import static org.hibernate.criterion.Order.asc;
import static org.hibernate.criterion.Order.desc;
import static org.hibernate.criterion.Restrictions.between;
import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ge;
import static org.hibernate.criterion.Restrictions.in;
import static org.hibernate.criterion.Restrictions.le;
import static org.hibernate.criterion.Restrictions.not;
import static org.hibernate.criterion.Restrictions.or;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import mo.com.widebox.jchr.dtos.SalaryRow;
import mo.com.widebox.jchr.entities.Adjustment;
import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Bonus;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.NoTaxHousing;
import mo.com.widebox.jchr.entities.NonTaxable;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.entities.OtRevision;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.RosterConfirmed;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.SalaryConfirmed;
import mo.com.widebox.jchr.entities.SpecialShift;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.SalaryMainType;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StopperType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.GaesHtmlCellParser;
import mo.com.widebox.jchr.internal.SalaryTaxCalculator;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;
import one.widebox.foggyland.tapestry5.services.jxl.HtmlCell;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class SalaryServiceImpl implements SalaryService
{
    /**
     * Payroll types that count as separations: only for these does handleAdjustment cash out the
     * remaining annual, compensation and hourly leave balances.
     */
    private final static List<PayrollType> RESIGN_ARRAY = Arrays.asList(RESIGN, END_OF_CONTRACT, TERM_W_CAUSE, TERM_WO_CAUSE, RETIREMENT, IMMEDIATE_SEPARATION);

    /**
     * Passed to the tax calculator in place of the real birthdate when the staff's disabledPerson
     * flag is YES; how that date changes the tax is decided inside SalaryTaxCalculator.
     */
    private final static Date DISABLED_PERSON_DATE = CalendarHelper.createDate(1900, 0, 1);
    /**
     * Index of the first data row in an uploaded salary sheet; row 0 carries the year, month and
     * type cells read by yearAndMonthAndType.
     */
    private static final int UPLOAD_SALARY_START_ROW = 3;

    @Inject
    private Dao dao;
    @Inject
    private Session session;
    @Inject
    private StaffService staffService;
    @Inject
    private LeaveService leaveService;
    @Inject
    private AppService appService;
    @Inject
    private RosterService rosterService;
    @Inject
    private RevisionService revisionService;
    @Inject
    private AnnualPolicyService annualPolicyService;
    @Inject
    private AttendanceService attendanceService;

    /**
     * Each record is only recomputed: calculateMonthlyNetPay rebuilds total, tax and net pay from
     * the record's current fields and saves it, so no separate save is needed here.
     */
    @Override
    public void saveOrUpdateMonthlySalaries(List<MonthlySalary> monthlySalaries)
    {
        for (MonthlySalary mSalary : monthlySalaries)
        {
            calculateMonthlyNetPay(mSalary);
        }
    }

    @Override
    public void saveOrUpdateBonus(List<Bonus> bonus)
    {
        for (Bonus b : bonus)
        {
            dao.saveOrUpdate(b);
        }
    }

    /**
     * Returns the ids of staff who already have a payroll record for the month, so that the
     * creation queries can exclude them.
     */
    @Override
    public List<Long> listStaffIdsForPayroll(Long companyId, Integer year, Integer month, PayrollType payrollType)
    {
        Criteria crit = session.createCriteria(MonthlySalary.class)
                .createAlias("staff", "staff")
                .add(Restrictions.eq("year", year))
                .add(Restrictions.eq("month", month))
                .add(Restrictions.eq("staff.company.id", companyId));
        // For any type other than PREPAY, prepay records are ignored, so a staff member who so far
        // has only a prepay still counts as needing this payroll; when creating a PREPAY, every
        // existing record excludes the staff.
        if (!PREPAY.equals(payrollType))
        {
            crit.add(Restrictions.ne("payrollType", PREPAY));
        }
        // The projection yields the id list that is returned; createRegularPayroll appends
        // NEGATIVE_ONE a second time, and the duplicate does not change the NOT IN result.
        List<Long> list = crit.setProjection(Projections.property("staff.id"))
                .list();
        // Avoid empty-list exception
        list.add(NEGATIVE_ONE);
        return list;
    }

    @Override
    public List<Staff> listStaffOfNeedCreate(Long companyId, Integer year, Integer month,
                                             List<Long> staffIdsForPayroll, PayrollType payrollType)
    {
        // The month argument is 1-based while CalendarHelper takes a 0-based month, hence month -
        // 1 for the start; the end passes month (the next 0-based month) with day 0, which the
        // code uses as the last day of the target month.
        Date begin = CalendarHelper.firstDayOfMonth(year, month - 1);
        Date end = CalendarHelper.createDate(year, month, 0);

        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("company.id", companyId));

        // not included the staff on the created payroll
        crits.add(Restrictions.not(Restrictions.in("id", staffIdsForPayroll)));
        // UNPAID_INCOME takes anyone hired by month end, whether or not they have since left.
        if (PayrollType.UNPAID_INCOME.equals(payrollType))
        {
            crits.add(Restrictions.le("hireDate", end));
        }
        else if (RESIGN.equals(payrollType))
        {
            // RESIGN
            crits.add(Restrictions.isNotNull("lastDay"));
            // RESIGN takes only staff whose last day falls inside the month; the other separation
            // types go through the general branch below.
            crits.add(Restrictions.between("lastDay", begin, end));
        }
        else
        {
            // hireDate <= end && (lastDay IS NULL || (lastDay IS NOT NULL && lastDay >= begin))
            crits.add(Restrictions.le("hireDate", end));
            // General case: hired by month end and either still employed or leaving on or after
            // the first of the month, so someone leaving mid-month is still paid for that month.
            crits.add(Restrictions.or(Restrictions.isNull("lastDay"),
                    Restrictions.and(Restrictions.isNotNull("lastDay"), Restrictions.ge("lastDay", begin))));
        }
        return dao.list(Staff.class, crits);
    }

    /**
     * Id-only counterpart used to scope the data preloaded for a regular payroll; unlike
     * listStaffOfNeedCreate it filters on staffStatus and terminatedDate rather than lastDay and
     * ignores the payroll type. The loaded leaves, OT and holiday work are later matched to each
     * staff member by id.
     */
    private List<Long> listStaffIdsOfNeedCreate(Long companyId, Integer year, Integer month, List<Long> staffIdsForPayroll)
    {
        Date begin = CalendarHelper.firstDayOfMonth(year, month - 1);
        Date end = CalendarHelper.createDate(year, month, 0);

        List<Long> list = dao.listByProjection(Staff.class, Arrays.asList(
                le("hireDate", end),
                or(
                        eq("staffStatus", ACTIVE),
                        ge("terminatedDate", begin)),
                eq("company.id", companyId),
                not(in("id", staffIdsForPayroll))),
                Arrays.asList(Order.asc("id")),
                Projections.property("id"));
        // Avoid empty-list exception
        list.add(NEGATIVE_ONE);
        return list;
    }

    /**
     * Picks the housing cap that applies at the given date, which callers pass as the end of the
     * cutoff window. The company's own newest record with begin on or before that date comes
     * first, then the super company's. The result is a new unsaved NoTaxHousing, with a null id,
     * when the company's openAnnualProfessionalTax flag is not TRUE or when nothing matches.
     * handleArrays and the no-change variant read a null id as "all housing is taxable".
     */
    private NoTaxHousing lastNoTaxHousing(Company company, Date beginByCutoffDate)
    {
        if (!TRUE.equals(company.getOpenAnnualProfessionalTax()))
        {
            return new NoTaxHousing();
        }
        List<NoTaxHousing> noTaxHousings = dao.list(NoTaxHousing.class, Arrays.asList(
                eq("companyId", company.getId()),
                le("begin", beginByCutoffDate)), desc("begin"));
        if (!noTaxHousings.isEmpty())
        {
            return noTaxHousings.get(0);
        }
        noTaxHousings = dao.list(NoTaxHousing.class, Arrays.asList(
                eq("companyId", SUPER_COMPANY_ID),
                le("begin", beginByCutoffDate)), desc("begin"));
        return !noTaxHousings.isEmpty() ? noTaxHousings.get(0) : new NoTaxHousing();
    }

    /**
     * Recomputes existing records in place. handleBalance is not called here, so a carried-forward
     * balance adjustment made at creation is not duplicated; it is simply summed again with the
     * other adjustment rows.
     */
    @Override
    public void recalculatePayroll(List<MonthlySalary> monthlySalaries, Integer year, Integer month, Long companyId)
    {
        Company company = dao.findById(Company.class, companyId);
        Integer cutoffDate = company.getCutoffDate();
        Date beginByCutoffDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endByCutoffDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);

        List<Long> staffIdsOfNeedRecreate = new ArrayList<Long>();
        // Avoid empty list exception.
        staffIdsOfNeedRecreate.add(NEGATIVE_ONE);
        for (MonthlySalary mSalary : monthlySalaries)
        {
            staffIdsOfNeedRecreate.add(mSalary.getStaffId());
        }

        // Leaves, OT and holiday work come from the cutoff window, while prorating below uses the
        // calendar month (beginByMonth/endByMonth); the two ranges can differ when the company's
        // cutoff date is not month end.
        List<Leave> noPayLeaves = listNoPayLeave(staffIdsOfNeedRecreate, beginByCutoffDate, endByCutoffDate, year, month);
        List<Attendance> ots = listOT(staffIdsOfNeedRecreate, beginByCutoffDate, endByCutoffDate);
        List<WorkAtHoliday> workAtHolidays = listWorkAtHoliday(staffIdsOfNeedRecreate, beginByCutoffDate, endByCutoffDate);

        // The rule in force at the end of the cutoff window supplies the month and day that bound
        // transferred annual leave (see getValidDateForTfLeave).
        Rule rule = appService.findRuleByCompanyIdAndDate(companyId, endByCutoffDate);
        Date beginByMonth = CalendarHelper.createDate(year, month - 1, 1);
        Date endByMonth = CalendarHelper.createDate(year, month, 0);
        Date validDateForTfLeave = getValidDateForTfLeave(rule, year);
        NoTaxHousing noTaxHousing = lastNoTaxHousing(company, endByCutoffDate);

        // The order per record matters: pay items first, then the adjustment total that depends on
        // leave payouts, then net pay, which sums both.
        for (MonthlySalary mSalary : monthlySalaries)
        {
            calculateMonthlySalary(mSalary, mSalary.getStaff(), beginByMonth, endByMonth, rule, noPayLeaves, ots, workAtHolidays, companyId, noTaxHousing);
            handleAdjustment(mSalary, beginByCutoffDate, endByCutoffDate, validDateForTfLeave, company.getCreateYear());
            calculateMonthlyNetPay(mSalary);
            dao.saveOrUpdate(mSalary);
        }
    }

    /**
     * Creates a regular (or other bulk) payroll for the staff in selectedIds who do not already
     * have one for the month. Staff outside selectedIds are skipped even though their data was
     * preloaded.
     */
    @Override
    public List<MonthlySalary> createRegularPayroll(Integer year, Integer month, Long companyId, List<Long> selectedIds, PayrollType payrollType)
    {
        List<Long> staffIdsForPayroll = listStaffIdsForPayroll(companyId, year, month, payrollType);
        staffIdsForPayroll.add(NEGATIVE_ONE);
        List<Staff> staffs = listStaffOfNeedCreate(companyId, year, month, staffIdsForPayroll, payrollType);
        List<Long> staffIdsOfNeedCreate = listStaffIdsOfNeedCreate(companyId, year, month, staffIdsForPayroll);

        Company company = dao.findById(Company.class, companyId);
        Integer cutoffDate = company.getCutoffDate();
        Date beginByCutoffDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endByCutoffDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);

        List<Leave> noPayLeaves = listNoPayLeave(staffIdsOfNeedCreate, beginByCutoffDate, endByCutoffDate, year, month);
        List<Attendance> ots = listOT(staffIdsOfNeedCreate, beginByCutoffDate, endByCutoffDate);
        List<WorkAtHoliday> workAtHolidays = listWorkAtHoliday(staffIdsOfNeedCreate, beginByCutoffDate, endByCutoffDate);

        Rule rule = appService.findRuleByCompanyIdAndDate(companyId, endByCutoffDate);
        // Prior-month regular payrolls with a prepay and a non-zero net pay; their net pay is
        // carried into this month as an adjustment by handleBalance.
        List<MonthlySalary> lmsByBalances = listLastMonthlySalaryByBalance(year, month, selectedIds);
        Date beginByMonth = CalendarHelper.createDate(year, month - 1, 1);
        Date endByMonth = CalendarHelper.createDate(year, month, 0);

        List<MonthlySalary> monthlySalaries = new ArrayList<MonthlySalary>();

        Date validDateForTfLeave = getValidDateForTfLeave(rule, year);
        NoTaxHousing noTaxHousing = lastNoTaxHousing(company, endByCutoffDate);

        for (Staff staff : staffs)
        {
            Long staffId = staff.getId();
            if (!selectedIds.contains(staffId))
            {
                continue;
            }
            MonthlySalary mSalary = new MonthlySalary();
            mSalary.setSettlementMethod(staff.getSettlementMethod());
            mSalary.setPayrollType(payrollType);
            mSalary.setYear(year);
            mSalary.setMonth(month);
            mSalary.setStaffId(staffId);

            // Saved before calculating so the record has an id: calculateNonTaxableAllowance looks
            // up NonTaxable rows by that id, and handleBalance attaches its adjustment to it.
            dao.saveOrUpdate(mSalary);
            calculateMonthlySalary(mSalary, staff, beginByMonth, endByMonth, rule, noPayLeaves, ots, workAtHolidays, companyId, noTaxHousing);
            dao.saveOrUpdate(mSalary);
            // Must run before handleAdjustment, which sums every Adjustment row of the salary,
            // including the balance row created here.
            handleBalance(lmsByBalances, mSalary.getId(), staffId);
            handleAdjustment(mSalary, beginByCutoffDate, endByCutoffDate, validDateForTfLeave, company.getCreateYear());
            calculateMonthlyNetPay(mSalary);
            monthlySalaries.add(mSalary);
        }
        return monthlySalaries;
    }

    /**
     * Null year or month answers false without querying; otherwise any record of any payroll type
     * for that staff and month counts.
     */
    @Override
    public boolean hasMonthlySalary(Long staffId, Integer year, Integer month)
    {
        if (year == null || month == null)
        {
            return false;
        }
        long count = dao.count(MonthlySalary.class, Arrays.asList(
                eq("staff.id", staffId),
                eq("year", year),
                eq("month", month)));
        if (count > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Turns the rule's 1-based month and day into a date in the given year. With day 0 the month
     * is left unchanged, so CalendarHelper's day 0 of the next 0-based month gives the last day of
     * the rule's month. For example, month 3 with day 31 builds createDate(year, 2, 31), and month
     * 3 with day 0 builds createDate(year, 3, 0). Both day and month must be non-null because they
     * are unboxed.
     */
    private Date getValidDateForTfLeave(Rule rule, Integer year)
    {
        Integer day = rule.getDay();
        Integer month = rule.getMonth();
        return CalendarHelper.createDate(year, day != 0 ? month - 1 : month, day);
    }

    /**
     * Adds at most one adjustment, carrying the first matching prior record's net pay (positive or
     * negative) into the current salary with a system-generated remark; staff with no match get
     * nothing.
     */
    private void handleBalance(List<MonthlySalary> msByBalances, Long currentMonthlySalaryId, Long staffId)
    {
        for (MonthlySalary monthlySalary : msByBalances)
        {
            if (staffId.equals(monthlySalary.getStaffId()))
            {
                Adjustment adjustment = new Adjustment();
                adjustment.setMonthlySalaryId(currentMonthlySalaryId);
                adjustment.setCreateDate(new Date());
                adjustment.setAmount(monthlySalary.getNetPay());
                adjustment.setRemark("[系統自動]上月差額。");
                dao.saveOrUpdate(adjustment);
                return;
            }
        }
    }

    /**
     * Looks at the previous month, wrapping January to December of the prior year (year 2024 month
     * 1 queries 2023/12). Only regular payrolls that had a positive prepay and still left a
     * non-zero net pay are kept.
     */
    private List<MonthlySalary> listLastMonthlySalaryByBalance(Integer year, Integer month, List<Long> staffIds)
    {
        List<MonthlySalary> arrays = new ArrayList<MonthlySalary>();
        List<MonthlySalary> monthlySalaries = dao.list(MonthlySalary.class, Arrays.asList(
                eq("payrollType", REGULAR_PAYROLL),
                in("staff.id", staffIds),
                eq("year", month == 1 ? year - 1 : year),
                eq("month", month == 1 ? 12 : month - 1)));
        for (MonthlySalary monthlySalary : monthlySalaries)
        {
            BigDecimal prepay = monthlySalary.getPrepay();
            BigDecimal netPay = monthlySalary.getNetPay();
            if (prepay != null && netPay != null
                    && prepay.compareTo(BigDecimal.ZERO) > 0 && netPay.compareTo(BigDecimal.ZERO) != 0)
            {
                arrays.add(monthlySalary);
            }
        }
        return arrays;
    }

    /**
     * Sets the record's adjustment total to the sum of its Adjustment rows, the revisions created
     * in the cutoff window, the three leave payouts and adjustment1–3. For payroll types outside
     * RESIGN_ARRAY the leave payout fields are not recomputed and keep whatever the record already
     * holds.
     */
    private void handleAdjustment(MonthlySalary monthlySalary, Date begin, Date end, Date validDateForTfLeave, Integer createYear)
    {
        BigDecimal adjustment = BigDecimal.ZERO;
        List<Adjustment> adjustments = listAdjustmentBySalaryId(monthlySalary.getId());
        for (Adjustment adj : adjustments)
        {
            adjustment = MathHelper.sum(adjustment, adj.getAmount());
        }
        List<RevisionBase> revisions = revisionService.listRevision(monthlySalary.getStaffId(), begin, end);
        for (RevisionBase revision : revisions)
        {
            adjustment = MathHelper.sum(adjustment, revision.getAmount());
        }

        // Leave payouts use the latest position record overall, not the one in force during the
        // month, for daily and hourly rates and for the end date passed to the annual-leave
        // calculation.
        PositionRecord positionRecord = staffService.findLatestPositionRecordByStaffId(monthlySalary.getStaffId());
        Integer year = monthlySalary.getYear();
        AnnualPolicy annualPolicy = annualPolicyService.findAnnualPolicy(monthlySalary.getStaffId(), year);
        if (RESIGN_ARRAY.contains(monthlySalary.getPayrollType()))
        {
            BigDecimal dailySalary = positionRecord.getDailySalary();
            monthlySalary.setAnnualLeave(handleAnnualLeave(monthlySalary, annualPolicy, dailySalary,
                    positionRecord.getEndDate(), validDateForTfLeave));
            monthlySalary.setCompensationLeave(handleCompensationLeave(monthlySalary, annualPolicy, dailySalary));

            Long staffId = monthlySalary.getStaffId();
            // The opening hourly-leave hours come from the policy of the company's createYear, not
            // the payroll year.
            AnnualPolicy firstAnnualPolicy = annualPolicyService.findAnnualPolicy(staffId, createYear);
            BigDecimal initHlHours = firstAnnualPolicy.getInitHlHours();
            BigDecimal totalHourOfOTByLeYear = attendanceService.totalHourOfOTByLeYear(staffId, year);
            BigDecimal totalHourOfHourLeaveByLeYear = leaveService.totalHourOfHourLeaveByLeYear(staffId, year);
            // Hourly balance = opening hours + OT hours this leave year - hours taken as hourly
            // leave; for example 10 + 6 - 4 = 12 hours, paid at 12 times the hourly salary.
            BigDecimal balance = subtract(sum(initHlHours, totalHourOfOTByLeYear), totalHourOfHourLeaveByLeYear);
            monthlySalary.setHourlyLeaveBalance(balance);
            monthlySalary.setHourlyLeave(product(balance, positionRecord.getHourlySalary()));
        }
        adjustment = sum(adjustment, monthlySalary.getAnnualLeave(),
                monthlySalary.getCompensationLeave(), monthlySalary.getHourlyLeave(),
                monthlySalary.getAdjustment1(), monthlySalary.getAdjustment2(),
                monthlySalary.getAdjustment3());
        monthlySalary.setAdjustment(adjustment);
    }

    /**
     * Compensation balance = entitled + earned + transferred - taken, in days; for example 2 + 3 +
     * 1 - 4 = 2 days, paid at 2 times the daily salary. The balance is also stored on the record
     * for display.
     */
    private BigDecimal handleCompensationLeave(MonthlySalary monthlySalary, AnnualPolicy annualPolicy, BigDecimal dailySalary)
    {
        BigDecimal entitled = annualPolicy.getInitClDays();
        BigDecimal earned = annualPolicy.getClDays();
        BigDecimal transfer = annualPolicy.getTfcl();
        BigDecimal taken = annualPolicy.getClDaysUsed();
        BigDecimal balance = subtract(MathHelper.sum(entitled, earned, transfer), taken);
        monthlySalary.setCompensationLeaveBalance(balance);
        return product(balance, dailySalary);
    }

    /**
     * Annual-leave payout in days times the daily salary. Days taken are alTaken plus alDaysUsed,
     * and earned days come from leaveService up to endDate, which must be non-null. Transferred
     * days are added in full (less the manually entered part) when endDate is on or before the
     * transfer deadline. Otherwise leaveService decides how much of the transfer still counts.
     * Example: earned 8, tfLeave 5, manually 1, taken 6, ending before the deadline gives 8 + 4 -
     * 6 = 6 days.
     */
    private BigDecimal handleAnnualLeave(MonthlySalary monthlySalary, AnnualPolicy annualPolicy,
                                         BigDecimal dailySalary, Date endDate, Date validDateForTfLeave)
    {
        Long staffId = annualPolicy.getStaffId();
        Integer year = annualPolicy.getYear();
        BigDecimal tfLeave = annualPolicy.getTfLeave();
        BigDecimal manually = annualPolicy.getManually();
        BigDecimal taken = sum(annualPolicy.getAlTaken(), annualPolicy.getAlDaysUsed());
        BigDecimal earned = leaveService.calculateEarnedAL(staffId, year, annualPolicy.getAlDaysTotal(),
                annualPolicy.getAlAdjustment(), endDate);

        if (!endDate.after(validDateForTfLeave))
        {
            earned = sum(earned, subtract(tfLeave, manually));
        }
        else
        {
            BigDecimal alTransferTaken = leaveService.getALTransferTaken(tfLeave, staffId, year,
                    validDateForTfLeave, manually);
            earned = sum(earned, alTransferTaken);
        }
        BigDecimal balance = subtract(earned, taken);
        monthlySalary.setAnnualLeaveBalance(balance);
        return product(balance, dailySalary);
    }

    /**
     * When prorating, amount × working days ÷ DEFAULT_MONTH_DAYS, rounded half-up to 2 decimals;
     * otherwise the full amount. For example 9000 with 10 working days becomes 90000 /
     * DEFAULT_MONTH_DAYS.
     */
    private BigDecimal rateByWorkingTime(boolean needHandleRate, BigDecimal amount, BigDecimal workingTime)
    {
        return needHandleRate ? product(workingTime, amount).divide(new BigDecimal(DEFAULT_MONTH_DAYS), 2, RoundingMode.HALF_UP) : amount;
    }

    private void calculateMonthlySalary(MonthlySalary mSalary, Staff staff, Date beginByMonth, Date endByMonth, Rule rule,
                                        List<Leave> noPayLeaves, List<Attendance> ots, List<WorkAtHoliday> workAtHolidays,
                                        Long companyId, NoTaxHousing noTaxHousing)
    {
        Long staffId = staff.getId();
        Date lastDay = staff.getLastDay();
        // The staff's last day is clipped to month end, so someone leaving in a later month is
        // treated as working the whole month.
        lastDay = (lastDay == null || lastDay.after(endByMonth)) ? endByMonth : lastDay;

        calculateOT(mSalary, ots, staffId);
        calculateWorkAtHoliday(mSalary, workAtHolidays, staffId);
        List<PositionRecord> positionRecords = listPositionRecord(beginByMonth, staffId, lastDay);

        // With no position record overlapping the month, only the salary type, the no-pay leave
        // (the simpler overload, which uses the latest record's daily rate) and a zero SSF are
        // set; the pay-item fields are left untouched.
        if (positionRecords.isEmpty())
        {
            PositionRecord pr = staffService.findLatestPositionRecordByStaffId(staff.getId());
            boolean isFullTime = StaffCategory.FULL_TIME.equals(pr.getCategory());
            mSalary.setSalaryType(isFullTime ? MONTHLY : HOURLY);
            calculateNoPayLeave(mSalary, pr, staffId, noPayLeaves);
            mSalary.setSsf(BigDecimal.ZERO);
            mSalary.setSsfEmployer(BigDecimal.ZERO);
            mSalary.setPrepay(BigDecimal.ZERO);
            if (!PREPAY.equals(mSalary.getPayrollType()))
            {
                setPrepay(mSalary);
            }
            return;
        }

        PositionRecord pr = positionRecords.get(0);
        // Also stores the record's workingTime, which handleArrays reads next, so this call must
        // stay before handleArrays.
        boolean isHireOrTerminated = isHireOrTerminated(staff, beginByMonth, endByMonth, mSalary);

        boolean isFullTime = StaffCategory.FULL_TIME.equals(pr.getCategory());
        mSalary.setSalaryType(isFullTime ? MONTHLY : HOURLY);
        // A PREPAY is computed as if the staff worked to month end, whatever their actual last
        // day.
        BigDecimal[] arrays = handleArrays(mSalary, positionRecords, isHireOrTerminated, isFullTime,
                beginByMonth, endByMonth,
                PREPAY.equals(mSalary.getPayrollType()) ? endByMonth : lastDay, noTaxHousing);

        mSalary.setBaseSalary(isFullTime ? arrays[0] : BigDecimal.ZERO);
        mSalary.setGuaranteedCommission(arrays[1]);
        mSalary.setMeal(arrays[2]);
        mSalary.setTransportation(arrays[3]);
        mSalary.setHousing(arrays[4]);
        mSalary.setOtherAllowance1(arrays[5]);
        mSalary.setOtherAllowance2(arrays[6]);
        mSalary.setOtherIncentive1(arrays[7]);
        mSalary.setOtherIncentive2(arrays[8]);
        mSalary.setDescAllowance1(pr.getDescAllowance1());
        mSalary.setDescAllowance2(pr.getDescAllowance2());
        mSalary.setDescIncentive1(pr.getDescIncentive1());
        mSalary.setDescIncentive2(pr.getDescIncentive2());
        // This overload prices each no-pay leave by the position records in force on its dates,
        // with the month end passed as the cutoff for which records to consider.
        calculateNoPayLeave(mSalary, staffId, noPayLeaves, endByMonth, companyId);

        calculateSSF(staff, mSalary, pr, beginByMonth, endByMonth);
        // Needs arrays[9], the non-taxable part of housing, which handleArrays fills; it also
        // depends on the record already having an id.
        calculateNonTaxableAllowance(mSalary, arrays);

        // The prepay is reset and then re-read from any PREPAY record of the same staff and month,
        // so a PREPAY record never deducts itself.
        mSalary.setPrepay(BigDecimal.ZERO);
        if (!PREPAY.equals(mSalary.getPayrollType()))
        {
            setPrepay(mSalary);
        }
    }

    /**
     * When housing has a non-zero non-taxable part, the system NonTaxable row of type TYPE_404 is
     * created or refreshed with that amount. The code treats a findOne result with a null id as
     * "not found", so an empty object is filled in. A zero part leaves any existing TYPE_404 row
     * as it was. The allowance then becomes the sum of every NonTaxable row of the salary,
     * including rows entered by users.
     */
    private void calculateNonTaxableAllowance(MonthlySalary mSalary, BigDecimal[] arrays)
    {
        Long mSalaryId = mSalary.getId();
        if (arrays[9] != null && BigDecimal.ZERO.compareTo(arrays[9]) != 0)
        {
            NonTaxable nonTaxable = dao.findOne(NonTaxable.class, Arrays.asList(
                    eq("monthlySalary.id", mSalaryId),
                    eq("nonTaxableType.id", TYPE_404))
            );
            nonTaxable.setCompanyId(mSalary.getStaff().getCompanyId());
            nonTaxable.setYear(mSalary.getYear());
            nonTaxable.setMonthlySalaryId(mSalaryId);
            nonTaxable.setNonTaxableTypeId(NonTaxableType.TYPE_404);
            nonTaxable.setAmount(arrays[9]);
            nonTaxable.setRemark("By System");
            dao.saveOrUpdate(nonTaxable);
        }

        List<NonTaxable> list = dao.list(NonTaxable.class, Arrays.asList(
                eq("monthlySalary.id", mSalaryId)));
        BigDecimal nonTaxableAllowance = BigDecimal.ZERO;
        for (NonTaxable nonTaxable : list)
        {
            nonTaxableAllowance = sum(nonTaxableAllowance, nonTaxable.getAmount());
        }
        mSalary.setNonTaxableAllowance(nonTaxableAllowance);
    }

    /**
     * The preloaded OT list covers all staff in the run, so it is filtered by staff id here; no
     * matches gives zero.
     */
    private void calculateOT(MonthlySalary mSalary, List<Attendance> ots, Long staffId)
    {
        BigDecimal amountOT = BigDecimal.ZERO;
        for (Attendance ot : ots)
        {
            if (staffId.equals(ot.getStaffId()))
            {
                amountOT = sum(amountOT, ot.getAmount());
            }
        }
        mSalary.setCompOfOvertime(amountOT);
    }

    /**
     * Each matching holiday record counts as one day, whatever its hours, and its totalPay is
     * added to the holiday pay.
     */
    private void calculateWorkAtHoliday(MonthlySalary mSalary, List<WorkAtHoliday> workAtHolidays, Long staffId)
    {
        BigDecimal workAtHolidayDay = BigDecimal.ZERO;
        BigDecimal amountHoliday = BigDecimal.ZERO;
        for (WorkAtHoliday workAtHoliday : workAtHolidays)
        {
            if (staffId.equals(workAtHoliday.getStaffId()))
            {
                workAtHolidayDay = sum(workAtHolidayDay, BigDecimal.ONE);
                amountHoliday = sum(amountHoliday, workAtHoliday.getTotalPay());
            }
        }
        mSalary.setWorkAtHolidayDay(workAtHolidayDay);
        mSalary.setWorkAtHoliday(amountHoliday);
    }

    /**
     * Returns ten amounts by index: 0 base, 1 guaranteed commission, 2 meal, 3 transportation, 4
     * taxable housing, 5–6 other allowances, 7–8 other incentives and 9 non-taxable housing.
     * Non-full-time staff get all zeros. Records arrive newest first, so pr1 is the latest.
     */
    private BigDecimal[] handleArrays(MonthlySalary mSalary, List<PositionRecord> positionRecords, boolean isHireOrTerminated,
                                      boolean isFullTime, Date beginByMonth, Date endByMonth, Date lastDay, NoTaxHousing noTaxHousing)
    {
        BigDecimal[] arrays = new BigDecimal[10];
        for (int i = 0; i < arrays.length; i++)
        {
            arrays[i] = BigDecimal.ZERO;
        }
        if (!isFullTime)
        {
            return arrays;
        }

        BigDecimal workingTime = mSalary.getWorkingTime();
        PositionRecord pr1 = positionRecords.get(0);
        // There is no mid-month change when only one record overlaps or the latest one took effect
        // on or before the first of the month; only the two newest records are ever blended.
        if (positionRecords.size() == 1 || !beginByMonth.before(pr1.getEffectiveDate()))
        {
            return handleNoChangeForPositionRecord(workingTime, pr1, isHireOrTerminated, isFullTime, arrays, noTaxHousing);
        }
        PositionRecord pr2 = positionRecords.get(1);

        return handleHasChangeForPositionRecord(pr1, pr2, beginByMonth, endByMonth, lastDay, arrays, isFullTime, isHireOrTerminated, workingTime, noTaxHousing);
    }

    /**
     * Splits the month at pr1's effective date: pr2 applies from begin2 to the day before pr1 took
     * effect. For example, with pr1 effective on the 11th, pr2 covers the 1st through the 10th and
     * workingTime2 is the count of those dates. dayOfMonth is the day number of the month's last
     * day, that is, the month's length.
     */
    private BigDecimal[] handleHasChangeForPositionRecord(PositionRecord pr1, PositionRecord pr2,
                                                          Date beginByMonth, Date endByMonth, Date lastDay,
                                                          BigDecimal[] arrays,
                                                          boolean isFullTime, boolean isHireOrTerminated, BigDecimal workingTime,
                                                          NoTaxHousing noTaxHousing)
    {
        Integer dayOfMonth = CalendarHelper.getDayOfMonth(endByMonth);
        Date begin1 = beginByMonth.before(pr1.getEffectiveDate()) ? pr1.getEffectiveDate() : beginByMonth;
        Date begin2 = beginByMonth.before(pr2.getEffectiveDate()) ? pr2.getEffectiveDate() : beginByMonth;
        Date end2 = CalendarHelper.increaseDays(begin1, -1);

        BigDecimal workingTime2 = new BigDecimal(CalendarHelper.getDatesBetween(begin2, end2).length);

        BigDecimal basicSalary1 = isFullTime ? pr1.getMonthlySalary() : pr1.getHourlySalary();
        BigDecimal basicSalary2 = isFullTime ? pr2.getMonthlySalary() : pr2.getHourlySalary();

        arrays[0] = handle(arrays[0], isHireOrTerminated, workingTime, workingTime2,
                basicSalary1, basicSalary2, dayOfMonth);
        arrays[1] = handle(arrays[1], isHireOrTerminated, workingTime, workingTime2,
                pr1.getGuaranteedCommission(), pr2.getGuaranteedCommission(), dayOfMonth);
        arrays[2] = handle(arrays[2], isHireOrTerminated, workingTime, workingTime2,
                pr1.getMeal(), pr2.getMeal(), dayOfMonth);
        arrays[3] = handle(arrays[3], isHireOrTerminated, workingTime, workingTime2,
                pr1.getTransportation(), pr2.getTransportation(), dayOfMonth);
        arrays[5] = handle(arrays[5], isHireOrTerminated, workingTime, workingTime2,
                pr1.getOtherAllowance1(), pr2.getOtherAllowance1(), dayOfMonth);
        arrays[6] = handle(arrays[6], isHireOrTerminated, workingTime, workingTime2,
                pr1.getOtherAllowance2(), pr2.getOtherAllowance2(), dayOfMonth);
        arrays[7] = handle(arrays[7], isHireOrTerminated, workingTime, workingTime2,
                pr1.getOtherIncentive1(), pr2.getOtherIncentive1(), dayOfMonth);
        arrays[8] = handle(arrays[8], isHireOrTerminated, workingTime, workingTime2,
                pr1.getOtherIncentive2(), pr2.getOtherIncentive2(), dayOfMonth);

        BigDecimal housing1 = pr1.getHousing();
        BigDecimal housing2 = pr2.getHousing();
        // Without a housing cap, all housing is taxable and the non-taxable part is zero.
        if (noTaxHousing.getId() == null)
        {
            arrays[4] = handle(arrays[4], isHireOrTerminated, workingTime, workingTime2,
                    housing1, housing2, dayOfMonth);
            // not taxable allowance
            arrays[9] = BigDecimal.ZERO;
        }
        else
        {
            // The cap is either basic salary × ratio or a fixed amount, worked out separately for
            // each record because the basic salary can differ.
            BigDecimal noTaxHousingAmount1 = YES.equals(noTaxHousing.getByRatio()) ?
                    product(basicSalary1, noTaxHousing.getRatio()) : noTaxHousing.getAmount();
            BigDecimal noTaxHousingAmount2 = YES.equals(noTaxHousing.getByRatio()) ?
                    product(basicSalary2, noTaxHousing.getRatio()) : noTaxHousing.getAmount();
            // Taxable housing is what exceeds the cap and the non-taxable part is capped housing.
            // With housing 3000 and a cap of 2000 that gives 1000 taxable and 2000 non-taxable;
            // with housing 1500 it gives 0 taxable and 1500 non-taxable.
            arrays[4] = handle(arrays[4], isHireOrTerminated, workingTime, workingTime2,
                    noTaxHousingAmount1.compareTo(housing1) > 0 ? BigDecimal.ZERO : subtract(housing1, noTaxHousingAmount1),
                    noTaxHousingAmount2.compareTo(housing2) > 0 ? BigDecimal.ZERO : subtract(housing2, noTaxHousingAmount2),
                    dayOfMonth);
            arrays[9] = handle(arrays[9], isHireOrTerminated, workingTime, workingTime2,
                    noTaxHousingAmount1.compareTo(housing1) > 0 ? housing1 : noTaxHousingAmount1,
                    noTaxHousingAmount2.compareTo(housing2) > 0 ? housing2 : noTaxHousingAmount2,
                    dayOfMonth);
        }

        return arrays;
    }

    /**
     * Blends one pay item across two position records; callers pass a zero seed as amount, and
     * neither item may be null. Equal values are prorated only for a hire or termination month. An
     * item that only the new record has pays amount2 for pr2's days, and one that only the old
     * record has pays amount1 for the remaining days. Both present: amount1 - workingTime2 ×
     * (amount1 - amount2) / DEFAULT_MONTH_DAYS. For example, 10000 new, 8000 old and 10 old days
     * gives 10000 - 20000 / DEFAULT_MONTH_DAYS, which is then prorated if isHireOrTerminated.
     */
    private BigDecimal handle(BigDecimal amount, boolean isHireOrTerminated, BigDecimal workingTime,
                              BigDecimal workingTime2, BigDecimal amount1, BigDecimal amount2,
                              Integer dayOfMonth)
    {
        if (amount1.compareTo(amount2) == 0)
        {
            return sum(amount, rateByWorkingTime(isHireOrTerminated, amount1, workingTime));
        }
        else if (BigDecimal.ZERO.compareTo(amount1) == 0)
        {
            // This and the next branch always prorate, regardless of isHireOrTerminated, because
            // the item exists for only part of the month.
            return rateByWorkingTime(true, amount2, workingTime2);
        }
        else if (BigDecimal.ZERO.compareTo(amount2) == 0)
        {
            return rateByWorkingTime(true, amount1, new BigDecimal(dayOfMonth).subtract(workingTime2));
        }
        else
        {
            amount = subtract(amount1,
                    product(workingTime2, subtract(amount1, amount2)).divide(new BigDecimal(DEFAULT_MONTH_DAYS), 2, RoundingMode.HALF_UP));
            return rateByWorkingTime(isHireOrTerminated, amount, workingTime);
        }
    }

    /**
     * Single-record case: each item is prorated by working time only in a hire or termination
     * month. The housing cap uses the monthly salary when it is ratio-based.
     */
    private BigDecimal[] handleNoChangeForPositionRecord(BigDecimal workingTime,
                                                         PositionRecord pr, boolean isHireOrTerminated,
                                                         boolean isFullTime, BigDecimal[] arrays,
                                                         NoTaxHousing noTaxHousing)
    {
        arrays[0] = rateByWorkingTime(isHireOrTerminated, isFullTime ? pr.getMonthlySalary() : pr.getHourlySalary(), workingTime);
        arrays[1] = rateByWorkingTime(isHireOrTerminated, pr.getGuaranteedCommission(), workingTime);
        arrays[2] = rateByWorkingTime(isHireOrTerminated, pr.getMeal(), workingTime);
        arrays[3] = rateByWorkingTime(isHireOrTerminated, pr.getTransportation(), workingTime);
        arrays[5] = rateByWorkingTime(isHireOrTerminated, pr.getOtherAllowance1(), workingTime);
        arrays[6] = rateByWorkingTime(isHireOrTerminated, pr.getOtherAllowance2(), workingTime);
        arrays[7] = rateByWorkingTime(isHireOrTerminated, pr.getOtherIncentive1(), workingTime);
        arrays[8] = rateByWorkingTime(isHireOrTerminated, pr.getOtherIncentive2(), workingTime);

        BigDecimal housing = pr.getHousing();
        if (noTaxHousing.getId() == null)
        {
            arrays[4] = rateByWorkingTime(isHireOrTerminated, housing, workingTime);
            arrays[9] = BigDecimal.ZERO;
        }
        else
        {
            BigDecimal noTaxHousingAmount = YES.equals(noTaxHousing.getByRatio()) ?
                    product(pr.getMonthlySalary(), noTaxHousing.getRatio()) : noTaxHousing.getAmount();
            arrays[4] = rateByWorkingTime(isHireOrTerminated,
                    noTaxHousingAmount.compareTo(housing) > 0 ? BigDecimal.ZERO : subtract(housing, noTaxHousingAmount), workingTime);
            arrays[9] = rateByWorkingTime(isHireOrTerminated, noTaxHousingAmount.compareTo(housing) > 0 ?
                    housing : noTaxHousingAmount, workingTime);
        }

        return arrays;
    }

    /**
     * Records in force at some point in the month: effective by the last working day and either
     * open-ended or ending on or after the first of the month, newest first, which handleArrays
     * relies on.
     */
    private List<PositionRecord> listPositionRecord(Date beginByMonth, Long staffId, Date lastDay)
    {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("staff.id", staffId));
        crits.add(Restrictions.le("effectiveDate", lastDay));
        Conjunction j = Restrictions.conjunction();
        j.add(Restrictions.isNotNull("endDate"));
        j.add(Restrictions.ge("endDate", beginByMonth));
        crits.add(Restrictions.or(Restrictions.isNull("endDate"), j));
        return dao.list(PositionRecord.class, crits, desc("effectiveDate"));
    }

    /**
     * Finds the same staff's PREPAY record for the month; its net pay becomes this record's
     * prepay, which calculateMonthlyNetPay deducts. A result with a null id means no prepay,
     * giving zero.
     */
    private void setPrepay(MonthlySalary monthlySalary)
    {
        MonthlySalary one = dao.findOne(MonthlySalary.class, Arrays.asList(
                eq("payrollType", PREPAY),
                eq("staff.id", monthlySalary.getStaffId()),
                eq("year", monthlySalary.getYear()),
                eq("month", monthlySalary.getMonth())));
        monthlySalary.setPrepay(one.getId() != null ? one.getNetPay() : BigDecimal.ZERO);
    }

    /**
     * SSF is charged only for at least 15 days in the month. In the hire month the count runs from
     * the hire date to month end; for example, a hire on the 20th of a 31-day month gives 12
     * dates, so no SSF. If the last day also falls in the month, that rule replaces the hire rule.
     * The count then runs from hire to the last day, or is the last day's day number when not
     * hired this month: leaving on the 14th gives 14, so no SSF.
     */
    private void calculateSSF(Staff staff, MonthlySalary mSalary, PositionRecord pr, Date beginByMonth, Date endByMonth)
    {
        Date hireDate = staff.getHireDate();
        Date lastDay = staff.getLastDay();

        Integer year = CalendarHelper.getYear(hireDate);
        Integer month = CalendarHelper.getMonth(hireDate) + 1;
        boolean isHire = !beginByMonth.after(hireDate) && !endByMonth.before(hireDate);
        boolean needSSF = true;

        if (isHire)
        {
            Date lastDayOfMonth = CalendarHelper.createDate(year, month, 0);
            int length = CalendarHelper.getDatesBetween(hireDate, lastDayOfMonth).length;
            needSSF = length >= 15;
        }

        if (lastDay != null && !beginByMonth.after(lastDay) && !endByMonth.before(lastDay))
        {
            Integer dayOfMonth = isHire ? CalendarHelper.getDatesBetween(hireDate, lastDay).length : CalendarHelper.getDayOfMonth(lastDay);
            needSSF = dayOfMonth >= 15;
        }

        mSalary.setSsf(needSSF ? pr.getSsfEmployee() : BigDecimal.ZERO);
        mSalary.setSsfEmployer(needSSF ? pr.getSsfEmployer() : BigDecimal.ZERO);
    }

    /**
     * Fallback used when no position record overlaps the month. Days are counted only for payroll
     * types other than REGULAR_PAYROLL, PREPAY and UNPAID_INCOME. They are priced at the given
     * record's single daily rate, so those three types record zero no-pay days here.
     */
    private void calculateNoPayLeave(MonthlySalary mSalary, PositionRecord positionRecord, Long staffId, List<Leave> noPayLeaves)
    {
        BigDecimal noPayDay = BigDecimal.ZERO;
        List<Leave> myNoPayLeaves = new ArrayList<Leave>();
        for (Leave leave : noPayLeaves)
        {
            if (staffId.equals(leave.getStaffId()))
            {
                myNoPayLeaves.add(leave);
            }
        }
        List<PayrollType> payrollTypes = Arrays.asList(
                REGULAR_PAYROLL, PREPAY, UNPAID_INCOME
        );
        if (!payrollTypes.contains(mSalary.getPayrollType()))
        {
            for (Leave leave : myNoPayLeaves)
            {
                noPayDay = sum(noPayDay, leave.getDays());
            }
        }
        mSalary.setNoPayDay(noPayDay);
        mSalary.setNoPayLeave(product(noPayDay, positionRecord.getDailySalary()));
    }

    /**
     * Totals the staff's no-pay days from each leave's stored day count. The amount is priced per
     * leave by countAmount against every position record effective by the given end date, newest
     * first; the records are queried only when the staff has such leave.
     */
    private void calculateNoPayLeave(MonthlySalary mSalary, Long staffId, List<Leave> noPayLeaves, Date endByCutoffDate, Long companyId)
    {
        BigDecimal noPayDay = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        List<Leave> myNoPayLeaves = new ArrayList<Leave>();
        for (Leave leave : noPayLeaves)
        {
            if (staffId.equals(leave.getStaffId()))
            {
                myNoPayLeaves.add(leave);
            }
        }
        if (!myNoPayLeaves.isEmpty())
        {
            List<PositionRecord> positionRecords = dao.list(PositionRecord.class, Arrays.asList(
                    eq("staff.id", staffId),
                    le("effectiveDate", endByCutoffDate)), desc("effectiveDate"));
            for (Leave leave : myNoPayLeaves)
            {
                BigDecimal countAmount = countAmount(companyId, leave.getTypeId(), leave.getStaffId(),
                        leave.getBeginDate(), leave.getEndDate(), leave.getBeginAmOrPM(),
                        leave.getEndAmOrPM(), positionRecords);

                noPayDay = sum(noPayDay, leave.getDays());
                amount = sum(amount, countAmount);
            }
        }
        mSalary.setNoPayDay(noPayDay);
        mSalary.setNoPayLeave(amount);
    }

    /**
     * Walks the leave backwards through the rate periods. Records effective after the leave ends
     * are skipped. Each remaining record prices the part of the leave from max(leave begin, its
     * effective date) up to the current end, at its daily salary. The next, older record then
     * covers up to the day before, ending PM. For example, a leave from the 5th to the 12th with a
     * rate change on the 10th prices the 10th–12th (starting AM) at the new rate and the 5th–9th
     * (keeping the leave's begin half) at the old one. The loop stops once the leave's begin date
     * is reached.
     */
    private BigDecimal countAmount(Long companyId, Long typeId, Long staffId,
                                   Date beginDate, Date endDate,
                                   AmOrPm beginAmOrPM, AmOrPm endAmOrPM,
                                   List<PositionRecord> positionRecords)
    {
        BigDecimal amount = BigDecimal.ZERO;
        ListIterator<PositionRecord> listIterator = positionRecords.listIterator();
        boolean next = true;
        while (listIterator.hasNext() && next)
        {
            PositionRecord posRecord = listIterator.next();
            Date effectiveDate = posRecord.getEffectiveDate();
            if (endDate.before(effectiveDate))
            {
                continue;
            }
            boolean isBefore = beginDate.before(effectiveDate);
            Date begin = isBefore ? effectiveDate : beginDate;
            BigDecimal days = leaveService.countDays(staffId, companyId, begin, endDate,
                    isBefore ? AmOrPm.AM : beginAmOrPM, endAmOrPM);
            amount = sum(amount, product(days, posRecord.getDailySalary()));

            next = beginDate.before(begin);
            endDate = CalendarHelper.increaseDays(begin, -1);
            endAmOrPM = AmOrPm.PM;
        }
        return amount;
    }

    /**
     * Approved no-pay leaves are selected by their calculateYear/calculateMonth, not by their
     * dates, and any leave with a LeaveRevision created in the window is left out. NEGATIVE_ONE
     * keeps the NOT IN list non-empty when no revisions exist.
     */
    private List<Leave> listNoPayLeave(List<Long> staffIds, Date begin, Date end, Integer year, Integer month)
    {
        List<Long> revisionId = session.createCriteria(LeaveRevision.class).createAlias("leave", "leave")
                .add(in("leave.staff.id", staffIds))
                .add(le("createDate", end))
                .add(ge("createDate", begin))
                .setProjection(Projections.groupProperty("leave.id")).list();
        revisionId.add(NEGATIVE_ONE);
        return leaveService.listLeave(Arrays.asList(
                not(in("id", revisionId)),
                eq("type.id", NP_ID),
                in("staff.id", staffIds),
                eq("calculateYear", year),
                eq("calculateMonth", month),
                eq("status", APPROVED)));
    }

    /**
     * Paid OT in the window: attendance that is valid, OT-confirmed and settled as MONEY,
     * excluding records that had an OtRevision created in the same window.
     */
    private List<Attendance> listOT(List<Long> staffIds, Date begin, Date end)
    {
        List<Long> revisionId = session.createCriteria(OtRevision.class).createAlias("attendance", "attendance")
                .add(in("attendance.staff.id", staffIds))
                .add(le("createDate", end))
                .add(ge("createDate", begin))
                .setProjection(Projections.groupProperty("attendance.id")).list();
        revisionId.add(NEGATIVE_ONE);
        return dao.list(Attendance.class, Arrays.asList(
                not(in("id", revisionId)),
                in("staff.id", staffIds),
                le("date", end),
                ge("date", begin),
                eq("methodOfOT", MONEY),
                eq("valid", YES),
                eq("confirmedOT", YES)));
    }

    /**
     * Confirmed, valid holiday work dated in the window, excluding records that had a
     * WorkAtHolidayRevision created in the window.
     */
    private List<WorkAtHoliday> listWorkAtHoliday(List<Long> staffIds, Date begin, Date end)
    {
        List<Long> revisionId = session.createCriteria(WorkAtHolidayRevision.class).createAlias("workAtHoliday", "workAtHoliday")
                .add(in("workAtHoliday.staff.id", staffIds))
                .add(le("createDate", end))
                .add(ge("createDate", begin))
                .setProjection(Projections.groupProperty("workAtHoliday.id")).list();
        revisionId.add(NEGATIVE_ONE);
        return dao.list(WorkAtHoliday.class, Arrays.asList(
                not(in("id", revisionId)),
                in("staff.id", staffIds),
                ge("date", begin),
                le("date", end),
                eq("valid", YES),
                eq("confirmed", YES)));
    }

    /**
     * Creates a zero-amount Bonus for each selected staff member employed during the month, using
     * the REGULAR_PAYROLL selection with nobody excluded; the bonus is stored under month + 1 of
     * the same year.
     */
    @Override
    public void createBonusPayroll(Integer year, Integer month, Long companyId, List<Long> selectedIds)
    {
        List<Staff> staffs = listStaffOfNeedCreate(companyId, year, month, Arrays.asList(NEGATIVE_ONE), REGULAR_PAYROLL);
        for (Staff staff : staffs)
        {
            Long staffId = staff.getId();
            if (!selectedIds.contains(staffId))
            {
                continue;
            }

            Bonus bonus = new Bonus();
            bonus.setYear(year);
            bonus.setMonth(month + 1);
            bonus.setStaffId(staffId);
            bonus.setAmount(BigDecimal.ZERO);

            dao.saveOrUpdate(bonus);
        }
    }

    /**
     * Builds one record for a single staff member of any payroll type, without the selectedIds or
     * duplicate checks of createRegularPayroll. Unlike createRegularPayroll, the pay items are
     * calculated before the first save.
     */
    @Override
    public MonthlySalary createOtherPayroll(Integer year, Integer month, Staff staff, PayrollType payrollType)
    {
        List<Long> staffIds = Arrays.asList(staff.getId());
        Company company = staff.getCompany();
        Integer cutoffDate = company.getCutoffDate();
        Date beginByCutoffDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endByCutoffDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);

        List<Leave> noPayLeaves = listNoPayLeave(staffIds, beginByCutoffDate, endByCutoffDate, year, month);
        List<Attendance> ots = listOT(staffIds, beginByCutoffDate, endByCutoffDate);
        List<WorkAtHoliday> workAtHolidays = listWorkAtHoliday(staffIds, beginByCutoffDate, endByCutoffDate);

        Rule rule = appService.findRuleByCompanyIdAndDate(company.getId(), endByCutoffDate);
        List<MonthlySalary> msByBalances = listLastMonthlySalaryByBalance(year, month, staffIds);
        Date validDateForTfLeave = getValidDateForTfLeave(rule, year);

        Long staffId = staff.getId();
        MonthlySalary mSalary = new MonthlySalary();
        mSalary.setSettlementMethod(staff.getSettlementMethod());
        mSalary.setPayrollType(payrollType);
        mSalary.setYear(year);
        mSalary.setMonth(month);
        mSalary.setStaffId(staffId);

        Date beginByMonth = CalendarHelper.createDate(year, month - 1, 1);
        Date endByMonth = CalendarHelper.createDate(year, month, 0);
        NoTaxHousing noTaxHousing = lastNoTaxHousing(company, endByCutoffDate);
        calculateMonthlySalary(mSalary, staff, beginByMonth, endByMonth, rule, noPayLeaves, ots, workAtHolidays, company.getId(), noTaxHousing);

        dao.saveOrUpdate(mSalary);
        handleBalance(msByBalances, mSalary.getId(), staffId);
        handleAdjustment(mSalary, beginByCutoffDate, endByCutoffDate, validDateForTfLeave, company.getCreateYear());
        calculateMonthlyNetPay(mSalary);

        return mSalary;
    }

    /**
     * Works out the days actually worked in the month and stores them as workingTime. The window
     * starts at the hire date when hired on or after the first of the month, and ends at the last
     * day when leaving on or before month end. If either end moved, the real day count is used and
     * true is returned. Otherwise workingTime is DEFAULT_MONTH_DAYS and false is returned.
     */
    private boolean isHireOrTerminated(Staff staff, Date beginByMonth, Date endByMonth, MonthlySalary monthlySalary)
    {
        Date hireDate = staff.getHireDate();
        Date lastDay = staff.getLastDay();
        Date begin = beginByMonth;
        Date end = endByMonth;

        boolean useActualDays = false;
        if (hireDate != null && !beginByMonth.after(hireDate))
        {
            begin = hireDate;
            useActualDays = true;
        }
        if (lastDay != null && !endByMonth.before(lastDay))
        {
            end = lastDay;
            useActualDays = true;
        }

        // This recomputation replaces the flags set above: a hire date exactly on the first leaves
        // begin unchanged, so it does not count as a hire month.
        useActualDays = !beginByMonth.equals(begin) || !endByMonth.equals(end);
        Integer actualDays = CalendarHelper.getDatesBetween(begin, end).length;
        monthlySalary.setWorkingTime(new BigDecimal(useActualDays ? actualDays : DEFAULT_MONTH_DAYS));
        return useActualDays;
    }

    @Override
    public MonthlySalary findMonthlySalary(Long id)
    {
        return dao.findById(MonthlySalary.class, id);
    }

    @Override
    public MonthlySalary findMonthlySalary(Long staffId, Integer year, Integer month, PayrollType type)
    {
        return dao.findOne(MonthlySalary.class, Arrays.asList(
                eq("staff.id", staffId),
                eq("payrollType", type),
                eq("year", year),
                eq("month", month)));
    }

    /**
     * Company, department and supervisor scoping is left to appService.findOneByStaff.
     */
    @Override
    public MonthlySalary findMonthlySalary(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        return appService.findOneByStaff(MonthlySalary.class, id, null, companyId, depIds, supervisorIds);
    }

    @Override
    public List<Adjustment> listAdjustmentBySalaryId(Long salaryId)
    {
        return dao.list(Adjustment.class, Arrays.asList(eq("monthlySalary.id", salaryId)), asc("id"));
    }

    @Override
    public List<NonTaxable> listNonTaxableBySalaryId(Long salaryId)
    {
        return dao.list(NonTaxable.class, Arrays.asList(eq("monthlySalary.id", salaryId)));
    }

    /**
     * Returns one unsaved NonTaxable per type, with amount and remark copied from the salary's
     * existing row of that type. With more set, every type is listed; otherwise only the types
     * already present. If two rows share a type, the later one's values win. The result is sorted
     * by NonTaxable's natural order.
     */
    @Override
    public List<NonTaxable> listNonTaxableBySalaryIdAndMore(Long salaryId, boolean more)
    {
        List<NonTaxable> originals = listNonTaxableBySalaryId(salaryId);
        List<Long> ids = new ArrayList<Long>();

        // Avoid empty-list exception
        ids.add(ApplicationConstants.NEGATIVE_ONE);
        for (NonTaxable nonTaxable : originals)
        {
            ids.add(nonTaxable.getNonTaxableTypeId());
        }
        List<NonTaxableType> list = dao.list(NonTaxableType.class, Arrays.asList(
                more ? Restrictions.isNotNull("id") : in("id", ids)));
        List<NonTaxable> nonTaxables = new ArrayList<NonTaxable>();

        for (NonTaxableType nonTaxableType : list)
        {
            NonTaxable nonTaxable = new NonTaxable();
            nonTaxable.setNonTaxableType(nonTaxableType);
            for (NonTaxable org : originals)
            {
                if (nonTaxableType.getId().equals(org.getNonTaxableTypeId()))
                {
                    nonTaxable.setAmount(org.getAmount());
                    nonTaxable.setRemark(org.getRemark());
                }
            }
            nonTaxables.add(nonTaxable);
        }
        Collections.sort(nonTaxables);
        return nonTaxables;
    }

    /**
     * Creates an empty adjustment row carrying only the salary id and creation time, to be filled
     * in through saveOrUpdateAdjustment.
     */
    @Override
    public void addAdjustment(Long salaryId)
    {
        Adjustment adjustment = new Adjustment();
        adjustment.setMonthlySalaryId(salaryId);
        adjustment.setCreateDate(new Date());
        dao.saveOrUpdate(adjustment);
    }

    @Override
    public void saveOrUpdateAdjustment(List<Adjustment> adjustments)
    {
        for (Adjustment adjustment : adjustments)
        {
            dao.saveOrUpdate(adjustment);
        }
    }

    /**
     * Replaces the salary's rows wholesale: all existing rows are deleted, including the system
     * TYPE_404 row, and only submitted rows with a non-zero amount are saved. The allowance
     * becomes their sum before net pay is recomputed.
     */
    @Override
    public void saveOrUpdateNonTaxables(List<NonTaxable> nonTaxables, MonthlySalary monthlySalary)
    {
        Long salaryId = monthlySalary.getId();
        BigDecimal nonTaxableAllowance = BigDecimal.ZERO;
        List<NonTaxable> list = listNonTaxableBySalaryId(salaryId);
        for (NonTaxable nonTaxable : list)
        {
            dao.delete(nonTaxable);
        }

        for (NonTaxable nonTaxable : nonTaxables)
        {
            BigDecimal amount = nonTaxable.getAmount();
            if (amount != null && BigDecimal.ZERO.compareTo(amount) != 0)
            {
                nonTaxable.setCompanyId(monthlySalary.getStaff().getCompanyId());
                nonTaxable.setYear(monthlySalary.getYear());
                nonTaxable.setMonthlySalaryId(salaryId);
                nonTaxableAllowance = sum(nonTaxableAllowance, amount);
                dao.saveOrUpdate(nonTaxable);
            }
        }
        monthlySalary.setNonTaxableAllowance(nonTaxableAllowance);
        calculateMonthlyNetPay(monthlySalary);
    }

    /**
     * Recomputes the adjustment total and then net pay, which also saves the record.
     */
    @Override
    public void calculateAdjustment(Long salaryId)
    {
        MonthlySalary mSalary = dao.findById(MonthlySalary.class, salaryId);
        calculateAdjustment(mSalary);
        calculateMonthlyNetPay(mSalary);
    }

    /**
     * Same total as handleAdjustment, but the leave payout fields are taken as stored rather than
     * recalculated.
     */
    private void calculateAdjustment(MonthlySalary mSalary)
    {
        Integer year = mSalary.getYear();
        Integer month = mSalary.getMonth();
        Integer cutoffDate = mSalary.getStaff().getCompany().getCutoffDate();
        Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);


        BigDecimal amount = BigDecimal.ZERO;
        List<Adjustment> adjustments = listAdjustmentBySalaryId(mSalary.getId());
        for (Adjustment adjustment : adjustments)
        {
            amount = sum(amount, adjustment.getAmount());
        }
        List<RevisionBase> revisions = revisionService.listRevision(mSalary.getStaffId(), begin, end);
        for (RevisionBase revision : revisions)
        {
            amount = sum(amount, revision.getAmount());
        }
        amount = sum(amount, mSalary.getAnnualLeave(),
                mSalary.getCompensationLeave(),
                mSalary.getHourlyLeave(),
                mSalary.getAdjustment1(),
                mSalary.getAdjustment2(),
                mSalary.getAdjustment3()

        );
        mSalary.setAdjustment(amount);
    }

    /**
     * total = earnings (part1 + part2) - no-pay and other deductions (part3) - severance and other
     * (part4) + adjustment. Net pay = total - (tax + SSF + provident fund + other deduction 2 +
     * prepay) + non-taxable allowance. Example: part1 10000, part2 500, part3 300, part4 0 and
     * adjustment 200 give a total of 10400. With SSF 45, prepay 3000 and allowance 500, net pay is
     * 10400 - (tax + 3045) + 500. The record is saved at the end.
     */
    private void calculateMonthlyNetPay(MonthlySalary mSalary)
    {
        BigDecimal part1 = sum(
                mSalary.getBaseSalary(),
                mSalary.getGuaranteedCommission(),
                mSalary.getMeal(),
                mSalary.getHousing(),
                mSalary.getTransportation(),
                mSalary.getCommission(),
                mSalary.getOtherAllowance1(),
                mSalary.getOtherAllowance2(),
                mSalary.getOtherIncentive1(),
                mSalary.getOtherIncentive2(),
                mSalary.getOtherIncentive3(),
                mSalary.getDiscretionaryBonus(),
                mSalary.getWorkAtHoliday(),
                mSalary.getDoublePay(),
                mSalary.getOtherIncome());
        BigDecimal part2 = sum(
                mSalary.getCompOfPubHol(),
                mSalary.getCompOfOvertime(),
                mSalary.getCompOfMidnightOvertime(),
                mSalary.getComOfStaPubHol(),
                mSalary.getComOfDayOff(),
                mSalary.getComOfMidnightWork(),
                mSalary.getOtstandingAnnualLeave(),
                mSalary.getPayLieuNoticePeriod(),
                mSalary.getRepatriationAllowance(),
                mSalary.getBonus(),
                mSalary.getComOther()
        );
        BigDecimal part3 = sum(
                mSalary.getNoPayLeave(),
                mSalary.getOtherDeduction()
        );
        BigDecimal part4 = sum(
                mSalary.getSevPayOfLocal(),
                mSalary.getSevPayOfNonLocal(),
                mSalary.getOther()
        );
        mSalary.setTotal(sum(part1.add(part2).subtract(part3).subtract(part4),
                mSalary.getAdjustment()));

        Staff staff = mSalary.getStaff();
        boolean isDisabledPerson = YesOrNo.YES.equals(staff.getDisabledPerson());
        Date birthdate = staff.getBirthdate();
        // Tax is computed on the total alone, so the non-taxable allowance added afterwards is
        // never taxed.
        mSalary.setTax(SalaryTaxCalculator.calculateMonthlyTax(
                mSalary.getTotal(),
                mSalary.getYear(),
                isDisabledPerson ? DISABLED_PERSON_DATE : birthdate));
        BigDecimal part5 = sum(
                mSalary.getTax(),
                mSalary.getSsf(),
                mSalary.getProvidentFund(),
                mSalary.getOtherDeduction2(),
                mSalary.getPrepay());
        mSalary.setNetPay(sum(subtract(mSalary.getTotal(), part5), mSalary.getNonTaxableAllowance()));
        dao.saveOrUpdate(mSalary);
    }

    @Override
    public Adjustment findAdjustment(Long id)
    {
        return dao.findById(Adjustment.class, id);
    }

    @Override
    public void deleteAdjustment(Long id)
    {
        dao.delete(Adjustment.class, id);
    }

    /**
     * Each check answers true when no pending records of its kind remain for the company in the
     * cutoff window; ROSTER defers to rosterService, and any other type answers false.
     */
    @Override
    public boolean isStopperByType(Long companyId, Integer year, Integer month, StopperType type)
    {
        Company company = dao.findById(Company.class, companyId);
        Integer cutoffDate = company.getCutoffDate();
        Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
        switch (type)
        {
            case ROSTER:
                return rosterService.isConfirmedRoster(year, month, companyId);
            case PAIRED_SHIFT:
                return isStopperSpecialShift(companyId, begin, end);
            case ATTENDANCE_RECORD:
                return isStopperAttendance(companyId, begin, end);
            case OT:
                return isStopperOT(companyId, begin, end);
            case WORK_HOLIDAY:
                return isStopperWorkAtHoliday(companyId, begin, end);
            case LEAVE:
                return isStopperLeave(companyId, year, month);
            case HOUR_LEAVE:
                return isStopperHourLeave(companyId, begin, end);
            default:
                break;
        }
        return false;
    }

    /**
     * Pending when any special shift in the window is still SUBMITTED.
     */
    private boolean isStopperSpecialShift(Long companyId, Date begin, Date end)
    {
        return session.createCriteria(SpecialShift.class)
                .createAlias("staff", "staff")
                .add(between("date", begin, end))
                .add(eq("staff.company.id", companyId))
                .add(eq("status", SUBMITTED)).list().isEmpty();
    }

    /**
     * Pending when any attendance in the window is unconfirmed; the inner join limits this to
     * attendance linked to a staff member of the company.
     */
    private boolean isStopperAttendance(Long companyId, Date begin, Date end)
    {
        return session.createCriteria(Attendance.class)
                .createAlias("staff", "staff", JoinType.INNER_JOIN)
                .add(between("date", begin, end))
                .add(eq("staff.company.id", companyId))
                .add(eq("confirmed", NO))
                .list().isEmpty();
    }

    /**
     * Pending when any attendance with overtime in the window has its OT unconfirmed.
     */
    private boolean isStopperOT(Long companyId, Date begin, Date end)
    {
        return session.createCriteria(Attendance.class)
                .createAlias("staff", "staff", JoinType.INNER_JOIN)
                .add(between("date", begin, end))
                .add(eq("staff.company.id", companyId))
                .add(eq("hasOverTime", true))
                .add(eq("confirmedOT", NO))
                .list().isEmpty();
    }

    private boolean isStopperWorkAtHoliday(Long companyId, Date begin, Date end)
    {
        return session.createCriteria(WorkAtHoliday.class)
                .createAlias("staff", "staff")
                .add(between("date", begin, end))
                .add(eq("staff.company.id", companyId))
                .add(eq("confirmed", NO))
                .list().isEmpty();
    }

    /**
     * Leaves are matched by calculateYear/calculateMonth rather than the date window, in the same
     * way as listNoPayLeave selects them.
     */
    private boolean isStopperLeave(Long companyId, Integer year, Integer month)
    {
        return session.createCriteria(Leave.class)
                .createAlias("staff", "staff")
                .add(eq("calculateYear", year))
                .add(eq("calculateMonth", month))
                .add(eq("staff.company.id", companyId))
                .add(eq("status", SUBMITTED))
                .list().isEmpty();
    }

    private boolean isStopperHourLeave(Long companyId, Date begin, Date end)
    {
        return session.createCriteria(HourLeave.class)
                .createAlias("staff", "staff")
                .add(between("date", begin, end))
                .add(eq("staff.company.id", companyId))
                .add(eq("status", SUBMITTED))
                .list().isEmpty();
    }

    /**
     * The year, month and salary type sit in the first row at columns 1, 3 and 5.
     */
    @Override
    public Object[] yearAndMonthAndType(ExcelSheet sheet)
    {
        HtmlCell[][] cells = sheet.getHtmlCells();
        Integer year = GaesHtmlCellParser.parseYear(cells[0][1]);
        Integer month = GaesHtmlCellParser.parseMonth(cells[0][3]);
        SalaryMainType type = GaesHtmlCellParser.parseSalaryMainType(cells[0][5]);
        return new Object[]{year, month, type};
    }

    @Override
    public List<SalaryRow> parseSalaryRow(ExcelSheet sheet, Integer year, Integer month, Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        List<SalaryRow> rows = new ArrayList<SalaryRow>();
        HtmlCell[][] cells = sheet.getHtmlCells();
        // Data is read from row 3 onward, so a sheet with exactly three rows yields no rows; the
        // error scan below runs either way.
        if (cells.length >= 3)
        {
            Map<String, Long> staffMap = listStaffMap(companyId, depIds, supervisorIds);
            for (int i = UPLOAD_SALARY_START_ROW; i < cells.length; i++)
            {
                SalaryRow row = parseSalaryRow(cells[i], staffMap);
                if (row != null)
                {
                    rows.add(row);
                }
            }
        }
        // Run after parsing so that cells marked during parsing, such as an unknown staff, flag
        // the whole sheet.
        checkIfSheetHasErrors(sheet, cells, UPLOAD_SALARY_START_ROW);

        return rows;
    }

    private SalaryRow parseSalaryRow(HtmlCell[] row, Map<String, Long> staffMap)
    {
        // A row with both the staff number and the name blank is taken as empty and skipped.
        if (StringHelper.isBlank(GaesHtmlCellParser.parseString(row[0])) &&
                StringHelper.isBlank(GaesHtmlCellParser.parseString(row[2])))
        {
            return null;
        }
        SalaryRow r = new SalaryRow();
        r.setStaffNo(GaesHtmlCellParser.parseRequiredString(row[0]));
        r.setPreferredName(GaesHtmlCellParser.parseString(row[1]));
        r.setStaffName(GaesHtmlCellParser.parseRequiredString(row[2]));

        // The key must match listStaffMap's "staffNo engName" format exactly, so column 2 has to
        // hold the English name. An unmatched row is still returned, with a null staff id, and its
        // first cell is marked as an error.
        String key = r.getStaffNo() + " " + r.getStaffName();
        if (staffMap.containsKey(key))
        {
            r.setStaffId(staffMap.get(key));
        }
        else
        {
            row[0].setStyle("error");
            row[0].setTooltip("'Staff No.' or 'English Name' is error.");
        }
        // Columns 3 and 5 are not read; columns 9–14 alternate amount and remark for adjustments
        // 1–3.
        r.setCommission(GaesHtmlCellParser.parseBigDecimal(row[4]));
        r.setIncentive3(GaesHtmlCellParser.parseBigDecimal(row[6]));
        r.setDiscretionaryBonus(GaesHtmlCellParser.parseBigDecimal(row[7]));
        r.setNonTaxableAllowance(GaesHtmlCellParser.parseBigDecimal(row[8]));
        r.setAdjustment1(GaesHtmlCellParser.parseBigDecimal(row[9]));
        r.setAdjustmentRemark1(GaesHtmlCellParser.parseString(row[10]));
        r.setAdjustment2(GaesHtmlCellParser.parseBigDecimal(row[11]));
        r.setAdjustmentRemark2(GaesHtmlCellParser.parseString(row[12]));
        r.setAdjustment3(GaesHtmlCellParser.parseBigDecimal(row[13]));
        r.setAdjustmentRemark3(GaesHtmlCellParser.parseString(row[14]));
        return r;
    }

    /**
     * Keys join staff number and English name with one space; if two staff share a key, the later
     * one overwrites the earlier.
     */
    private Map<String, Long> listStaffMap(Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        Map<String, Long> map = new HashMap<String, Long>();
        List<Staff> staffs = staffService.listStaffForManager(Arrays.asList(
                eq("company.id", companyId)), companyId, depIds, supervisorIds);
        for (Staff staff : staffs)
        {
            map.put(staff.getStaffNo() + " " + staff.getEngName(), staff.getId());
        }
        return map;
    }

    // Marks the sheet as having errors if any cell is styled as an error.
    private void checkIfSheetHasErrors(ExcelSheet sheet, HtmlCell[][] cells, int startRow)
    {
        List<HtmlCell[]> list = new ArrayList<HtmlCell[]>();
        for (int i = 0; i < cells.length; i++)
        {
            for (int j = 0; j < cells[i].length; j++)
                if ("error".equals(cells[i][j].getStyle()))
                {
                    sheet.setError(true);
                    list.add(cells[i]);
                    break;
                }
        }
        // Writing the cells back makes the sheet carry the error styles and tooltips set during
        // parsing.
        if (sheet.isError())
        {
            sheet.setHtmlCells(cells);
        }
    }

    @Override
    public void handleUploadSalaryRow(List<SalaryRow> rows, List<MonthlySalary> monthlySalaries)
    {
        for (SalaryRow row : rows)
        {
            handleRow(monthlySalaries, row);

        }
    }

    /**
     * Applies an uploaded row to the first salary of the same staff only. Null amounts and blank
     * remarks keep the existing values. Every row must have a non-null staff id, since it is
     * compared with equals. The adjustment total and net pay are then recomputed.
     */
    private void handleRow(List<MonthlySalary> monthlySalaries, SalaryRow row)
    {
        for (MonthlySalary monthlySalary : monthlySalaries)
        {
            if (!row.getStaffId().equals(monthlySalary.getStaffId()))
            {
                continue;
            }
            if (row.getCommission() != null)
            {
                monthlySalary.setCommission(row.getCommission());
            }
            if (row.getIncentive3() != null)
            {
                monthlySalary.setOtherIncentive3(row.getIncentive3());
            }
            if (row.getDiscretionaryBonus() != null)
            {
                monthlySalary.setDiscretionaryBonus(row.getDiscretionaryBonus());
            }
            if (row.getAdjustment1() != null)
            {
                monthlySalary.setAdjustment1(row.getAdjustment1());
            }
            if (row.getAdjustment2() != null)
            {
                monthlySalary.setAdjustment2(row.getAdjustment2());
            }
            if (row.getAdjustment3() != null)
            {
                monthlySalary.setAdjustment3(row.getAdjustment3());
            }
            if (StringHelper.isNotBlank(row.getAdjustmentRemark1()))
            {
                monthlySalary.setAdjustmentRemark1(row.getAdjustmentRemark1());
            }
            if (StringHelper.isNotBlank(row.getAdjustmentRemark2()))
            {
                monthlySalary.setAdjustmentRemark2(row.getAdjustmentRemark2());
            }
            if (StringHelper.isNotBlank(row.getAdjustmentRemark3()))
            {
                monthlySalary.setAdjustmentRemark3(row.getAdjustmentRemark3());
            }
            calculateAdjustment(monthlySalary);
            calculateMonthlyNetPay(monthlySalary);
            dao.saveOrUpdate(monthlySalary);
            return;
        }
    }

    /**
     * A staff member can hold a PREPAY and one other payroll in the same month. Any existing
     * non-PREPAY record makes the request a repeat. An existing PREPAY blocks only another PREPAY;
     * for example, an existing PREPAY with a request for REGULAR_PAYROLL answers false.
     */
    @Override
    public boolean isRepetead(Integer year, Integer month, PayrollType payrollType, Long staffId)
    {
        MonthlySalary monthlySalary = findMonthlySalary(year, month, staffId);
        if (monthlySalary.getId() == null)
        {
            return false;
        }
        PayrollType existingPayrollType = monthlySalary.getPayrollType();
        if (!PayrollType.PREPAY.equals(existingPayrollType))
        {
            return true;
        }
        return payrollType.equals(existingPayrollType);
    }

    private MonthlySalary findMonthlySalary(Integer year, Integer month, Long staffId)
    {
        return dao.findOne(MonthlySalary.class, Arrays.asList(
                eq("year", year),
                eq("month", month),
                eq("staff.id", staffId)));
    }

    /**
     * A month with no confirmation record counts as unlocked.
     */
    @Override
    public boolean isConfirmedSalary(Integer year, Integer month, Long currentShowCompanyId)
    {
        SalaryConfirmed salaryConfirmed = findSalaryConfirmed(year, month, currentShowCompanyId);
        return salaryConfirmed.getId() == null ? false : YesOrNo.YES.equals(salaryConfirmed.getConfirmed());
    }

    /**
     * The confirmation record is created on first lock; each lock records the user's display name
     * and sets it to YES.
     */
    @Override
    public void lockSalary(Integer year, Integer month, Long currentShowCompanyId, String currentUserDisplayName)
    {
        SalaryConfirmed salaryConfirmed = findSalaryConfirmed(year, month, currentShowCompanyId);
        if (salaryConfirmed.getId() == null)
        {
            salaryConfirmed.setCompanyId(currentShowCompanyId);
            salaryConfirmed.setYear(year);
            salaryConfirmed.setMonth(month);
        }
        salaryConfirmed.setLockUser(currentUserDisplayName);
        salaryConfirmed.setConfirmed(YesOrNo.YES);
        dao.saveOrUpdate(salaryConfirmed);
    }

    /**
     * Unlocking only flips an existing record to NO and keeps the last lock user.
     */
    @Override
    public void unlockSalary(Integer year, Integer month, Long currentShowCompanyId)
    {
        SalaryConfirmed salaryConfirmed = findSalaryConfirmed(year, month, currentShowCompanyId);
        if (salaryConfirmed.getId() != null)
        {
            salaryConfirmed.setConfirmed(YesOrNo.NO);
            dao.saveOrUpdate(salaryConfirmed);
        }
    }

    private SalaryConfirmed findSalaryConfirmed(Integer year, Integer month, Long currentShowCompanyId)
    {
        return dao.findOne(SalaryConfirmed.class, Arrays.asList(
                eq("company.id", currentShowCompanyId),
                eq("year", year),
                eq("month", month)));
    }

    /**
     * Reopens one staff member's month before deleting their payroll. It removes all adjustments,
     * including the carried-forward balance. It deletes the company-wide roster confirmation for
     * that month, returns approved special shifts, leaves (by begin date) and hour leaves in the
     * cutoff window to SUBMITTED, and marks attendance, OT and holiday work unconfirmed.
     */
    @Override
    public void unlockStaff(Long monthlySalaryId, Long currentShowCompanyId)
    {
        MonthlySalary monthlySalary = dao.findById(MonthlySalary.class, monthlySalaryId);
        Long staffId = monthlySalary.getStaffId();
        Integer year = monthlySalary.getYear();
        Integer month = monthlySalary.getMonth();

        Company company = dao.findById(Company.class, currentShowCompanyId);
        Integer cutoffDate = company.getCutoffDate();
        Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);

        List<Adjustment> adjustments = dao.list(Adjustment.class, Arrays.asList(
                eq("monthlySalary.id", monthlySalaryId)));
        for (Adjustment adjustment : adjustments)
        {
            dao.delete(adjustment);
        }

        RosterConfirmed rosterConfirmed = dao.findOne(RosterConfirmed.class, Arrays.asList(
                eq("company.id", currentShowCompanyId),
                eq("year", year),
                eq("month", month)));
        // This removes the roster confirmation for the whole company's month, not just for this
        // staff member, so the roster stopper must be confirmed again.
        dao.delete(rosterConfirmed);

        List<SpecialShift> specialShifts = dao.list(SpecialShift.class, Arrays.asList(
                eq("staff.id", staffId),
                between("date", begin, end),
                eq("status", APPROVED)));
        for (SpecialShift specialShift : specialShifts)
        {
            specialShift.setStatus(SUBMITTED);
            dao.saveOrUpdate(specialShift);
        }

        List<Attendance> attendances = dao.list(Attendance.class, Arrays.asList(
                eq("staff.id", staffId),
                between("date", begin, end)));
        for (Attendance attendance : attendances)
        {
            attendance.setConfirmed(NO);
            attendance.setConfirmedOT(NO);
            dao.saveOrUpdate(attendance);
        }

        List<WorkAtHoliday> workAtHolidays = dao.list(WorkAtHoliday.class, Arrays.asList(
                eq("staff.id", staffId),
                between("date", begin, end)));
        for (WorkAtHoliday workAtHoliday : workAtHolidays)
        {
            workAtHoliday.setConfirmed(NO);
            dao.saveOrUpdate(workAtHoliday);
        }

        List<Leave> leaves = dao.list(Leave.class, Arrays.asList(
                eq("staff.id", staffId),
                between("beginDate", begin, end),
                eq("status", APPROVED)));
        for (Leave leave : leaves)
        {
            leave.setStatus(SUBMITTED);
            dao.saveOrUpdate(leave);
        }

        List<HourLeave> hourLeaves = dao.list(HourLeave.class, Arrays.asList(
                eq("staff.id", staffId),
                between("date", begin, end),
                eq("status", APPROVED)));
        for (HourLeave hourLeave : hourLeaves)
        {
            hourLeave.setStatus(SUBMITTED);
            dao.saveOrUpdate(hourLeave);
        }
        dao.delete(monthlySalary);
    }
}
