/*
 * Builds, stores and reads monthly staff rosters for a company, working through Hibernate criteria
 * and the injected Dao. An uploaded sheet is read into RosterRow objects whose 31 day cells hold
 * roster type codes. deleteOriginalRoster clears the period, createRoster saves one Roster per
 * recognised cell, and createSpecialShift uses the returned ids to add shifts. For display,
 * createListRosterRow and createListRosterRowByYear merge stored rosters, approved leaves, hour
 * leaves, holidays, weekends and weekly advanced-roster patterns into per-day codes and CSS class
 * strings, which are set on RosterRow properties by name. Each per-day array has 31 slots, indexed
 * by the day's offset from the period's begin date.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.AdvancedRoster;
import mo.com.widebox.jchr.entities.AdvancedRosterStaff;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterConfirmed;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.RosterView;
import mo.com.widebox.jchr.entities.SpecialShift;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.entities.examples.AdvancedRosterExample;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.GaesHtmlCellParser;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;
import one.widebox.foggyland.tapestry5.services.jxl.HtmlCell;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.sql.JoinType;

public class RosterServiceImpl implements RosterService
{
    /**
     * Indexed by the zero-based month loop in createListRosterRowByYear, so slot 0 labels the
     * first month.
     */
    private static final String[] MONTH_ARRAY = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    private static final String PRE_FULL = "pre_full_";

    /**
     * Suffix that getBgCss appends to "pre_cell pre_full_" for a holiday that is not statutory.
     */
    private static final String HOLIDAY = "holiday";

    /**
     * Suffix that getBgCss appends for a statutory holiday, giving "pre_cell pre_full_statutory".
     */
    private static final String STATUTORY = "statutory";

    /**
     * First sheet row read as staff data; rows 0 to 2 are headers, and yearAndMonth reads row 0.
     */
    private static final int UPLOAD_ROSTER_START_ROW = 3;

    /**
     * Slot count for every per-day array and for the d0..d30, s0..s30, bg0..bg30 and
     * hlDesc0..hlDesc30 property families; slots past the period's real length stay unused or are
     * blacked out.
     */
    private static final int MAX_DAY_OF_MONTH = 31;
    @Inject
    private Dao dao;

    @Inject
    private Session session;

    @Inject
    private HolidayService holidayService;

    @Inject
    private AppService appService;

    @Inject
    private StaffService staffService;

    /**
     * Copies d0..d30 into an array so that cell i lines up with dates[i] in saveOrUpdateRoster.
     */
    private String[] getCells(RosterRow rosterRow){
        String[] cells = new String[MAX_DAY_OF_MONTH];
        cells[0] = rosterRow.getD0();
        cells[1] = rosterRow.getD1();
        cells[2] = rosterRow.getD2();
        cells[3] = rosterRow.getD3();
        cells[4] = rosterRow.getD4();
        cells[5] = rosterRow.getD5();
        cells[6] = rosterRow.getD6();
        cells[7] = rosterRow.getD7();
        cells[8] = rosterRow.getD8();
        cells[9] = rosterRow.getD9();
        cells[10] = rosterRow.getD10();
        cells[11] = rosterRow.getD11();
        cells[12] = rosterRow.getD12();
        cells[13] = rosterRow.getD13();
        cells[14] = rosterRow.getD14();
        cells[15] = rosterRow.getD15();
        cells[16] = rosterRow.getD16();
        cells[17] = rosterRow.getD17();
        cells[18] = rosterRow.getD18();
        cells[19] = rosterRow.getD19();
        cells[20] = rosterRow.getD20();
        cells[21] = rosterRow.getD21();
        cells[22] = rosterRow.getD22();
        cells[23] = rosterRow.getD23();
        cells[24] = rosterRow.getD24();
        cells[25] = rosterRow.getD25();
        cells[26] = rosterRow.getD26();
        cells[27] = rosterRow.getD27();
        cells[28] = rosterRow.getD28();
        cells[29] = rosterRow.getD29();
        cells[30] = rosterRow.getD30();
        return cells;
    }

    /**
     * Deletes every Roster of the listed staff dated within the period that the cutoff date
     * defines, so that a following createRoster call writes the period afresh instead of adding to
     * old entries.
     */
    @Override
    public void deleteOriginalRoster(List<RosterRow> rosterRows, Integer year, Integer month, Integer cutoffDate){
        List<Long> staffIds = new ArrayList<Long>();
        // The sentinel keeps the IN list non-empty when rosterRows is empty, so the restriction
        // never gets an empty list.
        staffIds.add(ApplicationConstants.NEGATIVE_ONE);
        for (RosterRow rosterRow : rosterRows) {
            staffIds.add(rosterRow.getStaffId());
        }

        Date beginDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
        List<Roster> rosters = dao.list(Roster.class, Arrays.asList(
                Restrictions.in("staff.id", staffIds),
                Restrictions.between("date", beginDate, endDate)
        ));
        for (Roster roster : rosters) {
            dao.delete(roster);
        }
    }

    @Override
    public List<Long> createRoster(List<RosterRow> rosterRows, Integer year, Integer month, Long companyId, Integer cutoffDate)
    {
        // Codes from the company's own roster types plus the shared day-off type are the only ones
        // that saveOrUpdateRoster turns into Roster rows.
        List<RosterType> rosterTypes = appService.listRosterType(Arrays.asList(
                Restrictions.or(
                        Restrictions.eq("company.id", companyId),
                        Restrictions.eq("id", RosterType.DAY_OFF_ID)
                )
        ));

        Date beginDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);

        // dates[i] is the day for cell i. For a 30-day period length is 30, so cell d30 is never
        // read.
        Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
        int length = dates.length;

        // The returned ids start with the sentinel, so createSpecialShift never receives an empty
        // list from this path.
        List<Long> rosterIds = new ArrayList<Long>();
        rosterIds.add(ApplicationConstants.NEGATIVE_ONE);
        for (RosterRow rosterRow : rosterRows) {
            saveOrUpdateRoster(companyId, rosterTypes, beginDate, endDate, dates, length, rosterIds, rosterRow);
        }
        return rosterIds;
    }

    /**
     * Stores one staff member's row. Only cells between the computed start and length are read,
     * and blank or unknown codes are skipped without error.
     */
    private void saveOrUpdateRoster(Long companyId,
                                    List<RosterType> rosterTypes,
                                    Date beginDate,
                                    Date endDate,
                                    Date[] dates,
                                    int length,
                                    List<Long> rosterIds,
                                    RosterRow rosterRow){
        Staff staff = staffService.findStaff(rosterRow.getStaffId(), companyId);

        // only the days between hire date and last day are stored
        Integer start = calculateStart(beginDate, endDate, staff.getHireDate());
        // length is a primitive parameter, so shortening it for one leaver does not shorten the
        // loop for the next row in createRoster.
        length = calculateLength(beginDate, endDate, staff.getLastDay(), length);

        String[] cells = getCells(rosterRow);

        for (; start < length; start++) {
            Long rosterTypeId = getRosterTypeId(rosterTypes, cells[start]);
            if (rosterTypeId != null) {
                Roster roster = new Roster();
                roster.setStaffId(rosterRow.getStaffId());
                roster.setDate(dates[start]);
                roster.setTypeId(rosterTypeId);

                // The id is read only after the save, because a new Roster has none before it is
                // saved.
                dao.saveOrUpdate(roster);
                rosterIds.add(roster.getId());
            }
        }
    }


    
    /**
     * Returns the index of the hire date when it falls strictly inside the period. getDatesBetween
     * counts both ends, so with begin on the 1st and hire on the 10th it yields 10 dates and
     * returns 9, the 10th. A null hire date, or one on or outside either bound, gives 0, so
     * reading starts from the first day.
     */
    private Integer calculateStart(Date beginDate, Date endDate, Date hireDate){
        if(hireDate == null){
            return 0;
        }
        if(hireDate.after(beginDate) && hireDate.before(endDate)){
            Date[] dates = CalendarHelper.getDatesBetween(beginDate, hireDate);
            return dates.length - 1;
        }else {
            return 0;
        }
    }

    /**
     * Returns the exclusive loop bound. With begin on the 1st and a last day on the 20th the count
     * is 20, so indexes 0..19 are stored and the 20th is the final day saved. A null last day, or
     * one on or outside either bound, keeps the full length.
     */
    private Integer calculateLength(Date beginDate, Date endDate, Date lastDay, int length){
        if(lastDay == null){
            return length;
        }
        if(lastDay.after(beginDate) && lastDay.before(endDate)){
            Date[] dates = CalendarHelper.getDatesBetween(beginDate, lastDay);
            return dates.length;
        }else{
            return length;
        }
    }

    /**
     * Adds a SUBMITTED SpecialShift with zero amount for each of the given rosters whose view
     * reports shiftNum 0. Times come from the roster type's append type, and rosters whose append
     * type lacks a start or end time are skipped. A null or empty list returns at once, before any
     * query runs.
     */
    @Override
    public void createSpecialShift(List<Long> rosterIds)
    {
        if(rosterIds == null || rosterIds.isEmpty()){
            return;
        }
        List<RosterView> rvs = dao.list(RosterView.class, Arrays.asList(
                Restrictions.in("id", rosterIds),
                Restrictions.eq("shiftNum", 0)
        ));
        for (RosterView rv : rvs) {
            SpecialShift ss = new SpecialShift();

            RosterType type = rv.getType().getAppendType();
            Date startTime = type.getStartTime();
            Date endTime = type.getEndTime();
            if (startTime == null || endTime == null) {
                continue;
            }

            Date date = rv.getDate();

            ss.setStaffId(rv.getStaffId());
            ss.setDate(date);
            ss.setApplyDate(new Date());
            // The next-day flags move a time to the following date, so an append type running from
            // 22:00 to 06:00 with the end flag set ends on the day after the roster date.
            ss.setBeginTime(createDate(startTime, date, type.isNextDateOfStartTime()));
            ss.setEndTime(createDate(endTime, date, type.isNextDateOfEndTime()));
            ss.setAmount(BigDecimal.ZERO);
            ss.setStatus(DataStatus.SUBMITTED);

            dao.saveOrUpdate(ss);
        }
    }

    // day taken from date2, time of day taken from date
    private Date createDate(Date date, Date date2, boolean isNextDate){

        Integer year = CalendarHelper.getYear(date2);
        Integer month = CalendarHelper.getMonth(date2);
        Integer dayOfMonth = CalendarHelper.getDayOfMonth(date2);

        Integer hourOfDay = CalendarHelper.getHourOfDay(date);
        Integer minute = CalendarHelper.getMinute(date);

        // Only year, month, day, hour and minute are passed on, so seconds from the time source
        // are dropped.
        return CalendarHelper.createDate(year, month, dayOfMonth + (isNextDate ? 1:0), hourOfDay, minute);
    }

    /**
     * Upper-cases the cell and returns the id of the first type whose code equals it exactly. A
     * blank cell or an unmatched code gives null, and a type whose stored code contains lowercase
     * letters can never match.
     */
    private Long getRosterTypeId(List<RosterType> rosterTypes, String cell)
    {
        if (StringHelper.isBlank(cell)) {
            return null;
        }
        String upperCase = StringHelper.toUpperCase(cell);
        for (RosterType rosterType : rosterTypes) {
            String code = rosterType.getCode();
            if (upperCase.equals(code)) {
                return rosterType.getId();
            }
        }
        return null;
    }


    /**
     * Looks up the roster through its staff's company, so an id belonging to another company is
     * not found. A miss returns a new Roster with a null id instead of null, and callers test
     * getId.
     */
    @Override
    public Roster findRoster(Long id, Long companyId)
    {
        List<Roster> list = session.createCriteria(Roster.class).createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", companyId))
                .add(Restrictions.idEq(id)).list();

        return list.isEmpty() ? new Roster() : list.listIterator().next();
    }

    /**
     * Same company-scoped lookup keyed by staff and exact date. A miss returns an empty Roster
     * rather than null.
     */
    @Override
    public Roster findRoster(Date date, Long staffId, Long companyId){
        List<Roster> list = session.createCriteria(Roster.class).createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", companyId))
                .add(Restrictions.eq("staff.id", staffId))
                .add(Restrictions.eq("date", date)).list();

        return list.isEmpty() ? new Roster() : list.listIterator().next();
    }

    /**
     * The company check happens in findRoster before the delete by id. It returns false, and
     * deletes nothing, when the id is not in the given company.
     */
    @Override
    public boolean deleteRoster(Long id, Long companyId)
    {
        Roster roster = findRoster(id, companyId);
        if (roster.getId() != null) {
            dao.delete(Roster.class, id);
            return true;
        }
        return false;
    }

    @Override
    public List<Roster> listRoster(List<? extends Criterion> criterions)
    {
        return dao.list(Roster.class, criterions);
    }

    @Override
    public Integer countRoster(List<? extends Criterion> criterions)
    {
        return dao.count(Roster.class, criterions);
    }

    /**
     * Returns staff links to valid advanced rosters whose date range overlaps the period (begin on
     * or before endDate and end on or after beginDate). When autoSet is false no query runs, and
     * initDArray then shows stored rosters only.
     */
    private List<AdvancedRosterStaff> listAdvancedRosterStaff(List<Long> staffIds,
                                                              Date beginDate,
                                                              Date endDate,
                                                              Long companyId,
                                                              boolean autoSet){
        if (!autoSet) {
            return new ArrayList<AdvancedRosterStaff>();
        }
        return session.createCriteria(AdvancedRosterStaff.class).createAlias("advancedRoster", "advancedRoster")
                .createAlias("staff", "staff")
                .add(Restrictions.in("staff.id", staffIds))
                .add(Restrictions.eq("staff.company.id", companyId))
                .add(Restrictions.eq("advancedRoster.valid", YesOrNo.YES))
                .add(Restrictions.le("advancedRoster.beginDate", endDate))
                .add(Restrictions.ge("advancedRoster.endDate", beginDate))
                .list();
    }

    private List<Leave> listLeave(List<Long> staffIds, Date beginDate, Date endDate){
        // leaves having a revision in the period are left out
        List<Long> leaveIds = session.createCriteria(LeaveRevision.class)
                .createAlias("leave", "leave", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.in("staff.id", staffIds))
                .add(Restrictions.ge("endDate", beginDate))
                .add(Restrictions.le("date", endDate))
                .setProjection(Projections.groupProperty("leave.id")).list();
        // groupProperty gives each revised leave id once. The sentinel keeps the NOT IN list
        // non-empty when there are no revisions.
        leaveIds.add(ApplicationConstants.NEGATIVE_ONE);

        // Only approved leaves that overlap the period are returned: they end on or after
        // beginDate and begin on or before endDate.
        return dao.list(Leave.class, Arrays.asList(
                Restrictions.not(Restrictions.in("id", leaveIds)),
                Restrictions.in("staff.id", staffIds),
                Restrictions.ge("endDate", beginDate),
                Restrictions.le("beginDate", endDate),
                Restrictions.eq("status", DataStatus.APPROVED)
        ));
    }

    /**
     * Builds one display row per staff member for the period. All data for the listed staff is
     * loaded in bulk first, then each position record's staff is matched to its own rosters,
     * leaves and hour leaves in memory. depIds and supervisorIds must be non-null, because
     * listRoster calls isEmpty on them directly.
     */
    @Override
    public List<RosterRow> createListRosterRow(
            Date beginDate,
            Date endDate,
            Long departmentId,
            Long companyId,
            String staffNo,
            StaffStatus2 staffStatus,
            List<Long> depIds, List<Long> supervisorIds, boolean autoSet)
    {
        List<RosterRow> rows = new ArrayList<RosterRow>();

        List<PositionRecord> positionRecords = listPositionRecordForRoster(departmentId,
                staffNo, companyId, beginDate, endDate, staffStatus, depIds, supervisorIds);

        List<Long> staffIds = getStaffIds(positionRecords);

        List<Leave> leaves = listLeave(staffIds, beginDate, endDate);
        List<HourLeave> hourLeaves = listHourLeave(staffIds, beginDate, endDate);

        List<AdvancedRosterStaff> advancedRosterStaffs = listAdvancedRosterStaff(staffIds, beginDate, endDate, companyId, autoSet);

        List<Roster> rosters = listRoster(beginDate, endDate, companyId, depIds, supervisorIds);
        // The four background arrays are built once per call, one per staff type, each with its
        // own holiday list, and are shared by every row of that type.
        String[] operationBg = initBg(beginDate, endDate, companyId, StaffType.OPERATION);
        String[] officeBg = initBg(beginDate, endDate, companyId, StaffType.OFFICE);
        String[] other1Bg = initBg(beginDate, endDate, companyId, StaffType.OTHER1);
        String[] other2Bg = initBg(beginDate, endDate, companyId, StaffType.OTHER2);
        Set<Long> staffIdSet = new HashSet<Long>();
        for (PositionRecord positionRecord : positionRecords) {
            Long staffId = positionRecord.getStaffId();
            // A staff member can have several position records in the period. Set.add returns
            // false on repeats, so each staff member gets exactly one row, and rows follow the
            // query's staff number order.
            if (!staffIdSet.add(staffId)) {
                continue;
            }
            List<Roster> rosters2 = handleRoster(rosters, staffId);
            RosterRow rosterRow = newRosterRow(rosters2, getBg(operationBg, officeBg, other1Bg, other2Bg, positionRecord.getStaff().getType()),
                    positionRecord.getStaff(), leaves, hourLeaves, beginDate, endDate, advancedRosterStaffs);
            rows.add(rosterRow);
        }

        return rows;
    }

    /**
     * OFFICE, and any type not named in the cases, falls back to the office background.
     */
    private String[] getBg(String[] operationBg, String[] officeBg, String[] other1Bg, String[] other2Bg, StaffType staffType){
        switch (staffType) {
            case OPERATION:
                return operationBg;
            case OTHER1:
                return other1Bg;
            case OTHER2:
                return other2Bg;
            default:
                return officeBg;
        }
    }

    /**
     * Keeps this staff member's rosters in the date order returned by listRoster.
     */
    private List<Roster> handleRoster(List<Roster> rosters, Long staffId){
        List<Roster> rosters2 = new ArrayList<Roster>();
        for (Roster roster : rosters) {
            if (staffId.equals(roster.getStaffId())) {
                rosters2.add(roster);
            }
        }
        return rosters2;
    }

    /**
     * Builds the shared CSS class for each day slot. Days default to "pre_cell", Saturdays and
     * Sundays get "pre_cell pre_weekend", slots past the period get "pre_cell pre_black", and
     * holidays then override whatever was set. For a 30-day period, slot 30 is black.
     */
    private String[] initBg(Date beginDate, Date endDate, Long currentShowCompanyId, StaffType staffType)
    {
        String[] bg = new String[MAX_DAY_OF_MONTH];

        List<Holiday> holidays = listHoliday(beginDate, endDate, currentShowCompanyId, staffType);

        Date dates[] = CalendarHelper.getDatesBetween(beginDate, endDate);
        int length = dates.length;

        for (int i = 0; i < length; i++) {
            bg[i] = StringHelper.isBlank(bg[i]) ? "pre_cell" : bg[i];
            bg[i] = CalendarHelper.isSaturdayOrSunday(dates[i]) ? "pre_cell pre_weekend" : bg[i];
        }
        while (length < MAX_DAY_OF_MONTH) {
            bg[length++] = "pre_cell pre_black";
        }

        for (Holiday holiday : holidays) {
            // The slot index is the inclusive date count minus one; with begin on the 1st, a
            // holiday on the 3rd counts 3 dates and lands in slot 2. The override also replaces a
            // weekend class.
            int length2 = CalendarHelper.getDatesBetween(beginDate, holiday.getDate()).length;
            bg[length2 - 1] = getBgCss(holiday);
        }

        return bg;
    }

    private String getBgCss(Holiday holiday){
        YesOrNo statutory = holiday.getStatutory();
        return new StringBuilder("pre_cell pre_full_").append(YesOrNo.YES.equals(statutory) ? STATUTORY : HOLIDAY).toString();
    }

    /**
     * Fills one RosterRow. The display name is "P (E)" when a preferred name P exists and "(E)"
     * otherwise, where E is the English name. Codes, roster codes, CSS classes and hour-leave
     * descriptions are then written onto the row by property name.
     */
    private RosterRow newRosterRow(List<Roster> rosters, String[] bg, Staff staff,
                                   List<Leave> leaves, List<HourLeave> hourLeaves, Date beginDate, Date endDate, List<AdvancedRosterStaff> advancedRosterStaffs)
    {
        RosterRow r = new RosterRow();
        r.setStaffId(staff.getId());
        r.setStaffNo(staff.getStaffNo());
        String preferredName = staff.getPreferredName();
        String engName = staff.getEngName();
        r.setStaffName(new StringBuilder(
                StringHelper.isNotBlank(preferredName) ? new StringBuilder().append(preferredName).append(" ").toString() : ""
        ).append("(").append(engName).append(")").toString());
        r.setEngName(staff.getEngName());
        r.setPreferredName(staff.getPreferredName());
        r.setType(staff.getType());

        // Hour-leave descriptions are computed first, because initSArrayAndOneselfBg marks their
        // days with "*".
        String[] hlDescsArray = getHlDescsArray(staff.getId(), hourLeaves, beginDate);

        String[][] array = initSArrayAndOneselfBg(staff, leaves, beginDate, endDate, hlDescsArray);
        String[] sArray = array[0];
        String[] dArray = initDArray(advancedRosterStaffs, rosters, beginDate, endDate, staff);
        String[] oneselfBg = array[1];

        // Per-staff classes come first and the shared background follows. For example, "pre_two
        // pre_leave " joined with "pre_cell pre_weekend" gives a full class list, and the trailing
        // spaces in each token keep the classes apart.
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            String s = oneselfBg[i];
            oneselfBg[i] = new StringBuilder(s).append(bg[i]).toString();
        }
        handleS(r, sArray);
        handleD(r, dArray);
        handleBg(r, oneselfBg);

        handleHlDesc(r, hlDescsArray);
        return r;
    }

    /**
     * Gives one description per day, with "" on days without hour leave. If a staff member has two
     * hour leaves on the same date, the later one in the list replaces the earlier.
     */
    private String[] getHlDescsArray(Long staffId, List<HourLeave> hourLeaves, Date beginDate){
        String[] hlDescsArray = new String[MAX_DAY_OF_MONTH];
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            hlDescsArray[i] = "";
        }
        for (HourLeave hourLeave : hourLeaves) {
            if (staffId.equals(hourLeave.getStaffId())) {
                Date date = hourLeave.getDate();

                int index = CalendarHelper.getDatesBetween(beginDate, date).length - 1;

                hlDescsArray[index] = hourLeave.getTimeRangeDesc();
            }
        }
        return hlDescsArray;
    }

    /**
     * Writes s0..s30, the leave codes, onto the row.
     */
    private void handleS(RosterRow r, String[] sArray){
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            setPropertyByPropertyUtils(r, new StringBuilder( "s").append(i).toString(), sArray[i]);
        }
    }

    /**
     * Writes d0..d30, the roster type codes, onto the row.
     */
    private void handleD(RosterRow r, String[] dArray){
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            setPropertyByPropertyUtils(r, new StringBuilder( "d").append(i).toString(), dArray[i]);
        }
    }

    /**
     * Writes bg0..bg30, the merged CSS classes, onto the row.
     */
    private void handleBg(RosterRow r, String[] oneselfBg){
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            setPropertyByPropertyUtils(r, new StringBuilder( "bg").append(i).toString(), oneselfBg[i]);
        }
    }

    /**
     * Any exception from the reflective set is ignored, so that property keeps its previous value
     * and the other properties are still written.
     */
    private void setPropertyByPropertyUtils(RosterRow rosterRow, String name, Object value){
        try {
            PropertyUtils.setProperty(rosterRow, name, value);
        } catch (Exception e) {
        }
    }

    /**
     * Writes hlDesc0..hlDesc30, the hour-leave time ranges, onto the row.
     */
    private void handleHlDesc(RosterRow r, String[] hlDescsArray){
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            setPropertyByPropertyUtils(r, new StringBuilder( "hlDesc").append(i).toString(), hlDescsArray[i]);
        }
    }

    /**
     * Builds each day's roster type code. Stored rosters are placed first by date offset; then the
     * first matching advanced roster overwrites its days, so on overlapping dates the weekly
     * pattern wins over stored rosters.
     */
    private String[] initDArray(List<AdvancedRosterStaff> advancedRosterStaffs,
                                List<Roster> rosters,
                                Date beginDate, Date endDate, Staff staff){
        String[] dArray = new String[MAX_DAY_OF_MONTH];
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            dArray[i] = "";
        }

        for (Roster roster : rosters) {
            Date[] dates = CalendarHelper.getDatesBetween(beginDate, roster.getDate());
            int length = dates.length - 1;
            dArray[length] = roster.getTypeCode();
        }

        // the first matching advanced roster fills the days by weekday
        for (AdvancedRosterStaff advancedRosterStaff : advancedRosterStaffs) {
            if (staff.getId().equals(advancedRosterStaff.getStaffId())) {
                AdvancedRoster advancedRoster = advancedRosterStaff.getAdvancedRoster();
                String[] rosterTypeCodes = getRosterTypeCodes(advancedRoster);

                Date beginDate2 = advancedRoster.getBeginDate();
                Date endDate2 = advancedRoster.getEndDate();
                Date hireDate = staff.getHireDate();
                // Clips the pattern to start on the latest of its own begin date, the hire date
                // and the period begin, and to end on the earlier of its own end date and the
                // period end.
                beginDate2 = hireDate != null && beginDate2.before(hireDate) ? hireDate : beginDate2;
                beginDate2 = beginDate2.before(beginDate) ? beginDate : beginDate2;
                endDate2 = endDate2.after(endDate) ? endDate : endDate2;
                int length = CalendarHelper.getDatesBetween(beginDate2, endDate2).length;

                // The day-of-week value selects the code at slot value minus one and wraps after
                // 7. If the first day has value 6, the codes used are type6, type7, type1 and so
                // on.
                Integer dayOfWeek = CalendarHelper.getDayOfWeek(beginDate2);
                int index = CalendarHelper.getDatesBetween(beginDate, beginDate2).length - 1;
                for (int i = 0; i < length; i++) {
                    dArray[index + i] = rosterTypeCodes[dayOfWeek - 1];
                    dayOfWeek++;
                    dayOfWeek = dayOfWeek > 7 ? dayOfWeek - 7 : dayOfWeek;
                }
                break;
            }
        }
        return dArray;
    }

    /**
     * Slot k holds the code for day-of-week value k+1, which is the order initDArray reads them
     * in.
     */
    private String[] getRosterTypeCodes(AdvancedRoster advancedRoster){
        String[] rosterTypes = new String[7];
        rosterTypes[0] = advancedRoster.getType1Code();
        rosterTypes[1] = advancedRoster.getType2Code();
        rosterTypes[2] = advancedRoster.getType3Code();
        rosterTypes[3] = advancedRoster.getType4Code();
        rosterTypes[4] = advancedRoster.getType5Code();
        rosterTypes[5] = advancedRoster.getType6Code();
        rosterTypes[6] = advancedRoster.getType7Code();
        return rosterTypes;
    }

    /**
     * Appends "pre_black " to the days outside employment, changing the array in place and
     * returning it. A hire date after begin and not after end blacks the days before it: with
     * begin on the 1st and hire on the 5th the length is 5-1=4, so slots 0..3 are blacked. A last
     * day from begin up to, but not including, end blacks every slot after it: a last day on the
     * 20th gives length 20, so slots 20..30 are blacked.
     */
    String[] handleHireDateOrLastDay(Staff staff, String[] oneselfBg, Date begin, Date end){
        Date hireDate = staff.getHireDate();
        if (hireDate != null && hireDate.after(begin) && !hireDate.after(end)) {
            int length = CalendarHelper.getDatesBetween(begin, hireDate).length - 1;

            for (int i = 0; i < length; i++) {
                String s = oneselfBg[i];
                oneselfBg[i] = new StringBuilder(s).append("pre_black ").toString();
            }
        }
        Date lastDay = staff.getLastDay();
        if (lastDay != null && !lastDay.before(begin) && lastDay.before(end)) {
            int length = CalendarHelper.getDatesBetween(begin, lastDay).length;

            for (int i = length; i < MAX_DAY_OF_MONTH; i++) {
                String s = oneselfBg[i];
                oneselfBg[i] = new StringBuilder(s).append("pre_black ").toString();
            }
        }
        return oneselfBg;
    }

    /**
     * Returns {codes, classes}. Every day starts as "" and "pre_one ", and a day that gets a leave
     * or hour-leave mark switches to "pre_two". Multi-day leaves have their first and last days
     * handled separately for half days, and the days between are filled with the plain code and
     * "pre_leave ".
     */
    private String[][] initSArrayAndOneselfBg(Staff staff, List<Leave> leaves, Date begin, Date end, String[] hlDescsArray)
    {
        String[] sArray = new String[MAX_DAY_OF_MONTH];
        String[] oneselfBg = new String[MAX_DAY_OF_MONTH];
        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            sArray[i] = "";
            oneselfBg[i] = "pre_one ";
        }
        Long staffId = staff.getId();
        for (Leave leave : leaves) {
            if (!staffId.equals(leave.getStaffId())) {
                continue;
            }
            String code = leave.getTypeCode();
            String css = "pre_leave ";

            if (handleOneDay(oneselfBg, sArray, leave, code, css, begin)) {
                continue;
            }

            // handleLeaveBegin and handleLeaveEnd each mark their end day and return the next or
            // previous day, so the fill loop covers only the inner days. A leave that starts
            // before the period begins filling at slot 0, and one that ends after it fills up to
            // the period end.
            Date begin2 = handleLeaveBegin(oneselfBg, sArray, begin, leave, code, leave.getBeginDate(), css);
            Date end2 = handleLeaveEnd(oneselfBg, sArray, begin, end, leave, code, leave.getEndDate(), css);

            int index = CalendarHelper.getDatesBetween(begin, begin2).length - 1;
            int length = CalendarHelper.getDatesBetween(begin, end2).length - 1;

            // For a two-day leave, begin2 is the second day and end2 is the first day, so index is
            // greater than length and this loop adds nothing.
            for (; index <= length; index++) {
                sArray[index] = code;
                oneselfBg[index] = new StringBuilder(oneselfBg[index].replace("pre_one", "pre_two")).append(css).toString();
            }
        }

        for (int i = 0; i < MAX_DAY_OF_MONTH; i++) {
            String hlDescs = hlDescsArray[i];
            if (StringHelper.isNotBlank(hlDescs)) {
                // Hour-leave days get "*" appended, so a day with leave code AL becomes "AL*", and
                // a day with no leave shows just "*".
                sArray[i] = new StringBuilder(String.valueOf(sArray[i])).append("*").toString();
                oneselfBg[i] = oneselfBg[i].replace("pre_one", "pre_two");
            }
        }

        // Blackouts come last, so they are added after any leave classes on the same day.
        handleHireDateOrLastDay(staff, oneselfBg, begin, end);

        return new String[][]{sArray, oneselfBg};
    }


    /**
     * Handles a leave that covers a single date and returns false for any other leave. Same
     * half-day on both ends is a half-day leave: code AL from AM to AM becomes "ALa", shown
     * without the leave class. AM to PM is a full day and gets the plain code with the leave
     * class.
     */
    private boolean handleOneDay(String[] oneselfBg, String[] sArray, Leave leave, String code, String css, Date begin)
    {
        int size = CalendarHelper.getDatesBetween(leave.getBeginDate(), leave.getEndDate()).length;
        if (size != 1) {
            return false;
        }
        int index = CalendarHelper.getDatesBetween(begin, leave.getBeginDate()).length - 1;
        if (leave.getBeginAmOrPM() == leave.getEndAmOrPM()) {
            sArray[index] = new StringBuilder(String.valueOf(code)).append(AmOrPm.AM.equals(leave.getBeginAmOrPM()) ? "a" : "p").toString();
            oneselfBg[index] = oneselfBg[index].replace("pre_one", "pre_two");
        } else {
            sArray[index] = code;
            oneselfBg[index] = new StringBuilder(oneselfBg[index].replace("pre_one", "pre_two")).append(css).toString();
        }
        return true;
    }

    /**
     * If the leave ends within the period, its last day is marked: ending AM gives code+"a"
     * without the leave class, and ending PM gives the plain code with it. The day before is
     * returned as the fill's end. Otherwise the period end is returned and no day is marked here.
     */
    private Date handleLeaveEnd(String[] oneselfBg, String[] sArray, Date begin, Date end, Leave leave, String code, Date endDate, String css)
    {
        if (endDate.compareTo(end) <= 0) {
            AmOrPm endAmOrPm = leave.getEndAmOrPM();
            int index = CalendarHelper.getDatesBetween(begin, endDate).length - 1;
            sArray[index] = AmOrPm.AM.equals(endAmOrPm) ? new StringBuilder(String.valueOf(code)).append("a").toString() : code;
            oneselfBg[index] = new StringBuilder(oneselfBg[index].replace("pre_one", "pre_two"))
                    .append(AmOrPm.PM.equals(endAmOrPm) ? css : "").toString();
            return CalendarHelper.increaseDays(endDate, -1);
        }
        return end;
    }

    /**
     * If the leave starts within the period, its first day is marked: starting PM gives code+"p"
     * without the leave class, and starting AM gives the plain code with it. The next day is
     * returned as the fill's start. Otherwise the period begin is returned.
     */
    private Date handleLeaveBegin(String[] oneselfBg, String[] sArray, Date begin, Leave leave, String code, Date beginDate, String css)
    {
        if (beginDate.compareTo(begin) >= 0) {
            AmOrPm beginAmOrPM = leave.getBeginAmOrPM();
            int index = CalendarHelper.getDatesBetween(begin, beginDate).length - 1;
            sArray[index] = AmOrPm.PM.equals(beginAmOrPM) ? new StringBuilder(String.valueOf(code)).append("p").toString() : code;
            oneselfBg[index] = new StringBuilder(oneselfBg[index].replace("pre_one", "pre_two"))
                    .append(AmOrPm.AM.equals(beginAmOrPM) ? css : "").toString();
            return CalendarHelper.increaseDays(beginDate, 1);
        }
        return begin;
    }

    @Override
    public List<PositionRecord> listPositionRecordForRoster(Long departmentId,
                                                            String staffNo,
                                                            Long companyId,
                                                            Date beginDate,
                                                            Date endDate,
                                                            StaffStatus2 staffStatus, List<Long> depIds, List<Long> supervisorIds)
    {
        // Keeps position records that overlap the period: effective on or before endDate, and
        // either open-ended or ending on or after beginDate. The sort by staff number, then newest
        // effective date, sets the row order in createListRosterRow.
        Criteria crit = session.createCriteria(PositionRecord.class)
                .createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", companyId))
                .add(Restrictions.le("effectiveDate", endDate))
                .add(
                        Restrictions.or(
                                Restrictions.isNull("endDate"),
                                Restrictions.and(
                                        Restrictions.isNotNull("endDate"),
                                        Restrictions.ge("endDate", beginDate)
                                )
                        )
                )
                .addOrder(Order.asc("staff.staffNo"))
                .addOrder(Order.desc("effectiveDate"));

        if (StringHelper.isNotBlank(staffNo)) {
            // Matches the trimmed staff number anywhere in the value, ignoring case.
            crit.add(Restrictions.ilike("staff.staffNo", StringHelper.trim(staffNo), MatchMode.ANYWHERE));
        }
        if (departmentId != null) {
            crit.add(Restrictions.eq("department.id", departmentId));
        }

        if (staffStatus != null) {
            // ACTIVE_AND_PROBATION expands to two staff statuses; any other value is compared to
            // the staff status directly.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crit.add(Restrictions.or(
                        Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)
                ));
            } else {
                crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }

        if (depIds != null && !depIds.isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", depIds));
        }

        // Staff listed in supervisorIds are excluded from the result, not selected.
        if (supervisorIds != null && !supervisorIds.isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
        }

        return crit.list();
    }

    /**
     * Returns approved hour leaves dated within the period, both ends included.
     */
    private List<HourLeave> listHourLeave(List<Long> staffIds, Date beginDate, Date endDate)
    {
        List<HourLeave> hourLeaves = dao.list(HourLeave.class, Arrays.asList(
                Restrictions.in("staff.id", staffIds),
                Restrictions.ge("date", beginDate),
                Restrictions.le("date", endDate),
                Restrictions.eq("status", DataStatus.APPROVED)
        ));
        return hourLeaves;
    }

    /**
     * The sentinel keeps the IN lists in the queries that follow non-empty. A staff id repeats
     * once for each of its position records.
     */
    private List<Long> getStaffIds(List<PositionRecord> positionRecords)
    {
        List<Long> ids = new ArrayList<Long>();
        ids.add(ApplicationConstants.NEGATIVE_ONE);
        for (PositionRecord positionRecord : positionRecords) {
            ids.add(positionRecord.getStaffId());
        }
        return ids;
    }

    /**
     * Returns the company's rosters in the period, sorted by date, narrowed by department and with
     * supervisors excluded; both lists must be non-null.
     */
    private List<Roster> listRoster(Date beginDate, Date endDate, Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        Criteria crit = session.createCriteria(Roster.class).createAlias("staff", "staff")
                .createAlias("staff.company", "company")
                .add(Restrictions.eq("company.id", companyId))
                .add(Restrictions.between("date", beginDate, endDate))
                .addOrder(Order.asc("date"));
        if (!depIds.isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", depIds));
        }

        if (!supervisorIds.isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
        }
        return crit.list();
    }

    /**
     * Holidays are kept per company and per staff type, so each background array gets its own set.
     */
    private List<Holiday> listHoliday(Date beginDate, Date endDate, Long currentShowCompanyId, StaffType staffType){
        return holidayService.listHoliday(Arrays.asList(
                Restrictions.eq("staffType", staffType),
                Restrictions.between("date",
                        beginDate,
                        endDate),
                Restrictions.eq("company.id", currentShowCompanyId)));
    }

    /**
     * Reads the year from row 0, column 2, and the month from row 0, column 4, and returns them in
     * that order.
     */
    @Override
    public Integer[] yearAndMonth(ExcelSheet sheet)
    {
        HtmlCell[][] cells = sheet.getHtmlCells();
        Integer year = GaesHtmlCellParser.parseYear(cells[0][2]);
        Integer month = GaesHtmlCellParser.parseMonth(cells[0][4]);

        return new Integer[]{year, month};
    }

    /**
     * Any cell styled "error" marks the whole sheet as in error; scanning a row stops at its first
     * error cell. The whole grid is scanned, including the header rows. When the sheet is flagged,
     * the grid with its error styles and tooltips is stored back on the sheet.
     */
    private void checkIfSheetHasErrors(ExcelSheet sheet, HtmlCell[][] cells, int startRow)
    {
        List<HtmlCell[]> list = new ArrayList<HtmlCell[]>();
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if ("error".equals(cells[i][j].getStyle())) {
                    sheet.setError(true);
                    list.add(cells[i]);
                    break;
                }
            }
        }
        if (sheet.isError()) {
            sheet.setHtmlCells(cells);
        }
    }

    /**
     * Reads data rows from row 3 and stops at the first row whose trimmed first column equals
     * firstCode, ignoring case; firstCode must be non-null. Rows that parse to null are dropped.
     * The error check runs after parsing, so it sees the styles that parsing set.
     */
    @Override
    public List<RosterRow> parseRosterRow(ExcelSheet sheet, Integer year, Integer month, Long companyId, String firstCode, List<Long> depIds, List<Long> supervisorIds,int datesLength)
    {
        List<RosterRow> rows = new ArrayList<RosterRow>();
        HtmlCell[][] cells = sheet.getHtmlCells();
        if (cells.length >= 3) {
            // The staff map and allowed codes are loaded once per sheet rather than once per row.
            Map<String, Long> staffMap = listStaffMap(companyId, depIds, supervisorIds);

            List<String> rosterTypeCodes = listRosterTypeCodes(companyId);

            for (int i = UPLOAD_ROSTER_START_ROW; i < cells.length; i++) {
                String code = StringHelper.trim(cells[i][0].getText());
                if (firstCode.equalsIgnoreCase(code)) {
                    break;
                }
                RosterRow row = parseRosterRow(cells[i], staffMap, rosterTypeCodes,datesLength);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        checkIfSheetHasErrors(sheet, cells, UPLOAD_ROSTER_START_ROW);
        return rows;
    }

    // key is "staffNo engName"
    private Map<String, Long> listStaffMap(Long companyId, List<Long> depIds, List<Long> supervisorIds)
    {
        Map<String, Long> map = new HashMap<String, Long>();

        List<Staff> staffs = staffService.listStaffForManager(
                Arrays.asList(
                        Restrictions.eq("company.id", companyId)
                ), companyId, depIds, supervisorIds
        );

        // If two visible staff share the same key, the later one in the list replaces the earlier.
        for (Staff staff : staffs) {
            map.put(new StringBuilder(String.valueOf(staff.getStaffNo())).append(" ").append(staff.getEngName()).toString(), staff.getId());
        }
        return map;
    }

    /**
     * Lists the codes accepted in sheet cells: "O", the code isDayOf tests for, then the company's
     * roster type codes, then its leave type codes.
     */
    private List<String> listRosterTypeCodes(Long companyId)
    {
        List<String> list = new ArrayList<String>();
        list.add("O");
        List<RosterType> rosterTypes = appService.listRosterTypeByCompanyId(companyId);
        for (RosterType rosterType : rosterTypes) {
            list.add(rosterType.getCode());
        }

        List<CompanyLeaveType> leaveTypes = appService.listCompanyLeaveType(Arrays.asList(
                Restrictions.eq("company.id", companyId)
        ));
        for (CompanyLeaveType leaveType : leaveTypes) {
            list.add(leaveType.getCode());
        }
        return list;
    }

    /**
     * Column 0 holds the staff number and column 3 the name, which must match the English name in
     * the map key; columns 6 to 36 hold days 0 to 30. A row blank in both key columns is skipped.
     * An unknown staff member leaves staffId null and marks column 0 with the error style, but the
     * row is still returned.
     */
    private RosterRow parseRosterRow(HtmlCell[] row, Map<String, Long> staffMap, List<String> rosterTypeCodes, int datesLength)
    {
        if (StringHelper.isBlank(GaesHtmlCellParser.parseString(row[0])) && StringHelper.isBlank(GaesHtmlCellParser.parseString(row[3]))) {
            return null;
        }
        RosterRow r = new RosterRow();

        r.setStaffNo(GaesHtmlCellParser.parseRequiredString(row[0]));
        r.setStaffName(GaesHtmlCellParser.parseRequiredString(row[3]));

        String key = new StringBuilder(String.valueOf(r.getStaffNo())).append(" ").append(r.getStaffName()).toString();
        if (staffMap.containsKey(key)) {
            r.setStaffId(staffMap.get(key));
        } else {
            row[0].setStyle("error");
            row[0].setTooltip("'Staff No.' or 'English Name' is error.");
        }

        r.setD0(GaesHtmlCellParser.parseRosterType(row[6], rosterTypeCodes));
        r.setD1(GaesHtmlCellParser.parseRosterType(row[7], rosterTypeCodes));
        r.setD2(GaesHtmlCellParser.parseRosterType(row[8], rosterTypeCodes));
        r.setD3(GaesHtmlCellParser.parseRosterType(row[9], rosterTypeCodes));
        r.setD4(GaesHtmlCellParser.parseRosterType(row[10], rosterTypeCodes));
        r.setD5(GaesHtmlCellParser.parseRosterType(row[11], rosterTypeCodes));
        r.setD6(GaesHtmlCellParser.parseRosterType(row[12], rosterTypeCodes));
        r.setD7(GaesHtmlCellParser.parseRosterType(row[13], rosterTypeCodes));
        r.setD8(GaesHtmlCellParser.parseRosterType(row[14], rosterTypeCodes));
        r.setD9(GaesHtmlCellParser.parseRosterType(row[15], rosterTypeCodes));

        r.setD10(GaesHtmlCellParser.parseRosterType(row[16], rosterTypeCodes));
        r.setD11(GaesHtmlCellParser.parseRosterType(row[17], rosterTypeCodes));
        r.setD12(GaesHtmlCellParser.parseRosterType(row[18], rosterTypeCodes));
        r.setD13(GaesHtmlCellParser.parseRosterType(row[19], rosterTypeCodes));
        r.setD14(GaesHtmlCellParser.parseRosterType(row[20], rosterTypeCodes));
        r.setD15(GaesHtmlCellParser.parseRosterType(row[21], rosterTypeCodes));
        r.setD16(GaesHtmlCellParser.parseRosterType(row[22], rosterTypeCodes));
        r.setD17(GaesHtmlCellParser.parseRosterType(row[23], rosterTypeCodes));
        r.setD18(GaesHtmlCellParser.parseRosterType(row[24], rosterTypeCodes));
        r.setD19(GaesHtmlCellParser.parseRosterType(row[25], rosterTypeCodes));

        r.setD20(GaesHtmlCellParser.parseRosterType(row[26], rosterTypeCodes));
        r.setD21(GaesHtmlCellParser.parseRosterType(row[27], rosterTypeCodes));
        r.setD22(GaesHtmlCellParser.parseRosterType(row[28], rosterTypeCodes));
        r.setD23(GaesHtmlCellParser.parseRosterType(row[29], rosterTypeCodes));
        r.setD24(GaesHtmlCellParser.parseRosterType(row[30], rosterTypeCodes));
        r.setD25(GaesHtmlCellParser.parseRosterType(row[31], rosterTypeCodes));
        r.setD26(GaesHtmlCellParser.parseRosterType(row[32], rosterTypeCodes));
        r.setD27(GaesHtmlCellParser.parseRosterType(row[33], rosterTypeCodes));

        // datesLength limits reading of the last three days, so a 30-day period reads up to
        // row[35] and never touches row[36].
        if(datesLength>28){
            r.setD28(GaesHtmlCellParser.parseRosterType(row[34], rosterTypeCodes));
        }
        if(datesLength>29){
            r.setD29(GaesHtmlCellParser.parseRosterType(row[35], rosterTypeCodes));
        }
        if(datesLength>30){
            r.setD30(GaesHtmlCellParser.parseRosterType(row[36], rosterTypeCodes));
        }


        // Parsed rows get a neutral class on every day, since uploads carry no leave or holiday
        // data.
        r.setBg0("pre_cell pre_one");
        r.setBg1("pre_cell pre_one");
        r.setBg2("pre_cell pre_one");
        r.setBg3("pre_cell pre_one");
        r.setBg4("pre_cell pre_one");
        r.setBg5("pre_cell pre_one");
        r.setBg6("pre_cell pre_one");
        r.setBg7("pre_cell pre_one");
        r.setBg8("pre_cell pre_one");
        r.setBg9("pre_cell pre_one");

        r.setBg10("pre_cell pre_one");
        r.setBg11("pre_cell pre_one");
        r.setBg12("pre_cell pre_one");
        r.setBg13("pre_cell pre_one");
        r.setBg14("pre_cell pre_one");
        r.setBg15("pre_cell pre_one");
        r.setBg16("pre_cell pre_one");
        r.setBg17("pre_cell pre_one");
        r.setBg18("pre_cell pre_one");
        r.setBg19("pre_cell pre_one");

        r.setBg20("pre_cell pre_one");
        r.setBg21("pre_cell pre_one");
        r.setBg22("pre_cell pre_one");
        r.setBg23("pre_cell pre_one");
        r.setBg24("pre_cell pre_one");

        r.setBg25("pre_cell pre_one");
        r.setBg26("pre_cell pre_one");
        r.setBg27("pre_cell pre_one");

        r.setBg28("pre_cell pre_one");
        r.setBg29("pre_cell pre_one");
        r.setBg30("pre_cell pre_one");
        return r;
    }

    @Override
    public boolean isDayOf(Date date, Long staffId)
    {
        // Looks up the staff member's roster for the exact date and reports true only when its
        // type code is "O".
        Roster roster =  dao.findOne(Roster.class, Arrays.asList(
                Restrictions.eq("date", date),
                Restrictions.eq("staff.id", staffId)
        ));
        return "O".equals(roster.getTypeCode());
    }

    @Override
    public boolean isConfirmedRoster(Integer year, Integer month, Long currentShowCompanyId) {
        // True when at least one confirmed record exists for the company, year and month.
        int count = dao.count(RosterConfirmed.class, Arrays.asList(
                Restrictions.eq("company.id", currentShowCompanyId),
                Restrictions.eq("year", year),
                Restrictions.eq("month", month),
                Restrictions.eq("confirmed", YesOrNo.YES)
        ));
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds twelve rows, one per month, for a single staff member. Each month gets its own
     * roster, leave and hour-leave queries. Only OPERATION staff use the operation background;
     * every other type uses the office one. No advanced rosters are applied, so only stored
     * rosters appear.
     */
    @Override
    public List<RosterRow> createListRosterRowByYear(Long staffId, Integer year, Long companyId) {
        List<RosterRow> rosterRows = new ArrayList<RosterRow>();
        Staff staff = dao.findById(Staff.class, staffId);
        for (int month = 0; month < 12; month++) {
            Date beginDate = CalendarHelper.createDate(year, month, 1);
            Date endDate = CalendarHelper.createDate(year, month + 1, 0);
            List<Roster> rosters = listRoster(staffId, beginDate, endDate);

            List<Leave> leaves = listLeave(Arrays.asList(staffId), beginDate, endDate);
            List<HourLeave> hourLeaves = listHourLeave(Arrays.asList(staffId), beginDate, endDate);

            boolean isOperation = StaffType.OPERATION.equals(staff.getType());

            String[] bg = initBg(beginDate, endDate, companyId, isOperation ? StaffType.OPERATION : StaffType.OFFICE);

            RosterRow rosterRow = newRosterRow(rosters, bg, staff, leaves, hourLeaves, beginDate, endDate, new ArrayList<AdvancedRosterStaff>());
            // The zero-based loop index labels the row through MONTH_ARRAY.
            rosterRow.setMonth(MONTH_ARRAY[month]);

            rosterRows.add(rosterRow);

        }

        return rosterRows;
    }

    /**
     * Returns one staff member's rosters with dates from beginDate to endDate inclusive, in no set
     * order.
     */
    private List<Roster> listRoster(Long staffId, Date beginDate, Date endDate)
    {
        return dao.list(Roster.class,
                Arrays.asList(
                        Restrictions.eq("staff.id", staffId),
                        Restrictions.ge("date", beginDate),
                        Restrictions.le("date", endDate)
                ));
    }

    /**
     * A new advanced roster, one with a null id, is given the company and a creation date. The
     * first seven codes map to the seven day-of-week type ids, so codes must hold at least seven
     * entries; blank or unknown codes store null ids.
     */
    @Override
    public void saveOrUpdateAdvancedRoster(AdvancedRoster advancedRoster, List<RosterType> rosterTypes, String[] codes, Long companyId)
    {
        boolean isAdd = advancedRoster.getId() == null;

        if (isAdd) {
            advancedRoster.setCompanyId(companyId);
            advancedRoster.setCreateDate(new Date());
        }

        advancedRoster.setType1Id(getRosterTypeId(rosterTypes, codes[0]));

        advancedRoster.setType2Id(getRosterTypeId(rosterTypes, codes[1]));
        advancedRoster.setType3Id(getRosterTypeId(rosterTypes, codes[2]));
        advancedRoster.setType4Id(getRosterTypeId(rosterTypes, codes[3]));
        advancedRoster.setType5Id(getRosterTypeId(rosterTypes, codes[4]));
        advancedRoster.setType6Id(getRosterTypeId(rosterTypes, codes[5]));
        advancedRoster.setType7Id(getRosterTypeId(rosterTypes, codes[6]));

        dao.saveOrUpdate(advancedRoster);
    }

    @Override
    public AdvancedRoster findAdvancedRoster(Long id, Long companyId)
    {
        // Scoped by company, so an id from another company is not returned.
        return dao.findOne(AdvancedRoster.class, Arrays.asList(
                Restrictions.eq("company.id", companyId),
                Restrictions.idEq(id)
        ));
    }


    /**
     * The staff links are deleted before the advanced roster, so no link row is left pointing at
     * the removed roster. Returns false when the id is not in the company.
     */
    @Override
    public boolean deleteAdvancedRoster(Long id, Long companyId)
    {
        AdvancedRoster advancedRoster = findAdvancedRoster(id, companyId);
        if (advancedRoster.getId() != null) {
            List<AdvancedRosterStaff> list = listAdvancedRosterStaff(advancedRoster.getId());
            for (AdvancedRosterStaff advancedRosterStaff : list) {
                dao.delete(advancedRosterStaff);
            }
            dao.delete(advancedRoster);
            return true;
        }
        return false;
    }

    @Override
    public List<AdvancedRoster> listAdvancedRoster(AdvancedRosterExample example, List<? extends Criterion> criterions)
    {
        // Results are sorted by id.
        return dao.list(AdvancedRoster.class, example, criterions, Arrays.asList(
                Order.asc("id")
        ));
    }

    /**
     * Returns an empty AdvancedRosterStaff when the row has no id or belongs to another company.
     */
    @Override
    public AdvancedRosterStaff findAdvancedRosterStaff(Long id, Long companyId)
    {
        AdvancedRosterStaff row = dao.findById(AdvancedRosterStaff.class, id);
        if (row.getId() != null && companyId.equals(row.getCompanyId())) {
            return row;
        }
        return new AdvancedRosterStaff();
    }

    @Override
    public List<AdvancedRosterStaff> listAdvancedRosterStaff(Long advancedRosterId)
    {
        return dao.list(AdvancedRosterStaff.class, Arrays.asList(
                Restrictions.eq("advancedRoster.id", advancedRosterId)
        ));
    }

    /**
     * Returns staff ids for every advanced roster of the company that overlaps the period,
     * whatever its valid flag. Ids can repeat, and the sentinel is appended so the list can go
     * straight into an IN restriction.
     */
    @Override
    public List<Long> listAdvancedRosterStaffIdsByBeginDateAndEndDate(Date beginDate, Date endDate, Long companyId)
    {

        List<Long> list = session.createCriteria(AdvancedRosterStaff.class).createAlias("advancedRoster", "advancedRoster")
                .add(Restrictions.eq("advancedRoster.company.id", companyId))
                .add(Restrictions.ge("advancedRoster.endDate", beginDate))
                .add(Restrictions.le("advancedRoster.beginDate", endDate))
                .setProjection(Projections.property("staff.id"))
                .list();
        list.add(ApplicationConstants.NEGATIVE_ONE);
        return list;
    }

    /**
     * Deletes only when the link exists and belongs to the given company; otherwise it does
     * nothing and reports nothing.
     */
    @Override
    public void deleteAdvancedRosterStaff(Long id, Long companyId)
    {
        AdvancedRosterStaff row = dao.findById(AdvancedRosterStaff.class, id);
        if (row.getId() != null && companyId.equals(row.getCompanyId())) {
            dao.delete(row);
        }
    }

}
