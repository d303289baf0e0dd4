/*
 * Builds and recalculates daily attendance records from rosters, leaves, exemptions, holidays and
 * punch cards. createAttendance makes one row per active position record and day, and
 * autoCalculate later clears an unconfirmed row and recomputes it. Recalculation picks the roster
 * type and classifies the day. For working days it also fills up to four punch slots from the
 * staff's punch cards and derives late and early minutes, status, holiday work and overtime. A
 * punch card belongs to a row through its attendanceId, so each recalculation unlinks the cards
 * first and relinks the ones it uses. maintainAttendance drives the scheduled run; the other
 * public methods confirm, validate and price overtime or purge old attachments.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Exemption;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.OtRevision;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.AttendanceMethod;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.ExemptionType;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.IntegerHelper;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.TimeHelper;
import mo.com.widebox.jchr.services.web.SessionAttributeSupport;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.sql.JoinType;
import org.slf4j.Logger;

public class AttendanceServiceImpl implements AttendanceService
{
	/**
	 * Converts EARLY_HOUR and DELAY_HOUR into minutes in getDateByRosterType.
	 */
	public static final Integer MINUTES_AN_HOUR = 60;

	/**
	 * Default punch window offsets for companies not on calculation method 2: the window opens 2
	 * hours (-120 minutes) before the roster start time.
	 */
	public static final Integer EARLY_HOUR = -2;
	/**
	 * The default window closes 9 hours (540 minutes) after the roster end time; method 2
	 * companies use their own begin1Before and end2After instead.
	 */
	public static final Integer DELAY_HOUR = 9;
	public static final Integer ZERO = 0;

	@Inject
	private Logger logger;

	/**
	 * Used directly where a query needs an alias join on staff; simple lookups go through dao.
	 */
	@Inject
	private Session session;

	@Inject
	private Dao dao;

	@Inject
	private StaffService staffService;

	@Inject
	private PunchCardService punchCardService;

	@Inject
	private HolidayService holidayService;

	@Inject
	private AnnualPolicyService annualPolicyService;

	@Inject
	private AppService appService;

	/**
	 * Supplies the company whose rule handleFormulaText applies, which is the company currently
	 * shown, not necessarily the row's own.
	 */
	@Inject
	private SessionAttributeSupport sessionAttributeSupport;

	/**
	 * Used by deleteOutdatedPunchAttachment to remove punch attachment files by path.
	 */
	@Inject
	private OssService ossService;

	/**
	 * Returns the position records in force on the date for one company: effective on or before
	 * the date and either open-ended or ending on or after it. depIds and supervisorIds must be
	 * non-null here, because isEmpty is called on both. A staff with several overlapping records
	 * is returned once per record.
	 */
	private List<PositionRecord> listActiveStaff(Long staffId, Long companyId, Date date, List<Long> depIds, List<Long> supervisorIds)
	{
		Criteria crit = session.createCriteria(PositionRecord.class).createAlias("staff", "staff")
				.add(Restrictions.eq("staff.company.id", companyId)).add(Restrictions.le("effectiveDate", date))
				.add(Restrictions.or(Restrictions.and(Restrictions.isNotNull("endDate"), Restrictions.ge("endDate", date)),
						Restrictions.isNull("endDate")));
		// A null staffId means every staff of the company.
		if(staffId != null)
			crit.add(Restrictions.eq("staff.id", staffId));
		// An empty department list means no department filter, and the supervisor ids are excluded
		// from the result.
		if(!depIds.isEmpty())
			crit.add(Restrictions.in("staff.department.id", depIds));

		if(!supervisorIds.isEmpty())
			crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));

		@SuppressWarnings("unchecked")
		List<PositionRecord> positionRecords = (List<PositionRecord>) crit.list();

		return positionRecords;
	}

	/**
	 * Creates or overwrites the attendance row of each active position record for one date. An
	 * existing row with the same date and staff is reused, so running this again resets
	 * confirmation, the ignore flags and all overtime fields of that row to their defaults.
	 */
	public void createAttendance(Date date, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds)
	{
		List<PositionRecord> positionRecords = listActiveStaff(staffId, companyId, date, depIds, supervisorIds);

		for(PositionRecord positionRecord : positionRecords)
		{
			Staff staff = positionRecord.getStaff();
			// The parameter is reused as the current staff id, because the method may be called
			// with a null staffId to cover every staff.
			staffId = staff.getId();
			List<Attendance> attendances = listAttendance(
					Arrays.<SimpleExpression> asList(Restrictions.eq("date", date), Restrictions.eq("staff.id", staffId)));
			// listAttendance sorts by date descending, and the date is fixed here, so the first
			// match is taken when duplicates exist.
			Attendance attendance = attendances.isEmpty() ? new Attendance() : attendances.get(0);
			attendance.setStaffId(staffId);
			attendance.setDate(date);
			attendance.setMethod(AttendanceMethod.AUTO);
			attendance.setStatus(AttendanceStatus.NORMAL);
			// An empty Roster with a null id stands for no daily roster, as the getId checks below
			// rely on.
			Roster roster = findRosterByDateAndStaffId(date, staffId);

			AttendanceType type = getLeaveType(date, staff);
			Exemption exemption = findExemption(date, staffId);
			boolean isExemption = ExemptionType.ALL.equals(exemption.getType());
			// Type precedence: past the last day means INTERDICTED; a full-day leave wins over a
			// day-off roster; a day-off roster becomes HOLIDAY when a holiday exists for the staff
			// type, else DAY_OFF; then a full exemption; then a half-day leave type or PENDING.
			// For example, a full-day leave on a day-off roster gives LEAVE.
			if(isInterdicted(date, staff))
				attendance.setType(AttendanceType.INTERDICTED);
			else
				if(AttendanceType.LEAVE.equals(type))
					attendance.setType(type);
				else
					if(roster.getId() != null && RosterType.DAY_OFF_ID.equals(roster.getTypeId()))
						attendance.setType(isHolidayFull(date, companyId, staff.getType()) ? AttendanceType.HOLIDAY
								: AttendanceType.DAY_OFF);
					else
						if(isExemption)
							attendance.setType(AttendanceType.EXEMPTION);
						else
							attendance.setType(type != null ? type : AttendanceType.PENDING);
			// Each row created or reused starts unconfirmed, with no overtime and with zero
			// minutes and amount.
			attendance.setStartIgnore(false);
			attendance.setStartIgnore2(false);
			attendance.setEndIgnore(false);
			attendance.setEndIgnore2(false);
			attendance.setConfirmed(YesOrNo.NO);
			attendance.setExemptionPunch(isExemption);
			attendance.setHasOverTime(false);
			attendance.setOverTimeType(OverTimeType.OVERTIME);
			attendance.setMethodOfOT(ProcessingOTMethod.TIME);
			attendance.setOverTimeMinute(ZERO);
			attendance.setValidMinute(ZERO);
			attendance.setAmount(BigDecimal.ZERO);
			attendance.setValid(YesOrNo.NO);
			// Must run after setType, because findRosterTypeId branches on attendance.getType().
			attendance.setRosterTypeId(findRosterTypeId(date, staff, attendance, roster, positionRecord));
			attendance.setConfirmedOT(YesOrNo.NO);
			dao.saveOrUpdate(attendance);
		}

	}

	/**
	 * Days that are not worked (holiday, leave, day off, interdicted) all map to DAY_OFF_ID. Any
	 * other type takes the daily roster's type, falling back to the position record's default
	 * roster type. The type is set by every caller before this runs, so the switch never sees
	 * null.
	 */
	private Long findRosterTypeId(Date date, Staff staff, Attendance attendance, Roster roster, PositionRecord positionRecord)
	{
		AttendanceType type = attendance.getType();
		switch(type)
		{
			case HOLIDAY:
				return RosterType.DAY_OFF_ID;
			case LEAVE:
				return RosterType.DAY_OFF_ID;
			case DAY_OFF:
				return RosterType.DAY_OFF_ID;
			case INTERDICTED:
				return RosterType.DAY_OFF_ID;
			default:
				return roster.getTypeId() != null ? roster.getTypeId() : positionRecord.getRosterTypeId();
		}
	}

	/**
	 * At most one roster per staff and date is expected, and findOne returns a single one.
	 */
	private Roster findRosterByDateAndStaffId(Date date, Long staffId)
	{
		return dao.findOne(Roster.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("staff.id", staffId), Restrictions.eq("date", date)));
	}

	/**
	 * Recalculates every attendance row of a company on one date; a null date is a no-op. Here the
	 * department and supervisor lists may be null.
	 */
	public void calculateAttendance(Date date, Long companyId, List<Long> depIds, List<Long> supervisorIds)
	{
		if(date == null)
			return;

		List<Attendance> attendances = listAttendance(date, companyId, depIds, supervisorIds);
		for(Attendance attendance : attendances)
		{
			autoCalculate(attendance);
		}
	}

	public void calculateAttendanceByStaff(Date date, Long staffId, Long companyId)
	{
		if(date == null || staffId == null)
			return;
		// The date is normalised with CalendarHelper.getExactDate before it is compared with the
		// stored attendance date.
		Date exactDate = CalendarHelper.getExactDate(date);
		Attendance attendance = dao.findOne(Attendance.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("staff.id", staffId), Restrictions.eq("date", exactDate)));
		// No row for that staff and day means nothing to recalculate.
		if(attendance.getId() != null)
			autoCalculate(attendance);
	}

	/**
	 * Unlike listActiveStaff, null and empty lists are both treated as no filter.
	 */
	private List<Attendance> listAttendance(Date date, Long companyId, List<Long> depIds, List<Long> supervisorIds)
	{

		Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff", JoinType.INNER_JOIN)
				.add(Restrictions.eq("date", date)).add(Restrictions.eq("staff.company.id", companyId));

		if(depIds != null && !depIds.isEmpty())
			crit.add(Restrictions.in("staff.department.id", depIds));

		if(supervisorIds != null && !supervisorIds.isEmpty())
			crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));

		@SuppressWarnings("unchecked")
		List<Attendance> attendances = (List<Attendance>) crit.list();
		return attendances;
	}

	/**
	 * Both range ends are inclusive.
	 */
	public void calculateAttendance(Long staffId, Date beginDate, Date endDate)
	{
		List<Attendance> attendances = listAttendance(
				Arrays.<SimpleExpression> asList(Restrictions.eq("staff.id", staffId), Restrictions.ge("date", beginDate),
						Restrictions.le("date", endDate)));
		for(Attendance attendance : attendances)
		{
			autoCalculate(attendance);
		}
	}

	/**
	 * Confirmed rows are frozen; every other row is first reset and saved by clearAttendance, then
	 * rebuilt by calculate.
	 */
	public void autoCalculate(Attendance attendance)
	{
		if(YesOrNo.YES.equals(attendance.getConfirmed()))
			return;
		clearAttendance(attendance);
		calculate(attendance);
	}

	/**
	 * Manual rows keep their entered times and flags. Auto rows lose their times, minutes, ignore
	 * flags, roster type and type, and are saved before calculate runs.
	 */
	private void clearAttendance(Attendance attendance)
	{
		if(AttendanceMethod.MANUAL.equals(attendance.getMethod()))
			return;

		attendance.setStatus(AttendanceStatus.NORMAL);
		attendance.setType(AttendanceType.PENDING);

		attendance.setWorkStartTime(null);
		attendance.setWorkEndTime(null);
		attendance.setWorkStartTime2(null);
		attendance.setWorkEndTime2(null);

		attendance.setBeLateMinute(null);
		attendance.setBeLateMinute2(null);
		attendance.setLeaveEarlyMinute(null);
		attendance.setLeaveEarlyMinute2(null);

		attendance.setBeLateMinuteReport(null);
		attendance.setBeLateMinute2Report(null);
		attendance.setLeaveEarlyMinuteReport(null);
		attendance.setLeaveEarlyMinute2Report(null);

		attendance.setStartIgnore(false);
		attendance.setStartIgnore2(false);
		attendance.setEndIgnore(false);
		attendance.setEndIgnore2(false);
		attendance.setRosterTypeId(null);

		dao.saveOrUpdate(attendance);

	}

	/**
	 * The rule is chosen by the row's company and date, and the calculation method comes from the
	 * staff's company.
	 */
	public void calculate(Attendance attendance)
	{
		Rule rule = appService.findRuleByCompanyIdAndDate(attendance.getCompanyId(), attendance.getDate());
		Integer attCalMethod = attendance.getStaff().getCompany().getAttCalMethod();
		calculate(attendance, rule, attCalMethod);
	}

	/**
	 * Core recalculation: resolves the position record and roster type, relinks punch cards and
	 * classifies the day like createAttendance. It then either computes punches and minutes with
	 * the company's method or only records the punch times.
	 */
	private void calculate(Attendance attendance, Rule rule, Integer attCalMethod)
	{
		Date date = attendance.getDate();
		Staff staff = attendance.getStaff();
		Long staffId = staff.getId();
		Long companyId = staff.getCompanyId();
		PositionRecord positionRecord = staffService.findLatestPositionRecordByStaffIdAndDate(staffId, date);
		// Without a position record on that date the row is left as clearAttendance saved it.
		if(positionRecord.getId() == null)
			return;
		Roster roster = findRosterByDateAndStaffId(date, staffId);
		// A daily roster overrides the position record's default roster type.
		RosterType rosterType = roster.getTypeId() != null ? roster.getType() : positionRecord.getRosterType();
		boolean isAttCalMethodTwo = Company.CALCULATION_METHOD_2.compareTo(attCalMethod) == 0;
		Company company = staff.getCompany();
		Long attendanceId = attendance.getId();
		// Cards linked to this row earlier are unlinked first. listPunchCard then picks them again
		// only if they fall inside the current punch window.
		List<PunchCard> clearPunchCards = dao.list(PunchCard.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("attendanceId", attendanceId)));
		for(PunchCard punchCard : clearPunchCards)
		{
			punchCard.setAttendanceId(null);
			dao.saveOrUpdate(punchCard);
		}
		List<PunchCard> punchCards = listPunchCard(date, staffId, rosterType, attendanceId, company);
		attendance.setStatus(AttendanceStatus.NORMAL);
		AttendanceType type = getLeaveType(date, staff);
		Exemption exemption = findExemption(date, staffId);
		boolean isExemption = ExemptionType.ALL.equals(exemption.getType());
		attendance.setExemptionPunch(isExemption);
		Boolean needToCalculate = false;
		// Before the hire date a row stays PENDING and gets no punch calculation. After that, the
		// precedence matches createAttendance.
		if(date.compareTo(staff.getHireDate()) < 0)
		{
			attendance.setType(AttendanceType.PENDING);
		}
		else
			if(isInterdicted(date, staff))
			{
				attendance.setType(AttendanceType.INTERDICTED);
			}
			else
				if(AttendanceType.LEAVE.equals(type))
				{
					attendance.setType(type);
				}
				else
					if(roster.getId() != null && RosterType.DAY_OFF_ID.equals(roster.getTypeId()))
					{
						attendance.setType(isHolidayFull(date, companyId, staff.getType()) ? AttendanceType.HOLIDAY
								: AttendanceType.DAY_OFF);
					}
					else
						if(isExemption)
						{
							attendance.setType(AttendanceType.EXEMPTION);
						}
						else
						{
							attendance.setType(type != null ? type : AttendanceType.PENDING);
							// Only a working day without a full-day leave, day off or full
							// exemption gets late, early and overtime calculation.
							needToCalculate = true;
						}
		if(needToCalculate)
		{
			if(isAttCalMethodTwo)
				calculate2(attendance, punchCards, rosterType, rule, positionRecord, exemption, company);
			else
				calculate(attendance, punchCards, rosterType, rule, positionRecord, exemption);
		}
		else
		{
			// Non-working days still record any punches and get a status from onlyShowDate.
			onlyShowDate(attendance, punchCards, attendance.getExemptionPunch());
		}
		// The roster type used here is written back even when no calculation ran.
		attendance.setRosterTypeId(rosterType.getId());
		dao.saveOrUpdate(attendance);
	}

	/**
	 * Returns the staff's valid cards in ascending time order, which the slot filling relies on. A
	 * card counts if it is unlinked and inside the window, or already linked to this attendance.
	 * On a day-off roster the window is the whole day; otherwise it is built around the roster
	 * start and end by getDateByRosterType.
	 */
	public List<PunchCard> listPunchCard(Date date, Long staffId, RosterType rosterType, Long attendanceId, Company company)
	{
		Date lo, hi;
		if(rosterType != null && RosterType.DAY_OFF_ID.equals(rosterType.getId()))
		{
			lo = date;
			hi = CalendarHelper.increaseDays(date, 1);
		}
		else
		{
			lo = getDateByRosterType(date, rosterType, true, company);
			hi = getDateByRosterType(date, rosterType, false, company);
		}
		List<PunchCard> punchCards = punchCardService.listPunchCard(
				Arrays.<Criterion> asList(
						Restrictions.eq("status", PunchCardStatus.VALID),
						Restrictions.eq("staff.id", staffId),
						Restrictions.or(
								Restrictions.and(Restrictions.ge("time", lo), Restrictions.lt("time", hi),
										Restrictions.isNull("attendanceId")), Restrictions.eq("attendanceId", attendanceId))),
				Order.asc("time"));

		return punchCards;
	}

	/**
	 * Looks for a holiday at the actual work begin or end. If none is found, a WorkAtHoliday row
	 * left from an earlier run for this date is deleted and false is returned. Otherwise the row
	 * is filled by calculateWorkAtHoliday.
	 */
	private boolean handleWorkAtHoliday(Attendance attendance, RosterType rosterType, PositionRecord positionRecord)
	{
		Staff staff = attendance.getStaff();
		Date[] array = getBeginAndEndByAttendance(attendance, rosterType);
		Holiday holiday = findOneHoliday(staff, array[0], array[1]);

		WorkAtHoliday workAtHoliday = holidayService.findWorkAtHoliday(attendance.getStaffId(), attendance.getDate());
		if(holiday.getId() == null)
		{
			if(workAtHoliday.getId() != null)
				holidayService.deleteWorkAtHoliday(workAtHoliday);
			return false;
		}
		calculateWorkAtHoliday(attendance, workAtHoliday, staff, array[1], holiday, rosterType, positionRecord);
		return true;
	}

	/**
	 * Begin is the first start punch, else the second start punch, else the roster start time on
	 * the date. End is the second end punch, else the first end punch, else the roster end time. A
	 * missing roster time falls back to the bare date.
	 */
	private Date[] getBeginAndEndByAttendance(Attendance attendance, RosterType rosterType)
	{
		Date date = attendance.getDate();
		Date attendanceBegin = attendance.getWorkStartTime() == null ? attendance.getWorkStartTime2() : attendance.getWorkStartTime();
		Date attendanceEend = attendance.getWorkEndTime2() == null ? attendance.getWorkEndTime() : attendance.getWorkEndTime2();
		if(attendanceBegin == null)
		{
			Date time = rosterType.getStartTime();
			attendanceBegin = time == null ? date : appService.concatDate(date, time, rosterType.isNextDateOfStartTime());
		}
		if(attendanceEend == null)
		{
			Date time = rosterType.getEndTime();
			attendanceEend = time == null ? date : appService.concatDate(date, time, rosterType.isNextDateOfEndTime());
		}
		return new Date[] { attendanceBegin, attendanceEend };
	}

	/**
	 * If only one lookup finds a holiday it wins, and if neither does the empty holiday2 is
	 * returned. If both do, the higher multiple wins, then the larger clDays, and on a full tie
	 * holiday2. For example, multiples 2 and 3 pick the holiday with 3.
	 */
	private Holiday findOneHoliday(Staff staff, Date attendanceBegin, Date attendanceEnd)
	{
		StaffType staffType = staff.getType();
		Long companyId = staff.getCompanyId();
		Holiday holiday1 = holidayService.findOne(companyId, attendanceBegin, staffType);
		Holiday holiday2 = holidayService.findOne(companyId, attendanceEnd, staffType);
		if(holiday1.getId() == null || holiday2.getId() == null)
		{
			return holiday1.getId() == null ? holiday2 : holiday1;
		}
		BigDecimal multiple1 = holiday1.getMultiple();
		BigDecimal multiple2 = holiday2.getMultiple();
		if(multiple1.compareTo(multiple2) == 0)
		{
			BigDecimal clDays1 = holiday1.getClDays();
			BigDecimal clDays2 = holiday2.getClDays();
			return clDays1.compareTo(clDays2) > 0 ? holiday1 : holiday2;
		}
		else
		{
			return multiple1.compareTo(multiple2) > 0 ? holiday1 : holiday2;
		}
	}

	/**
	 * A confirmed WorkAtHoliday is left untouched. Otherwise it is filled from the holiday and
	 * position record and saved, and the staff's annual policy for the holiday's year is
	 * recalculated.
	 */
	private void calculateWorkAtHoliday(Attendance attendance, WorkAtHoliday workAtHoliday, Staff staff, Date attendanceEnd,
			Holiday holiday, RosterType rosterType, PositionRecord positionRecord)
	{
		if(YesOrNo.YES.equals(workAtHoliday.getConfirmed()))
			return;
		if(workAtHoliday.getId() == null)
		{
			workAtHoliday.setStaff(attendance.getStaff());
			workAtHoliday.setDate(attendance.getDate());
			workAtHoliday.setValid(YesOrNo.NO);
			workAtHoliday.setConfirmed(YesOrNo.NO);
		}
		// YES when the holiday found is not on the attendance date itself, as when the work end
		// time falls on the next day's holiday.
		workAtHoliday.setHolidayForTomorrow(!attendance.getDate().equals(holiday.getDate()) ? YesOrNo.YES : YesOrNo.NO);
		workAtHoliday.setClDays(holiday.getClDays());
		workAtHoliday.setHourlySalary(positionRecord.getHourlySalary());
		workAtHoliday.setRate(holiday.getMultiple());
		// Work and valid hours come from the roster type's hours, not from the punched times.
		BigDecimal hours = rosterType.getHour();

		workAtHoliday.setWorkHours(hours);
		workAtHoliday.setValidHours(hours);
		// Pay is the holiday rate times the daily salary, independent of the hours.
		workAtHoliday.setTotalPay(MathHelper.product(workAtHoliday.getRate(), positionRecord.getDailySalary()));

		dao.saveOrUpdate(workAtHoliday);

		Integer year = CalendarHelper.getYear(holiday.getDate());
		annualPolicyService.calculateAnnualPolicy(staff.getId(), year);
	}

	/**
	 * Auto rows get their first four cards as times. Rows for today or later stop there; past rows
	 * then get a status. A full exemption is normal and confirmed. No cards is normal, and auto
	 * rows are also confirmed. Cards on a non-working day make the row abnormal unless all four
	 * ignore flags are set.
	 */
	private void onlyShowDate(Attendance attendance, List<PunchCard> punchCards, Boolean isExemptionPunch)
	{
		if(AttendanceMethod.AUTO.equals(attendance.getMethod()))
		{
			setWorkTime(attendance, punchCards);
		}

		if(!attendance.getDate().before(CalendarHelper.today()))
			return;

		if(isExemptionPunch)
		{
			attendance.setStatus(AttendanceStatus.NORMAL);
			attendance.setConfirmed(YesOrNo.YES);
		}
		else
			if(punchCards.isEmpty())
			{
				attendance.setStatus(AttendanceStatus.NORMAL);
				YesOrNo isConfirmed = AttendanceMethod.AUTO.equals(attendance.getMethod()) ? YesOrNo.YES
						: attendance.getConfirmed();
				attendance.setConfirmed(isConfirmed);
			}
			else
			{
				// clearAttendance resets these flags to false for auto rows, so the all-ignored
				// case arises only from manual rows.
				boolean isIgnore = attendance.getStartIgnore() && attendance.getEndIgnore() && attendance.getStartIgnore2()
						&& attendance.getEndIgnore2();
				attendance.setStatus(isIgnore ? AttendanceStatus.NORMAL : AttendanceStatus.ABNORMAL);
			}
	}

	/**
	 * Assigns the first four cards in time order to the four slots and links each one. Cards
	 * beyond the fourth stay unlinked, and missing cards leave slots null.
	 */
	private void setWorkTime(Attendance attendance, List<PunchCard> punchCards)
	{
		Iterator<PunchCard> iterator = punchCards.iterator();
		Long attendanceId = attendance.getId();

		attendance.setWorkStartTime(getNextTime(iterator, attendanceId));
		attendance.setWorkEndTime(getNextTime(iterator, attendanceId));
		attendance.setWorkStartTime2(getNextTime(iterator, attendanceId));
		attendance.setWorkEndTime2(getNextTime(iterator, attendanceId));
	}

	private Date getNextTime(Iterator<PunchCard> iterator, Long attendanceId)
	{
		if(iterator.hasNext())
		{
			PunchCard next = iterator.next();
			Date time = next.getTime();
			next.setAttendanceId(attendanceId);
			dao.saveOrUpdate(next);
			return time;
		}
		return null;
	}

	/**
	 * Method-2 variant of calculate. Slot filling skips duplicate-minute and hour-leave punches,
	 * and slots that need no punch do not consume a card. The last slot takes the first card at or
	 * after a cut-off of end2Before minutes before the roster's second end time. Late and early
	 * minutes, status, confirmation, holiday work and overtime follow on past dates only.
	 */
	private void calculate2(Attendance attendance, List<PunchCard> punchCards, RosterType rosterType, Rule rule,
			PositionRecord positionRecord, Exemption exemption, Company company)
	{
		Integer end2Before = company.getEnd2Before();
		Date date = attendance.getDate();
		Date[] rosterTypeTimes = new Date[4];
		rosterTypeTimes[0] = rosterType.getDutyTimeBegin1();
		rosterTypeTimes[1] = rosterType.getDutyTimeEnd1();
		rosterTypeTimes[2] = rosterType.getDutyTimeBegin2();
		rosterTypeTimes[3] = rosterType.getDutyTimeEnd2();
		HourLeave hourLeave = dao.findOne(
				HourLeave.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("date", date),
						Restrictions.eq("staff.id", attendance.getStaffId()), Restrictions.eq("status", DataStatus.APPROVED)));
		// A zero entry means no hour leave starts or ends at that roster point.
		Integer[] hourLeaveArray = new Integer[] { 0, 0, 0, 0 };
		Date[] filterTimePoint = new Date[4];
		if(hourLeave.getId() != null)
		{
			hourLeaveArray = getHourleaveArray(date, rosterTypeTimes, hourLeave, hourLeaveArray, rosterType);
			filterTimePoint = getFilterTimePoint(hourLeave, hourLeaveArray);
		}
		boolean[] noNeedPunchs = initIgnores(rosterType, attendance.getType(), hourLeaveArray);
		if(AttendanceMethod.AUTO.equals(attendance.getMethod()))
		{
			Iterator<PunchCard> iterator = punchCards.iterator();
			Long attendanceId = attendance.getId();

			Date nextTime = null;
			// One card is always read ahead; each needed slot takes the current card and then
			// advances.
			nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);

			// first - the first punch card
			if(!noNeedPunchs[0])
			{
				attendance.setWorkStartTime(nextTime);
				nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);
			}

			// second
			if(!noNeedPunchs[1])
			{
				attendance.setWorkEndTime(nextTime);
				nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);
			}

			// third
			if(!noNeedPunchs[2])
			{
				attendance.setWorkStartTime2(nextTime);
				nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);
			}

			// forth
			if(!noNeedPunchs[3] && rosterTypeTimes[3] != null)
			{
				// Cut-off is the roster's second end time on the attendance date minus end2Before
				// minutes, moved a day on when that end lies on the next date.
				Date time = CalendarHelper.increaseMinutes(StringHelper.parseDateAndTimeToOthers(date,
						StringHelper.formatTime(rosterTypeTimes[3])), -end2Before);
				if(Boolean.TRUE.equals(rosterType.getEndNextDate2()))
					time = CalendarHelper.increaseDays(time, 1);

				// For example, end 18:00 with end2Before 30 gives 17:30. With cards 17:10, 17:40
				// and 18:05, 17:10 is passed over and 17:40 becomes the last punch. If every card
				// is earlier, the last card read is kept.
				while(nextTime != null && nextTime.before(time))
				{
					Date nextTime2 = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);
					if(nextTime2 == null)
						break;
					nextTime = nextTime2;
				}

				attendance.setWorkEndTime2(nextTime);
				// Sweeps the cards after the final punch.
				handleEnd(iterator, attendanceId, nextTime);
			}

		}
		else
			handleManual(attendance, punchCards);

		// A middle exemption waives the first end and second start punches, the break in the
		// middle of the day.
		boolean isMiddleExemption = exemption.getId() != null && ExemptionType.MIDDLE.equals(exemption.getType());

		// A slot is ignored when the roster or leave needs no punch there, or when the row's own
		// ignore flag is set.
		boolean[] ignores = new boolean[] { noNeedPunchs[0] || attendance.getStartIgnore(),
				noNeedPunchs[1] || attendance.getEndIgnore() || isMiddleExemption,
				noNeedPunchs[2] || attendance.getStartIgnore2() || isMiddleExemption, noNeedPunchs[3] || attendance.getEndIgnore2() };

		// The rule's ignore minutes are subtracted from late minutes only when late tolerance is
		// on; a null ignore value counts as 0.
		Integer reductionBeLateMinute = rule.getLateTolerance() ? rule.getIgnore() : ZERO;
		reductionBeLateMinute = reductionBeLateMinute == null ? 0 : reductionBeLateMinute;

		// The first start punch is always compared on the attendance date itself, so its
		// isNextDate flag is false.
		Integer beLateMinute = calculateMinute(attendance.getWorkStartTime(), rosterTypeTimes[0], hourLeaveArray[0], false, date,
				reductionBeLateMinute);
		Integer leaveEarlyMinute = calculateMinute2(attendance.getWorkEndTime(), rosterTypeTimes[1], hourLeaveArray[1],
				rosterType.getEndNextDate(), date);
		Integer beLateMinute2 = calculateMinute(attendance.getWorkStartTime2(), rosterTypeTimes[2], hourLeaveArray[2],
				rosterType.getStartNextDate2(), date, reductionBeLateMinute);
		Integer leaveEarlyMinute2 = calculateMinute2(attendance.getWorkEndTime2(), rosterTypeTimes[3], hourLeaveArray[3],
				rosterType.getEndNextDate2(), date);

		// Ignored slots store null, while the report fields below keep the raw computed minutes.
		attendance.setBeLateMinute(ignores[0] ? null : beLateMinute);
		attendance.setLeaveEarlyMinute(ignores[1] ? null : leaveEarlyMinute);
		attendance.setBeLateMinute2(ignores[2] ? null : beLateMinute2);
		attendance.setLeaveEarlyMinute2(ignores[3] ? null : leaveEarlyMinute2);

		attendance.setBeLateMinuteReport(beLateMinute);
		attendance.setLeaveEarlyMinuteReport(leaveEarlyMinute);
		attendance.setBeLateMinute2Report(beLateMinute2);
		attendance.setLeaveEarlyMinute2Report(leaveEarlyMinute2);

		// Type, status, confirmation, holiday work and overtime are settled only for dates before
		// today.
		if(date.before(CalendarHelper.today()))
		{
			AttendanceType type = AttendanceType.PENDING.equals(attendance.getType()) ? AttendanceType.NORMAL : attendance
					.getType();
			attendance.setType(type);

			// Abnormal when any needed punch is missing or any late or early minute remains after
			// the ignores.
			attendance.setStatus(((attendance.getWorkStartTime() == null && !ignores[0])
					|| (attendance.getWorkEndTime() == null && !ignores[1])
					|| (attendance.getWorkStartTime2() == null && !ignores[2])
					|| (attendance.getWorkEndTime2() == null && !ignores[3]) || (attendance.getBeLateMinute() != null)
					|| (attendance.getLeaveEarlyMinute() != null) || (attendance.getBeLateMinute2() != null) || (attendance
					.getLeaveEarlyMinute2() != null)) ? AttendanceStatus.ABNORMAL : AttendanceStatus.NORMAL);

			// Set only for past dates, and only from missing needed punches, not from lateness.
			attendance.setLessPunchCard(((attendance.getWorkStartTime() == null && !ignores[0])
					|| (attendance.getWorkEndTime() == null && !ignores[1])
					|| (attendance.getWorkStartTime2() == null && !ignores[2])
					|| (attendance.getWorkEndTime2() == null && !ignores[3])) ? YesOrNo.YES : YesOrNo.NO);

			// An auto row that came out normal is confirmed, so later autoCalculate runs skip it.
			if(!YesOrNo.YES.equals(attendance.getConfirmed()) && AttendanceMethod.AUTO.equals(attendance.getMethod())
					&& AttendanceStatus.NORMAL.equals(attendance.getStatus()))
				attendance.setConfirmed(YesOrNo.YES);

			// Holiday work is recorded only on a day that came out normal.
			if(AttendanceStatus.NORMAL.equals(attendance.getStatus()))
			{
				handleWorkAtHoliday(attendance, rosterType, positionRecord);
			}
			if(rule.getOverTime())
			{
				handleOverTime(rosterType, attendance, rule, positionRecord);
			}
		}
	}

	/**
	 * Method-1 variant: identical to calculate2 except that the fourth slot simply takes the next
	 * usable card after the third, with no cut-off search.
	 */
	private void calculate(Attendance attendance, List<PunchCard> punchCards, RosterType rosterType, Rule rule,
			PositionRecord positionRecord, Exemption exemption)
	{
		Date date = attendance.getDate();
		Date[] rosterTypeTimes = new Date[4];
		rosterTypeTimes[0] = rosterType.getDutyTimeBegin1();
		rosterTypeTimes[1] = rosterType.getDutyTimeEnd1();
		rosterTypeTimes[2] = rosterType.getDutyTimeBegin2();
		rosterTypeTimes[3] = rosterType.getDutyTimeEnd2();
		HourLeave hourLeave = dao.findOne(
				HourLeave.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("date", date),
						Restrictions.eq("staff.id", attendance.getStaffId()), Restrictions.eq("status", DataStatus.APPROVED)));
		Integer[] hourLeaveArray = new Integer[] { 0, 0, 0, 0 };
		Date[] filterTimePoint = new Date[4];
		if(hourLeave.getId() != null)
		{
			hourLeaveArray = getHourleaveArray(date, rosterTypeTimes, hourLeave, hourLeaveArray, rosterType);
			filterTimePoint = getFilterTimePoint(hourLeave, hourLeaveArray);
		}
		boolean[] noNeedPunchs = initIgnores(rosterType, attendance.getType(), hourLeaveArray);
		if(AttendanceMethod.AUTO.equals(attendance.getMethod()))
		{
			Iterator<PunchCard> iterator = punchCards.iterator();
			Long attendanceId = attendance.getId();

			Date nextTime = null;
			nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);

			// first - the first punch card
			if(!noNeedPunchs[0])
			{
				attendance.setWorkStartTime(nextTime);
				nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);
			}

			// second
			if(!noNeedPunchs[1])
			{
				attendance.setWorkEndTime(nextTime);
				nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);
			}

			// third
			if(!noNeedPunchs[2])
			{
				attendance.setWorkStartTime2(nextTime);
				nextTime = getNextTime(iterator, attendanceId, filterTimePoint, nextTime);
			}

			// forth
			if(!noNeedPunchs[3])
			{
				// Unlike calculate2, the fourth slot does not require the roster's second end
				// time.
				attendance.setWorkEndTime2(nextTime);
				handleEnd(iterator, attendanceId, nextTime);
			}

		}
		else
			handleManual(attendance, punchCards);

		boolean isMiddleExemption = exemption.getId() != null && ExemptionType.MIDDLE.equals(exemption.getType());

		boolean[] ignores = new boolean[] { noNeedPunchs[0] || attendance.getStartIgnore(),
				noNeedPunchs[1] || attendance.getEndIgnore() || isMiddleExemption,
				noNeedPunchs[2] || attendance.getStartIgnore2() || isMiddleExemption, noNeedPunchs[3] || attendance.getEndIgnore2() };

		Integer reductionBeLateMinute = rule.getLateTolerance() ? rule.getIgnore() : ZERO;
		reductionBeLateMinute = reductionBeLateMinute == null ? 0 : reductionBeLateMinute;

		Integer beLateMinute = calculateMinute(attendance.getWorkStartTime(), rosterTypeTimes[0], hourLeaveArray[0], false, date,
				reductionBeLateMinute);
		Integer leaveEarlyMinute = calculateMinute2(attendance.getWorkEndTime(), rosterTypeTimes[1], hourLeaveArray[1],
				rosterType.getEndNextDate(), date);
		Integer beLateMinute2 = calculateMinute(attendance.getWorkStartTime2(), rosterTypeTimes[2], hourLeaveArray[2],
				rosterType.getStartNextDate2(), date, reductionBeLateMinute);
		Integer leaveEarlyMinute2 = calculateMinute2(attendance.getWorkEndTime2(), rosterTypeTimes[3], hourLeaveArray[3],
				rosterType.getEndNextDate2(), date);

		attendance.setBeLateMinute(ignores[0] ? null : beLateMinute);
		attendance.setLeaveEarlyMinute(ignores[1] ? null : leaveEarlyMinute);
		attendance.setBeLateMinute2(ignores[2] ? null : beLateMinute2);
		attendance.setLeaveEarlyMinute2(ignores[3] ? null : leaveEarlyMinute2);

		attendance.setBeLateMinuteReport(beLateMinute);
		attendance.setLeaveEarlyMinuteReport(leaveEarlyMinute);
		attendance.setBeLateMinute2Report(beLateMinute2);
		attendance.setLeaveEarlyMinute2Report(leaveEarlyMinute2);

		if(date.before(CalendarHelper.today()))
		{
			AttendanceType type = AttendanceType.PENDING.equals(attendance.getType()) ? AttendanceType.NORMAL : attendance
					.getType();
			attendance.setType(type);

			attendance.setStatus(((attendance.getWorkStartTime() == null && !ignores[0])
					|| (attendance.getWorkEndTime() == null && !ignores[1])
					|| (attendance.getWorkStartTime2() == null && !ignores[2])
					|| (attendance.getWorkEndTime2() == null && !ignores[3]) || (attendance.getBeLateMinute() != null)
					|| (attendance.getLeaveEarlyMinute() != null) || (attendance.getBeLateMinute2() != null) || (attendance
					.getLeaveEarlyMinute2() != null)) ? AttendanceStatus.ABNORMAL : AttendanceStatus.NORMAL);

			attendance.setLessPunchCard(((attendance.getWorkStartTime() == null && !ignores[0])
					|| (attendance.getWorkEndTime() == null && !ignores[1])
					|| (attendance.getWorkStartTime2() == null && !ignores[2])
					|| (attendance.getWorkEndTime2() == null && !ignores[3])) ? YesOrNo.YES : YesOrNo.NO);

			if(!YesOrNo.YES.equals(attendance.getConfirmed()) && AttendanceMethod.AUTO.equals(attendance.getMethod())
					&& AttendanceStatus.NORMAL.equals(attendance.getStatus()))
				attendance.setConfirmed(YesOrNo.YES);

			if(AttendanceStatus.NORMAL.equals(attendance.getStatus()))
			{
				handleWorkAtHoliday(attendance, rosterType, positionRecord);
			}
			if(rule.getOverTime())
			{
				handleOverTime(rosterType, attendance, rule, positionRecord);
			}
		}
	}

	/**
	 * Relinks the cards whose minute lies within the manually entered start and second end times,
	 * both bounds inclusive. A missing start means the start of the date, and a missing end means
	 * the start of the next day.
	 */
	private void handleManual(Attendance attendance, List<PunchCard> punchCards)
	{
		Date date = attendance.getDate();
		Date workStartTime = attendance.getWorkStartTime();
		Date workEndTime2 = attendance.getWorkEndTime2();
		Date startTime = workStartTime == null ? date : workStartTime;
		Date endTime = workEndTime2 == null ? CalendarHelper.increaseDays(date, 1) : workEndTime2;
		for(PunchCard punchCard : punchCards)
		{
			Date time = getExactMinute(punchCard.getTime());
			if(time.before(startTime) || time.after(endTime))
				continue;
			punchCard.setAttendanceId(attendance.getId());
			dao.saveOrUpdate(punchCard);
		}
	}

	/**
	 * last
	 */
	private void handleEnd(Iterator<PunchCard> iterator, Long attendanceId, Date nextTime)
	{
		// Without a final punch there is nothing to sweep.
		if(nextTime == null)
			return;
		// A card in the same minute as the final punch, a double punch, is linked to this row;
		// every other remaining card is passed to saveOrUpdate without a link change.
		while(iterator.hasNext())
		{
			PunchCard next = iterator.next();
			Date time = getExactMinute(next.getTime());
			if(time.equals(nextTime))
				next.setAttendanceId(attendanceId);
			else
				dao.saveOrUpdate(next);
		}

	}

	/**
	 * Returns the next card's time truncated to the minute, skipping cards in the same minute as
	 * the previous punch. Cards inside either hour-leave interval are also skipped, bounds
	 * inclusive. For example, with a previous punch at 08:59, a card at 08:59:40 truncates to
	 * 08:59 and is passed over. Every card passed over still gets attendanceId set on the entity,
	 * although only the returned one is explicitly saved.
	 */
	private Date getNextTime(Iterator<PunchCard> iterator, Long attendanceId, Date[] filterTimePoint, Date nextTime)
	{

		while(iterator.hasNext())
		{
			PunchCard next = iterator.next();
			Date time = getExactMinute(next.getTime());
			next.setAttendanceId(attendanceId);
			if(nextTime != null && time.equals(nextTime))
				continue;
			if(filterTimePoint[0] != null
					&& filterTimePoint[1] != null
					&& !time.before(filterTimePoint[0]) && !time.after(filterTimePoint[1]))
			{
				continue;
			}
			if(filterTimePoint[2] != null
					&& filterTimePoint[3] != null
					&& !time.before(filterTimePoint[2]) && !time.after(filterTimePoint[3]))
			{
				continue;
			}

			dao.saveOrUpdate(next);
			return time;
		}
		return null;
	}

	/**
	 * Drops seconds and milliseconds in the default time zone, so 08:59:40.500 becomes 08:59:00.
	 */
	public static Date getExactMinute(Date date)
	{
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Each entry gets the leave's minutes when the leave boundary's formatted time equals the
	 * roster time at that point, else stays 0. For example, roster begin 09:00, a leave beginning
	 * 09:00 and firstPartMins 120 give entry 0 = 120. The passed array is filled in place and
	 * returned.
	 */
	private Integer[] getHourleaveArray(Date date, Date[] rosterTypeTimes, HourLeave hourLeave, Integer[] array,
			RosterType rosterType)
	{
		Integer firstPartMins = hourLeave.getFirstPartMins();
		Integer secondPartMins = hourLeave.getSecondPartMins();
		Boolean onlyOnePart = hourLeave.getOnlyOnePart();
		array[0] = getMins(rosterTypeTimes[0], hourLeave.getBeginDate(), firstPartMins);
		if(onlyOnePart)
		{
			// For a single-part leave, the end is matched against the first end time when the
			// roster ignores the second end punch, else against the second end time.
			int index = rosterType.getEndIgnore2() ? 1 : 3;
			Integer mins = getMins(rosterTypeTimes[index], hourLeave.getEndDate(), firstPartMins);
			array[index] = mins;
		}
		else
		{
			array[1] = getMins(rosterTypeTimes[1], hourLeave.getEndDate(), firstPartMins);
			array[2] = getMins(rosterTypeTimes[2], hourLeave.getBeginDate2(), secondPartMins);
			array[3] = getMins(rosterTypeTimes[3], hourLeave.getEndDate2(), secondPartMins);
		}
		return array;
	}

	/**
	 * Turns matched hour-leave boundaries into skip intervals for getNextTime. The first part
	 * fills entries 0 and 1 when both its roster points matched, and the second part fills 2 and
	 * 3. A single-part leave that spans from the first start to the second end reuses entries 0
	 * and 1.
	 */
	private Date[] getFilterTimePoint(HourLeave hourLeave, Integer[] hourLeaveArray)
	{
		Date[] array = new Date[4];// 0.0,1.1,2.2,3.3
		if(hourLeaveArray[0] != 0 && hourLeaveArray[1] != 0 && hourLeave.getBeginDate() != null && hourLeave.getEndDate() != null)
		{
			array[0] = hourLeave.getBeginDate();
			array[1] = hourLeave.getEndDate();
		}

		if(hourLeaveArray[2] != 0 && hourLeaveArray[3] != 0 && hourLeave.getBeginDate2() != null && hourLeave.getEndDate2() != null)
		{
			array[2] = hourLeave.getBeginDate2();
			array[3] = hourLeave.getEndDate2();
		}

		if(hourLeaveArray[0] != 0 && hourLeaveArray[3] != 0 && hourLeave.getBeginDate() != null && hourLeave.getBeginDate2() == null
				&& hourLeave.getEndDate() != null)
		{
			array[0] = hourLeave.getBeginDate();
			array[1] = hourLeave.getEndDate();
		}
		return array;
	}

	/**
	 * Returns mins only when both times format to the same text through StringHelper.formatTime;
	 * either time null gives 0.
	 */
	private Integer getMins(Date rosterTypeTime, Date date, Integer mins)
	{
		if(rosterTypeTime == null || date == null)
			return 0;
		String timeStr = StringHelper.formatTime(rosterTypeTime);
		String timeStr2 = StringHelper.formatTime(date);
		return timeStr.equals(timeStr2) ? mins : 0;
	}

	/**
	 * Overtime is measured from the row's last end punch to the roster end time. It is skipped
	 * when OT is confirmed, OT is off in the rule, there is no rate or there is no end punch. Rows
	 * not marked valid are reset first. The minutes are then recomputed only for a non-day-off
	 * roster, an unvalidated row and a normal status.
	 */
	private void handleOverTime(RosterType rosterType, Attendance attendance, Rule rule, PositionRecord positionRecord)
	{
		Date endTime = attendance.getWorkEndTime2() != null ? attendance.getWorkEndTime2() : attendance.getWorkEndTime();
		if(YesOrNo.YES.equals(attendance.getConfirmedOT()) || !rule.getOverTime() || rule.getOverTimeRate() == null
				|| endTime == null)
			return;
		if(YesOrNo.NO.equals(attendance.getValid()))
		{
			attendance.setHasOverTime(false);
			attendance.setOverTimeMinute(ZERO);
			attendance.setValidMinute(ZERO);
			attendance.setAmount(BigDecimal.ZERO);
			attendance.setMethodOfOT(ProcessingOTMethod.TIME);
		}
		if(!(RosterType.DAY_OFF_ID.equals(rosterType.getId()) || YesOrNo.YES.equals(attendance.getValid()) || !AttendanceStatus.NORMAL
				.equals(attendance.getStatus())))
		{
			Date endTimeOfRosterType = rosterType.getEndTime();
			boolean nextDateOfEndTime = rosterType.isNextDateOfEndTime();
			int minutes = TimeHelper.minusMinutes(endTime, endTimeOfRosterType);
			// Adds a day when the end punch's day-of-month differs from the attendance date, and
			// subtracts one when the roster end itself is on the next date. For example, roster
			// end 02:00 next day with a punch at 03:00 next day: both adjustments cancel, leaving
			// the raw difference.
			minutes = minutes
					+ (isDifferentDate(attendance.getDate(), endTime) ? ApplicationConstants.MINUTES_OF_DAY : ZERO).intValue()
					- (nextDateOfEndTime ? ApplicationConstants.MINUTES_OF_DAY : ZERO).intValue();
			// For example, roster end 18:00, a punch at 19:30 the same day and a minimum of 30
			// give 90 minutes, which counts as overtime.
			boolean isOT = (minutes >= rule.getMinOverTime());

			attendance.setHasOverTime(isOT);
			attendance.setOverTimeMinute(isOT ? minutes : ZERO);
			// The minutes go into validMinute only if it was 0; any other previous value becomes
			// 0.
			attendance.setValidMinute((isOT && (ZERO.compareTo(attendance.getValidMinute()) == 0)) ? minutes : ZERO);

			BigDecimal amount = attendance.getAmount();
			// An existing non-zero amount is kept, so the amount or total is priced only once.
			if(isOT && (BigDecimal.ZERO.compareTo(amount) == 0))
			{
				calculateOTAmountOrTotalMinute(attendance, rule.getOverTimeRate(), positionRecord);
			}
		}
	}

	/**
	 * TIME rows store validMinute times the rate as totalMinute; for example 60 minutes at rate
	 * 1.5 give 90. Other rows get the rate times the overtime hours times the hourly salary, or 0
	 * without a position record.
	 */
	private void calculateOTAmountOrTotalMinute(Attendance attendance, BigDecimal overTimeRate, PositionRecord positionRecord)
	{
		if(ProcessingOTMethod.TIME.equals(attendance.getMethodOfOT()))
		{
			attendance.setTotalMinute(MathHelper.multiply(attendance.getValidMinute(), overTimeRate));
			return;
		}
		if(positionRecord.getId() == null)
		{
			attendance.setAmount(BigDecimal.ZERO);
			return;
		}
		BigDecimal hourlySalary = positionRecord.getHourlySalary();
		BigDecimal hour = TimeHelper.formatHour(attendance.getOverTimeMinute());
		attendance.setAmount(MathHelper.product(overTimeRate, hour, hourlySalary));
	}

	/**
	 * Starts from the roster type's ignore flags. A morning leave waives both morning punches, and
	 * an afternoon leave both afternoon punches. An hour leave covering a whole part waives that
	 * part, and one spanning the first start to the second end waives those two punches.
	 */
	private boolean[] initIgnores(RosterType rosterType, AttendanceType attendanceType, Integer[] hourLeaveArray)
	{
		boolean[] noNeedPunchs = new boolean[] { rosterType.getStartIgnore(), rosterType.getEndIgnore(),
				rosterType.getStartIgnore2(), rosterType.getEndIgnore2() };
		if(AttendanceType.LEAVE_AM.equals(attendanceType))
		{
			noNeedPunchs[0] = true;
			noNeedPunchs[1] = true;
		}

		if(AttendanceType.LEAVE_PM.equals(attendanceType))
		{
			noNeedPunchs[2] = true;
			noNeedPunchs[3] = true;
		}

		if(hourLeaveArray[0] != 0 && hourLeaveArray[1] != 0)
		{
			noNeedPunchs[0] = true;
			noNeedPunchs[1] = true;
		}
		if(hourLeaveArray[2] != 0 && hourLeaveArray[3] != 0)
		{
			noNeedPunchs[2] = true;
			noNeedPunchs[3] = true;
		}
		if(hourLeaveArray[0] != 0 && hourLeaveArray[3] != 0)
		{
			noNeedPunchs[0] = true;
			noNeedPunchs[3] = true;
		}
		return noNeedPunchs;
	}

	/**
	 * Late minutes are punch minus roster time minus hour-leave minutes, shifted a day up or down
	 * for date crossings, then minus the tolerance. Zero or less gives null. For example, roster
	 * 09:00, a punch at 09:20, no leave and tolerance 5 give 15.
	 */
	private Integer calculateMinute(Date punchTime, Date rosterTime, Integer hourLeave, boolean isNextDate, Date calculateDate,
			Integer reductionBeLateMinute)
	{
		if(punchTime == null || rosterTime == null)
			return null;
		int lateMinute = TimeHelper.minusMinutes(punchTime, rosterTime);
		lateMinute = IntegerHelper.subtract(lateMinute, hourLeave);
		lateMinute = isDifferentDate(calculateDate, punchTime) ? lateMinute + ApplicationConstants.MINUTES_OF_DAY : lateMinute;
		lateMinute = isNextDate ? lateMinute - ApplicationConstants.MINUTES_OF_DAY : lateMinute;
		lateMinute = lateMinute - reductionBeLateMinute;// 减免迟到/早退分钟
		return lateMinute > 0 ? lateMinute : null;
	}

	/**
	 * Early minutes are roster time minus punch minus hour-leave minutes, with date-crossing
	 * shifts in the opposite direction and no tolerance. For example, roster 18:00 and a punch at
	 * 17:40 give 20.
	 */
	private Integer calculateMinute2(Date punchTime, Date rosterTime, Integer hourLeave, boolean isNextDate, Date calculateDate)
	{
		if(punchTime == null || rosterTime == null)
			return null;
		int lateMinute = TimeHelper.minusMinutes(rosterTime, punchTime);
		lateMinute = IntegerHelper.subtract(lateMinute, hourLeave);
		lateMinute = isDifferentDate(calculateDate, punchTime) ? lateMinute - ApplicationConstants.MINUTES_OF_DAY : lateMinute;
		lateMinute = isNextDate ? lateMinute + ApplicationConstants.MINUTES_OF_DAY : lateMinute;
		return lateMinute > 0 ? lateMinute : null;
	}

	/**
	 * Compares only the day of the month of the two dates.
	 */
	private boolean isDifferentDate(Date calculateDate, Date punchTime)
	{
		Integer dayOfMonth = CalendarHelper.getDayOfMonth(calculateDate);
		Integer dayOfMonth2 = CalendarHelper.getDayOfMonth(punchTime);
		return !dayOfMonth.equals(dayOfMonth2);
	}

	/**
	 * With an approved leave covering the date, a day strictly inside the span is LEAVE. A one-day
	 * leave is LEAVE for AM to PM, LEAVE_AM for AM to AM, else LEAVE_PM. A first day starting AM
	 * is LEAVE, else LEAVE_PM; a last day ending PM is LEAVE, else LEAVE_AM. Otherwise null. The
	 * boundary checks use exact Date equality.
	 */
	private AttendanceType getLeaveType(Date date, Staff staff)
	{
		Leave leave = findLeave(date, staff);
		if(leave.getId() != null)
		{
			Date beginDate = leave.getBeginDate();
			Date endDate = leave.getEndDate();
			if(beginDate.before(date) && endDate.after(date))
				return AttendanceType.LEAVE;
			else
				if(beginDate.equals(date) && endDate.equals(date))
					return (AmOrPm.AM.equals(leave.getBeginAmOrPM()) && AmOrPm.PM.equals(leave.getEndAmOrPM()))
							? AttendanceType.LEAVE
							: (AmOrPm.AM.equals(leave.getBeginAmOrPM()) && AmOrPm.AM.equals(leave.getEndAmOrPM())) ? AttendanceType.LEAVE_AM
									: AttendanceType.LEAVE_PM;
				else
					if(beginDate.equals(date))
						return AmOrPm.AM.equals(leave.getBeginAmOrPM()) ? AttendanceType.LEAVE : AttendanceType.LEAVE_PM;
					else
						if(endDate.equals(date))
							return AmOrPm.PM.equals(leave.getEndAmOrPM()) ? AttendanceType.LEAVE : AttendanceType.LEAVE_AM;

		}
		return null;
	}

	/**
	 * Finds an approved leave whose span includes the date, both ends inclusive.
	 */
	private Leave findLeave(Date date, Staff staff)
	{
		return dao.findOne(
				Leave.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("staff.id", staff.getId()), Restrictions.le("beginDate", date),
						Restrictions.ge("endDate", date), Restrictions.eq("status", DataStatus.APPROVED)));
	}

	/**
	 * True when the company has a holiday on that exact date for the staff type.
	 */
	private boolean isHolidayFull(Date date, Long companyId, StaffType staffType)
	{

		if(dao.count(
				Holiday.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("date", date), Restrictions.eq("company.id", companyId),
						Restrictions.eq("staffType", staffType))) > 0)
			return true;

		return false;
	}

	/**
	 * Among exemptions started on or before the date and not yet ended, the latest started wins.
	 * None gives an empty Exemption with a null id and type.
	 */
	private Exemption findExemption(Date date, Long staffId)
	{
		List<Exemption> exemptions = dao.list(
				Exemption.class,
				Arrays.<Criterion> asList(Restrictions.eq("staff.id", staffId), Restrictions.le("beginDate", date),
						Restrictions.or(Restrictions.isNull("endDate"),
								Restrictions.and(Restrictions.isNotNull("endDate"), Restrictions.ge("endDate", date)))),
				Order.desc("beginDate"));
		return exemptions.isEmpty() ? new Exemption() : exemptions.get(0);
	}

	/**
	 * Only days strictly after the last day count; the last day itself is still a normal day.
	 */
	private boolean isInterdicted(Date date, Staff staff)
	{
		Date lastDay = staff.getLastDay();
		if(lastDay == null)
			return false;
		return date.after(lastDay);
	}

	public void saveOrUpdateAttendance(Attendance attendance)
	{
		dao.saveOrUpdate(attendance);
	}

	public void saveOrUpdateOT(Attendance ot)
	{
		dao.saveOrUpdate(ot);

	}

	/**
	 * The company, department and supervisor scoping is applied by appService.findOneByStaff.
	 */
	public Attendance findAttendance(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds)
	{
		return appService.findOneByStaff(Attendance.class, id, null, companyId, depIds, supervisorIds);
	}

	public void deleteAttendance(Long id)
	{
		dao.delete(Attendance.class, id);
	}

	/**
	 * Newest date first, which createAttendance relies on when it takes the first match.
	 */
	@SuppressWarnings("unchecked")
	public List<Attendance> listAttendance(List<? extends Criterion> criterions)
	{
		return (List<Attendance>) dao.list(Attendance.class, criterions, Order.desc("date"));
	}

	public void maintainAttendance(boolean isNoon)
	{
	}

	/**
	 * Ids of companies in NORMAL status, in ascending order.
	 */
	public List<Long> listCompanyIdsForNormal()
	{
		return (List<Long>) dao.listByProjection(Company.class, Restrictions.eq("status", AccountStatus.NORMAL), Order.asc("id"),
				Projections.property("id"));
	}

	/**
	 * Recalculates yesterday's attendance; at noon also removes attendance after a separated staff's last day,
	 * otherwise creates attendance for today and 31 days ahead (and next year's annual policy on 1 October).
	 */
	public void maintainAttendance(boolean isNoon, Long companyId)
	{
		// The noon pass removes rows past a separated staff's last day before yesterday is
		// recalculated.
		if(isNoon)
			deleteAttendanceByLastDay();
		logger.info("maintainAttendance(), isNoon=" + isNoon);
		Date today = CalendarHelper.today();
		Date yesterday = CalendarHelper.increaseDays(today, -1);
		logger.info("maintainAttendance(), calculate-begin");
		calculateAttendance(yesterday, companyId, new ArrayList<Long>(), new ArrayList<Long>());
		if(!isNoon)
		{
			// For example, a run on 1 March creates rows for 1 March and 1 April, so a daily run
			// keeps rows ready 31 days ahead.
			Date date = CalendarHelper.increaseDays(today, 31);
			Integer day = CalendarHelper.dayOfToday();
			Integer month = CalendarHelper.monthOfToday();
			// Next year's annual policy is created only on the 1 October run.
			boolean createAnnualpolicy = (day == 1) && (month == 10);

			createAttendance(today, null, companyId, new ArrayList<Long>(), new ArrayList<Long>());
			createAttendance(date, null, companyId, new ArrayList<Long>(), new ArrayList<Long>());

			if(createAnnualpolicy)
			{
				Integer year = CalendarHelper.yearOfToday() + 1;
				annualPolicyService.createAnnualPolicyByYear(year, companyId);
			}
		}

		// Pending saves are written and the session emptied, so entities loaded during the batch
		// are no longer held.
		dao.flush();
		dao.clear();
		logger.info("maintainAttendance(), calculate-end");
	}

	/**
	 * Deletes attendance dated strictly after the last day of any separated staff, across every
	 * company, since no company restriction is added.
	 */
	public void deleteAttendanceByLastDay()
	{
		logger.info("deleteAttendanceByLastDay(), begin");
		@SuppressWarnings("unchecked")
		List<Attendance> attendances = (List<Attendance>) session.createCriteria(Attendance.class)
				.createAlias("staff", "staff", JoinType.INNER_JOIN).add(Restrictions.eq("staff.staffStatus", StaffStatus.SEPARATED))
				.add(Restrictions.isNotNull("staff.lastDay")).add(Restrictions.gtProperty("date", "staff.lastDay")).list();
		for(Attendance attendance : attendances)
		{
			dao.delete(attendance);
		}
		logger.info("deleteAttendanceByLastDay(), end");
	}

	/**
	 * Builds a punch-window bound from the roster start or end time on the given date. For
	 * example, method 1 with a 09:00 to 18:00 roster gives 07:00 and 18:00 plus 540 minutes. The
	 * lenient GregorianCalendar rolls that overflow to 03:00 the next day.
	 */
	private Date getDateByRosterType(Date date, RosterType rosterType, boolean isBegin, Company company)
	{
		Calendar c = new GregorianCalendar();
		Calendar d = getRosterDate(rosterType, isBegin);
		boolean isNextDate = isNextDateOfRosterType(rosterType, isBegin);
		c.setTime(date);

		// Method 2 companies use their own minutes, before the start and after the end.
		boolean isAttCalMethodTwo = Company.CALCULATION_METHOD_2.compareTo(company.getAttCalMethod()) == 0;
		Integer earlyMinute = EARLY_HOUR * MINUTES_AN_HOUR;
		Integer delayMinute = DELAY_HOUR * MINUTES_AN_HOUR;
		if(isAttCalMethodTwo)
		{
			earlyMinute = -company.getBegin1Before();
			delayMinute = company.getEnd2After();
		}
		// A next-date roster time adds ApplicationConstants.DEFAULT_HOUR_OF_DAY hours, and the
		// calendar carries any overflow into the following days.
		c.set(Calendar.HOUR_OF_DAY,
				d.get(Calendar.HOUR_OF_DAY) + (isNextDate ? ApplicationConstants.DEFAULT_HOUR_OF_DAY : 0));
		c.set(Calendar.MINUTE, d.get(Calendar.MINUTE) + (isBegin ? earlyMinute : delayMinute));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c.getTime();
	}

	/**
	 * Only the hour and minute of this calendar are read by getDateByRosterType.
	 */
	private Calendar getRosterDate(RosterType rosterType, boolean isBegin)
	{
		Calendar c = new GregorianCalendar();
		Date date = isBegin ? rosterType.getStartTime() : rosterType.getEndTime();
		c.setTime(date);
		return c;
	}

	private boolean isNextDateOfRosterType(RosterType rosterType, boolean isBegin)
	{
		return isBegin ? rosterType.isNextDateOfStartTime() : rosterType.isNextDateOfEndTime();
	}

	/**
	 * for maintain
	 */
	public void maintainAttendanceRosterTypeId()
	{
		// Each row without a roster type triggers recalculation of every attendance of its company
		// on its date, not just that row.
		List<Attendance> list = dao.list(Attendance.class, Arrays.<Criterion> asList(Restrictions.isNull("rosterType.id")));
		for(Attendance attendance : list)
		{
			calculateAttendance(attendance.getDate(), attendance.getCompanyId(), new ArrayList<Long>(), new ArrayList<Long>());
			dao.saveOrUpdate(attendance);
		}

	}

	/**
	 * for maintain
	 */
	public void maintainNo()
	{
		// Rebuilds each staff's staffInfo as staff number, Chinese name and English name joined by
		// spaces, and saves it.
		List<Staff> list = dao.list(Staff.class);
		for(Staff staff : list)
		{
			if(staff.getStaffNo() == null)
			{
				staff.setStaffNo(staff.getStaffNo());
			}
			staff.setStaffInfo(staff.getStaffNo() + " " + staff.getChiName() + " " + staff.getEngName());
			dao.saveOrUpdate(staff);
		}

	}

	/**
	 * Confirm
	 */

	public void confirmedAllAttendance(List<Long> attendanceIds, String userDisplayNameo)
	{
		// Confirmed rows are skipped by autoCalculate from then on.
		List<Attendance> attendances = dao.list(Attendance.class, Arrays.<Criterion> asList(Restrictions.in("id", attendanceIds)));
		for(Attendance attendance : attendances)
		{
			attendance.setConfirmed(YesOrNo.YES);
			dao.saveOrUpdate(attendance);
		}

	}

	/**
	 * A valid row keeps its overtime minutes, because handleOverTime recomputes them only for rows
	 * not marked valid.
	 */
	public void validAllOT(List<Long> attendanceIds)
	{
		List<Attendance> attendances = dao.list(Attendance.class, Arrays.<Criterion> asList(Restrictions.in("id", attendanceIds)));
		for(Attendance attendance : attendances)
		{
			attendance.setValid(YesOrNo.YES);
			dao.saveOrUpdate(attendance);
		}

	}

	/**
	 * handleOverTime returns early for rows whose overtime is confirmed.
	 */
	public void confirmedAllOT(List<Long> attendanceIds)
	{
		List<Attendance> attendances = dao.list(Attendance.class, Arrays.<Criterion> asList(Restrictions.in("id", attendanceIds)));
		for(Attendance attendance : attendances)
		{
			attendance.setConfirmedOT(YesOrNo.YES);
			dao.saveOrUpdate(attendance);
		}
	}

	/**
	 * Clears the overtime confirmation so that handleOverTime may recompute the row; an unknown id
	 * changes nothing.
	 */
	public void unlockAttendanceOT(Long id)
	{
		Attendance attendance = dao.findById(Attendance.class, id);
		if(attendance.getId() != null)
		{
			attendance.setConfirmedOT(YesOrNo.NO);
			dao.saveOrUpdate(attendance);
		}

	}

	/**
	 * Reprices every overtime row of the company in the inclusive range using the company's latest
	 * rule, not the rule of each date. The rate depends on the row's overtime type and whether
	 * that kind is enabled in the rule.
	 */
	public void recalculateOT(Long companyId, Date beginDate, Date endDate)
	{
		Rule rule = appService.findLastRule(companyId);
		if(rule.getId() == null)
			return;

		@SuppressWarnings("unchecked")
		List<Attendance> attendances = (List<Attendance>) session.createCriteria(Attendance.class)
				.createAlias("staff", "staff", JoinType.INNER_JOIN).add(Restrictions.eq("staff.company.id", companyId))
				.add(Restrictions.eq("hasOverTime", true)).add(Restrictions.ge("date", beginDate))
				.add(Restrictions.le("date", endDate)).list();

		for(Attendance attendance : attendances)
		{
			BigDecimal rate = null;
			PositionRecord positionRecord = staffService.findLatestPositionRecordByStaffIdAndDate(attendance.getStaffId(),
					attendance.getDate());
			OverTimeType type = attendance.getOverTimeType();
			if(rule.getOverTime() && OverTimeType.OVERTIME.equals(type))
				rate = rule.getOverTimeRate();
			if(rule.getMandatoryOvertime() && OverTimeType.MANDATORY_OVERTIME.equals(type))
				rate = rule.getMandatoryOvertimeRate();
			if(rule.getMidOverTime() && OverTimeType.MIDNIGHT_OVERTIME.equals(type))
				rate = rule.getMidOverTimeRate();
			if(rule.getMandatoryMidOverTime() && OverTimeType.MIDNIGHT_MANDATORY_OVERTIME.equals(type))
				rate = rule.getMandatoryMidOverTimeRate();

			calculateOTAmountOrTotalMinute(attendance, rate, positionRecord);

			dao.saveOrUpdate(attendance);
		}
	}

	/**
	 * Sums overtime minutes, as hours, over every date up to the end of the year, with no lower
	 * date bound. Each revised attendance counts its revisions' minutes instead of its own. Valid
	 * TIME rows without a revision add their own totalMinute.
	 */
	public BigDecimal totalHourOfOTByLeYear(Long staffId, Integer year)
	{
		Date lastDayOfYear = CalendarHelper.lastDayOfYear(year);
		@SuppressWarnings("unchecked")
		List<OtRevision> revisions = session.createCriteria(OtRevision.class).createAlias("attendance", "attendance")
				.add(Restrictions.eq("attendance.staff.id", staffId)).add(Restrictions.le("attendance.date", lastDayOfYear)).list();
		List<Long> otIds = new ArrayList<Long>();
		// otIds is seeded with ApplicationConstants.NEGATIVE_ONE before the revised attendance ids
		// are added.
		otIds.add(ApplicationConstants.NEGATIVE_ONE);
		BigDecimal total = BigDecimal.ZERO;
		for(OtRevision otRevision : revisions)
		{
			otIds.add(otRevision.getAttendanceId());
			total = MathHelper.sum(total, otRevision.getTotalMinute());
		}

		List<Attendance> ots = dao.list(
				Attendance.class,
				Arrays.<SimpleExpression> asList(Restrictions.eq("staff.id", staffId), Restrictions.le("date", lastDayOfYear),
						Restrictions.eq("methodOfOT", ProcessingOTMethod.TIME), Restrictions.eq("valid", YesOrNo.YES)));
		for(Attendance ot : ots)
		{
			if(!otIds.contains(ot.getId()))
				total = MathHelper.sum(total, ot.getTotalMinute());
		}
		return TimeHelper.formatHour(total);
	}

	/**
	 * Uses the position record in force on the overtime date.
	 */
	public void handleFormulaText(Attendance ot)
	{
		PositionRecord latestPr = staffService.findLatestPositionRecordByStaffIdAndDate(ot.getStaffId(), ot.getDate());
		handleFormulaText(ot, latestPr);
	}

	/**
	 * Resets amount and total, then picks the rate by overtime type from the current company's
	 * rule, or 0 without one. MONEY rows get rate times validMinute times the hourly salary
	 * divided by 60, rounded to 2 places half up. For example, 1.5, 90 and 40 give 90.00. Other
	 * rows get validMinute times the rate as totalMinute, and each case also stores a readable
	 * formula.
	 */
	public void handleFormulaText(Attendance ot, PositionRecord latestPr)
	{
		ot.setAmount(BigDecimal.ZERO);
		ot.setTotalMinute(BigDecimal.ZERO);
		Rule rule = appService.findRuleByCompanyIdAndDate(sessionAttributeSupport.getCurrentShowCompanyId(), ot.getDate());
		BigDecimal rate = null;
		if(rule.getId() != null)
		{
			OverTimeType type = ot.getOverTimeType();
			if(rule.getOverTime() && OverTimeType.OVERTIME.equals(type))
				rate = rule.getOverTimeRate();
			if(rule.getMandatoryOvertime() && OverTimeType.MANDATORY_OVERTIME.equals(type))
				rate = rule.getMandatoryOvertimeRate();
			if(rule.getMidOverTime() && OverTimeType.MIDNIGHT_OVERTIME.equals(type))
				rate = rule.getMidOverTimeRate();
			if(rule.getMandatoryMidOverTime() && OverTimeType.MIDNIGHT_MANDATORY_OVERTIME.equals(type))
				rate = rule.getMandatoryMidOverTimeRate();
		}
		rate = (rate == null ? BigDecimal.ZERO : rate);

		Integer validMinute = ot.getValidMinute();
		if(ProcessingOTMethod.MONEY.equals(ot.getMethodOfOT()))
		{
			BigDecimal hourlySalary = latestPr.getHourlySalary();
			BigDecimal result = MathHelper.product(rate, MathHelper.multiply(validMinute, hourlySalary)).divide(
					new BigDecimal(60), 2, RoundingMode.HALF_UP);
			ot.setAmount(result);
			ot.setFormula(validMinute + " * " + latestPr.getHourlySalaryText() + " * " + StringHelper.format(rate) + " / 60  = "
					+ StringHelper.formatNum(result));
		}
		else
		{
			BigDecimal result = MathHelper.multiply(validMinute, rate);
			ot.setTotalMinute(result);
			ot.setFormula(validMinute + " * " + StringHelper.format(rate) + " = " + StringHelper.formatNum(result));
		}
	}

	/**
	 * Covers a 30-day band that ends 365 days before today and begins 395 days before today.
	 */
	public void deleteOutdatedPunchAttachment()
	{
		Date today = CalendarHelper.today();
		Date end = CalendarHelper.increaseDays(today, -365);
		Date begin = CalendarHelper.increaseDays(end, -30);
		deleteOutdatedPunchAttachment(begin, end);
	}

	/**
	 * Deletes the stored files of cards timed within the range, bounds inclusive; the punch card
	 * rows themselves keep their filePath.
	 */
	public void deleteOutdatedPunchAttachment(Date begin, Date end)
	{
		List<String> filePaths = dao.listByProjection(
				PunchCard.class,
				Arrays.<Criterion> asList(Restrictions.isNotNull("filePath"), Restrictions.between("time", begin, end)),
				new ArrayList<Order>(), Projections.property("filePath"));
		for(String filePath : filePaths)
		{
			ossService.delete(filePath);
		}
	}
}
