/*
 * Manages staff records and their dependent data through Hibernate criteria passed to an injected
 * Dao. It creates, updates and deletes staff, their files, experiences, ID documents, exemptions,
 * photos and position records. A new staff is saved first to obtain an id, then gets its initial
 * position record, annual policies and near-term attendance rows. Saving a position record closes
 * the previous open record, copies the newest record's assignment fields onto the staff, and
 * reruns overtime, holiday pay and initial leave day calculations through the attendance, holiday
 * and annual policy services. Lookups here treat an entity whose id is null as not found, and many
 * scope results by company, department ids and excluded supervisor ids.
 */
package mo.com.widebox.jchr.services;

import static java.util.Arrays.asList;
import static mo.com.widebox.jchr.internal.StringHelper.toUpperCase;
import static mo.com.widebox.jchr.internal.StringHelper.trim;
import static org.hibernate.criterion.Order.asc;
import static org.hibernate.criterion.Order.desc;
import static org.hibernate.criterion.Restrictions.disjunction;
import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ge;
import static org.hibernate.criterion.Restrictions.idEq;
import static org.hibernate.criterion.Restrictions.in;
import static org.hibernate.criterion.Restrictions.le;
import static org.hibernate.criterion.Restrictions.lt;
import static org.hibernate.criterion.Restrictions.ne;
import static org.hibernate.criterion.Restrictions.not;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.EducationExperience;
import mo.com.widebox.jchr.entities.Exemption;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffFile;
import mo.com.widebox.jchr.entities.StaffIdDocument;
import mo.com.widebox.jchr.entities.StaffPhoto;
import mo.com.widebox.jchr.entities.StaffSecret;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.WorkingExperience;
import mo.com.widebox.jchr.entities.enums.IdType;
import mo.com.widebox.jchr.entities.enums.ProbationDayType;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.entities.examples.StaffExample;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Restrictions;

public class StaffServiceImpl implements StaffService {

    /**
     * Every query and write in this class goes through this Dao, using Hibernate criteria built
     * with the static Restrictions imports.
     */
    @Inject
    private Dao dao;
    @Inject
    private AttendanceService attendanceService;
    @Inject
    private AnnualPolicyService annualPolicyService;
    @Inject
    private AppService appService;
    @Inject
    private PasswordService passwordService;
    @Inject
    private TimeSupport timeSupport;
    @Inject
    private BinarySupport binarySupport;
    @Inject
    private HolidayService holidayService;

    @Override
    public Staff login(Long companyId, String staffNo, String password) {
        String digest = passwordService.digest(password);
        return dao.find(Staff.class, Arrays.asList(eq("company.id", companyId),
                eq("staffNo", staffNo), eq("digest", digest)));
    }

    @Override
    public Staff findStaffByStaffNo(String staffNo, Long companyId) {
        // Staff numbers are looked up within one company, so the same number in another company is
        // not found.
        return dao.findOne(Staff.class, Arrays.asList(eq("staffNo", staffNo), eq("company.id", companyId)));
    }

    @Override
    public void saveOrUpdateStaff(Staff staff, PositionRecord pRecord) {
        boolean isAdd = staff.getId() == null;
        // A new staff gets a generated numeric password and ACTIVE status, and its assignment
        // fields are copied from the position record before the first save.
        if (isAdd) {
            String password = StringHelper.generateInitialNumericPassword();
            staff.setDigest(passwordService.digest(password));
            staff.setInitDigest(password);
            staff.setStaffStatus(StaffStatus.ACTIVE);
            staff.setCategory(pRecord.getCategory());
            staff.setCompanyPlaceId(pRecord.getCompanyPlaceId());
            staff.setDivisionId(pRecord.getDivisionId());
            staff.setDepartmentId(pRecord.getDepartmentId());
            staff.setPositionId(pRecord.getPositionId());
            staff.setGradingId(pRecord.getGradingId());
            staff.setRoleId(pRecord.getRoleId());
            staff.setRosterTypeId(pRecord.getRosterTypeId());
            // Saved before the remaining steps so that staff.getId() is set when the position
            // record and attendance rows below need it.
            dao.saveOrUpdate(staff);
        }

        // Name normalisation runs for both new and existing staff; English parts are upper-cased
        // before trimming.
        staff.setChiLastName(trim(staff.getChiLastName()));
        staff.setChiFirstName(trim(staff.getChiFirstName()));
        staff.setEngLastName(trim(toUpperCase(staff.getEngLastName())));
        staff.setEngFirstName(trim(toUpperCase(staff.getEngFirstName())));

        // The derived name fields are rebuilt on every save from the trimmed parts, so edits to
        // the parts always flow into chiName, engName and staffInfo.
        staff.setChiName(staff.getChiLastName() + staff.getChiFirstName());
        staff.setEngName(staff.getEngLastName() + " " + staff.getEngFirstName());
        staff.setStaffInfo(staff.getStaffNo() + " " + staff.getChiName() + " " + staff.getEngName());

        ProbationDayType probationDayType = staff.getProbationDayType();
        if (probationDayType != null) {
            // The end date counts the hire date as day one: a day count of 90 from a hire date of
            // 1 March gives 29 May. When no probation type is set, any earlier end date is left as
            // it was.
            staff.setProbationEndDate(CalendarHelper.increaseDays(staff.getHireDate(), staff.getProbationDayType().getDay() - 1));
        }

        if (isAdd) {
            // The position record takes the hire date as its effective date, so the first
            // assignment starts on the day the staff joins.
            pRecord.setStaffId(staff.getId());
            pRecord.setEffectiveDate(staff.getHireDate());
            dao.saveOrUpdate(pRecord);
            staff.setCategory(pRecord.getCategory());

            // Both steps need the saved staff id, which is why they follow the first saveOrUpdate
            // above.
            createAnnualPolicyByStaff(staff);
            createDailyAtt(staff.getId(), staff.getHireDate(), staff.getCompanyId());
        }

        // Second save persists the normalised names, probation end date and update time, for new
        // and existing staff alike.
        staff.setLastUpdateTime(timeSupport.getCurrentTime());
        dao.saveOrUpdate(staff);

        StaffStatus status = staff.getStaffStatus();
        // Only a SEPARATED status triggers the attendance service's last-day deletion, and it runs
        // after the staff has been saved.
        if (StaffStatus.SEPARATED.equals(status)) {
            attendanceService.deleteAttendanceByLastDay();
        }
    }

    /**
     * Pre-creates attendance rows for the window from today to 31 days ahead, starting no earlier
     * than the hire date. With today 10 January: a hire date of 20 January covers 20 January to 10
     * February, a hire date of 1 December starts at 10 January, and a hire date of 15 February
     * creates nothing.
     */
    private void createDailyAtt(Long staffId, Date hireDate, Long companyId) {
        Date today = CalendarHelper.today();
        Date end = CalendarHelper.increaseDays(today, 31);
        if(hireDate.after(end)){
            return;
        }
        Date start = hireDate.after(today) ? hireDate : today;
        Date[] dates = CalendarHelper.getDatesBetween(start, end);
        for (Date date : dates) {
            // Each row is created with two new empty lists, so the attendance service receives no
            // extra entries for the day.
            attendanceService.createAttendance(date, staffId, companyId, new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * Creates the annual policy for the hire year, raised to the company's createYear when the
     * hire is earlier, plus the next year's policy when the hire date falls on or after the first
     * day of month 9 of that year as CalendarHelper counts months.
     */
    private void createAnnualPolicyByStaff(Staff staff) {
        Long companyId = staff.getCompanyId();
        Company company = dao.findById(Company.class, companyId);
        Integer createYear = company.getCreateYear();

        Date hireDate = staff.getHireDate();
        Integer year = CalendarHelper.getYear(hireDate);
        // Example: a hire in 2015 at a company whose createYear is 2018 gives 2018; the hire date
        // is then before month 9 of 2018, so only the 2018 policy is created.
        year = year < createYear ? createYear : year;
        annualPolicyService.createAnnualpolicy(year, staff);
        Date date = CalendarHelper.firstDayOfMonth(year, 9);
        if (!hireDate.before(date)) {
            annualPolicyService.createAnnualpolicy(year + 1, staff);
        }
    }

    @Override
    public Staff findStaff(Long id, Long companyId) {
        return dao.findOne(Staff.class, Arrays.asList(idEq(id), eq("company.id", companyId)));
    }

    /**
     * Manager-scoped lookup: it adds a department filter and an exclusion of supervisor ids, and a
     * null or empty list adds no restriction for that list.
     */
    @Override
    public Staff findStaff(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(idEq(id));
        crits.add(eq("company.id", companyId));
        if (depIds != null && !depIds.isEmpty()) {
            crits.add(in("department.id", depIds));
        }
        if (supervisorIds != null && !supervisorIds.isEmpty()) {
            crits.add(not(in("id", supervisorIds)));
        }
        return dao.findOne(Staff.class, crits);
    }

    @Override
    public void resetPassword(Long staffId, String newPassword) {
        Staff staff = findStaff(staffId);
        if (staff.getId() != null) {
            // Clearing initDigest marks that the generated initial password is no longer in use,
            // and the reset time is recorded.
            staff.setInitDigest(null);
            staff.setDigest(passwordService.digest(newPassword));
            staff.setLastResetPassword(timeSupport.getCurrentTime());
            dao.saveOrUpdate(staff);
        }
    }

    private Staff findStaff(Long id) {
        return dao.findById(Staff.class, id);
    }

    @Override
    public List<Staff> listStaffForReport(List<? extends Criterion> criterions) {
        return dao.list(Staff.class, criterions, asc("staffNo"));
    }

    @Override
    public List<Staff> listStaffForManager(List<? extends Criterion> criterions, Long companyId, List<Long> depIds,
                                           List<Long> supervisorIds) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.addAll(criterions);
        crits.add(Restrictions.eq("company.id", companyId));
        if (depIds != null && !depIds.isEmpty()) {
            crits.add(in("department.id", depIds));
        }
        if (supervisorIds != null && !supervisorIds.isEmpty()) {
            crits.add(not(in("id", supervisorIds)));
        }
        return dao.list(Staff.class, crits, asc("staffNo"));
    }

    @Override
    public List<Staff> listStaff(StaffExample example, List<? extends Criterion> criterions) {
        // Combines a query-by-example from the StaffExample with the extra criteria, ordered by
        // staff number.
        return dao.list(Staff.class, example, criterions, asList(asc("staffNo")));

    }

    @Override
    public Integer countStaff(List<? extends Criterion> criterions) {
        return dao.count(Staff.class, criterions);
    }

    @Override
    public String getIdTypeNo(IdType idType) {
        // PERMIT maps to "15" and SPECIAL_PERMIT to "26"; every other value, including null, maps
        // to "20".
        return IdType.PERMIT.equals(idType) ? "15" : IdType.SPECIAL_PERMIT.equals(idType) ? "26" : "20";
    }

    @Override
    public void saveOrUpdateStaffFile(StaffFile staffFile) {
        dao.saveOrUpdate(staffFile);
    }

    @Override
    public StaffFile findStaffFile(Long id, Long staffId) {

        return dao.findOne(StaffFile.class, Arrays.<Criterion>asList(idEq(id), eq("staff.id", staffId)));
    }

    /**
     * Removes every dependent row of the staff (files, secrets, punch cards, position records,
     * annual policies, attendance, rosters, leaves and department manager links) before the staff
     * itself, so none is left pointing at a deleted staff.
     */
    @Override
    public void deleteStaff(Long staffId, Long companyId) {
        Staff staff = findStaff(staffId, companyId);
        // Scoped to the company, so a staff id from another company deletes nothing.
        if (staff.getId() == null) {
            return;
        }
        List<StaffFile> staffFiles = dao.list(StaffFile.class, asList(eq("staff.id", staffId)));
        for (StaffFile staffFile : staffFiles) {
            dao.delete(staffFile);
        }
        List<StaffSecret> staffSecrets = dao.list(StaffSecret.class, asList(eq("staff.id", staffId)));
        for (StaffSecret staffSecret : staffSecrets) {
            dao.delete(staffSecret);
        }
        List<PunchCard> punchCards = dao.list(PunchCard.class, asList(eq("staff.id", staffId)));
        for (PunchCard punchCard : punchCards) {
            dao.delete(punchCard);
        }
        List<PositionRecord> positionRecords = dao.list(PositionRecord.class, asList(eq("staff.id", staffId)));
        for (PositionRecord positionRecord : positionRecords) {
            dao.delete(positionRecord);
        }
        List<AnnualPolicy> annualPolicies = dao.list(AnnualPolicy.class, asList(eq("staff.id", staffId)));
        for (AnnualPolicy annualPolicy : annualPolicies) {
            dao.delete(annualPolicy);
        }
        List<Attendance> attendances = dao.list(Attendance.class, asList(eq("staff.id", staffId)));
        for (Attendance attendance : attendances) {
            dao.delete(attendance);
        }
        List<Roster> rosters = dao.list(Roster.class, asList(eq("staff.id", staffId)));
        for (Roster roster : rosters) {
            dao.delete(roster);
        }
        List<Leave> leaves = dao.list(Leave.class, asList(eq("staff.id", staffId)));
        for (Leave leave : leaves) {
            dao.delete(leave);
        }
        List<DepartmentManager> departmentManagers = dao.list(DepartmentManager.class, asList(eq("staff.id", staffId)));
        for (DepartmentManager manager : departmentManagers) {
            dao.delete(manager);
        }
        // detach the photo before deleting the staff; the photo is removed separately below
        staff.setPhoto(null);
        dao.delete(staff);

        // The photo shares its id with the staff, which is why it is found by staffId after the
        // staff row is gone.
        StaffPhoto staffPhoto = dao.findById(StaffPhoto.class, staffId);
        if (staffPhoto.getId() != null) {
            dao.delete(staffPhoto);
        }
    }

    @Override
    public void deleteStaffFile(Long id, Long staffId, Long companyId) {
        StaffFile staffFile = findStaffFile(id, staffId);
        // Deletes only when the file exists and its staff belongs to the caller's company.
        if (staffFile.getId() != null && companyId.equals(staffFile.getStaff().getCompanyId())) {
            dao.delete(StaffFile.class, id);
        }
    }

    @Override
    public List<StaffFile> listStaffFile(List<? extends Criterion> criterions) {
        return dao.list(StaffFile.class, criterions);
    }

    @Override
    public void saveOrUpdateWorkingExperience(WorkingExperience workingExperience) {
        dao.saveOrUpdate(workingExperience);
    }

    @Override
    public WorkingExperience findWorkingExperience(Long id, Long staffId) {
        return dao.findOne(WorkingExperience.class, Arrays.<Criterion>asList(idEq(id), eq("staff.id", staffId)));
    }

    @Override
    public void deleteWorkingExperience(Long id, Long staffId, Long companyId) {
        WorkingExperience workingExperience = findWorkingExperience(id, staffId);
        // Besides matching the staff, the record's staff must belong to the caller's company
        // before it is deleted.
        if (workingExperience.getStaffId() != null && companyId.equals(workingExperience.getStaff().getCompanyId())) {
            dao.delete(WorkingExperience.class, id);
        }
    }

    @Override
    public List<WorkingExperience> listWorkingExperience(List<? extends Criterion> criterions) {
        return dao.list(WorkingExperience.class, criterions);
    }

    @Override
    public void saveOrUpdateEducationExperience(EducationExperience educationExperience) {
        dao.saveOrUpdate(educationExperience);
    }

    @Override
    public EducationExperience findEducationExperience(Long id, Long staffId) {
        return dao.findOne(EducationExperience.class, Arrays.<Criterion>asList(idEq(id), eq("staff.id", staffId)));
    }

    @Override
    public void deleteEducationExperience(Long id, Long staffId, Long companyId) {
        EducationExperience educationExperience = findEducationExperience(id, staffId);
        // Same company check as for working experience before deleting.
        if (educationExperience.getStaffId() != null && companyId.equals(educationExperience.getStaff().getCompanyId())) {
            dao.delete(EducationExperience.class, id);
        }
    }

    @Override
    public List<EducationExperience> listEducationExperience(List<? extends Criterion> criterions) {
        return dao.list(EducationExperience.class, criterions);
    }


    @Override
    public StaffIdDocument findStaffIdDocument(Long id, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        // Scoping by company, departments and excluded supervisors is delegated to the app service
        // with the same arguments.
        return appService.findOneByStaff(StaffIdDocument.class, id, staffId, companyId, depIds, supervisorIds);
    }

    @Override
    public void deleteStaffIdDocument(Long id, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        StaffIdDocument staffIdDocument = findStaffIdDocument(id, staffId, companyId, depIds, supervisorIds);
        // A null id means the scoped lookup found nothing the caller may see, so nothing is
        // deleted.
        if (staffIdDocument.getId() != null) {
            dao.delete(StaffIdDocument.class, id);
        }
    }

    @Override
    public void saveOrUpdatePositionRecord(PositionRecord positionRecord) {
        dao.saveOrUpdate(positionRecord);
        setEndDateOfPreviousPositionRecord(positionRecord);
        Staff staff = findStaff(positionRecord.getStaffId());
        // The newest record by effective date may differ from the one just saved when a backdated
        // record is entered; the staff and recalculations follow the newest one.
        PositionRecord latestPr = findLatestPositionRecordByStaffId(staff.getId());
        updateStaffPositionRecord(staff, latestPr);
        updateOT(latestPr);
        updateWorkatholiday(latestPr);
        Integer year = CalendarHelper.getYear(positionRecord.getEffectiveDate());
        // Recalculation covers policies from the saved record's effective year onward; an
        // effective date of 1 July 2023 reruns every policy with year 2023 or later.
        calculateInitDays(staff, year);
    }

    /**
     * For each annual policy from the given year upward, in ascending year order, passes the
     * position records effective on or before 31 December of that policy year, newest first, to
     * the annual policy service.
     */
    private void calculateInitDays(Staff staff, Integer year) {
        Integer createYear = staff.getCompany().getCreateYear();
        List<AnnualPolicy> annualPolicies = listAnnualPolicy(staff, year);
        for (AnnualPolicy ap : annualPolicies) {
            Integer year2 = ap.getYear();
            Date lastDayOfYear = CalendarHelper.lastDayOfYear(year2);
            List<PositionRecord> positionRecords = listPositionRecord(staff.getId(), lastDayOfYear);
            annualPolicyService.calculateInitDays(year2, staff, lastDayOfYear, positionRecords, ap, createYear);
        }
    }

    private List<AnnualPolicy> listAnnualPolicy(Staff staff, Integer year) {
        return dao.list(AnnualPolicy.class, Arrays.asList(eq("staff.id", staff.getId()), ge("year", year)), asc("year"));
    }

    /**
     * Recomputes holiday pay for work-at-holiday entries on or after the newest record's effective
     * date that are not confirmed; a SQL not-equal test does not match rows whose confirmed value
     * is null.
     */
    private void updateWorkatholiday(PositionRecord latestPr) {
        Long staffId = latestPr.getStaffId();
        Date effectiveDate = latestPr.getEffectiveDate();
        List<WorkAtHoliday> workAtHolidays = dao.list(WorkAtHoliday.class, asList(eq("staff.id", staffId), ne("confirmed", YesOrNo.YES),
                ge("date", effectiveDate)));
        for (WorkAtHoliday workAtHoliday : workAtHolidays) {
            holidayService.handleTotalPay(workAtHoliday);
            dao.saveOrUpdate(workAtHoliday);
        }
    }

    /**
     * Reapplies the overtime formula, using the newest position record, to attendance rows with
     * overtime from its effective date onward whose overtime is not confirmed.
     */
    private void updateOT(PositionRecord latestPr) {
        Long staffId = latestPr.getStaffId();
        Date effectiveDate = latestPr.getEffectiveDate();

        List<Attendance> ots = dao.list(Attendance.class, asList(eq("staff.id", staffId), eq("hasOverTime", true), ne("confirmedOT", YesOrNo.YES),
                ge("date", effectiveDate)));
        for (Attendance ot : ots) {
            attendanceService.handleFormulaText(ot, latestPr);
            dao.saveOrUpdate(ot);
        }
    }

    /**
     * Copies assignment, category and separation dates from the record onto the staff; the
     * record's end date becomes the staff's last day.
     */
    private void updateStaffPositionRecord(Staff staff, PositionRecord pr) {
        staff.setCategory(pr.getCategory());
        staff.setResignationDate(pr.getResignationDate());
        staff.setTerminatedDate(pr.getTerminatedDate());
        staff.setLastDay(pr.getEndDate());
        staff.setCompanyPlaceId(pr.getCompanyPlaceId());
        staff.setDivisionId(pr.getDivisionId());
        staff.setDepartmentId(pr.getDepartmentId());
        staff.setPositionId(pr.getPositionId());
        staff.setGradingId(pr.getGradingId());
        staff.setRoleId(pr.getRoleId());
        staff.setRosterTypeId(pr.getRosterTypeId());
        dao.saveOrUpdate(staff);
    }

    private void setEndDateOfPreviousPositionRecord(PositionRecord positionRecord) {
        // Picks the record with the latest effective date strictly before the new one; a record on
        // the same date is not treated as previous.
        List<PositionRecord> list = dao.list(PositionRecord.class, asList(lt("effectiveDate", positionRecord.getEffectiveDate()), eq("staff.id", positionRecord.getStaffId())), desc("effectiveDate"));
        if (list.isEmpty()) {
            return;
        }
        PositionRecord previousPositionRecord = list.iterator().next();
        // An end date already set is kept. Otherwise the previous record ends the day before: a
        // new record effective 1 March 2024 closes the previous one on 29 February 2024.
        if (previousPositionRecord.getEndDate() == null) {
            previousPositionRecord.setEndDate(CalendarHelper.increaseDays(positionRecord.getEffectiveDate(), -1));
            dao.saveOrUpdate(previousPositionRecord);
        }
    }

    @Override
    public PositionRecord findPositionRecord(Long id, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        return appService.findOneByStaff(PositionRecord.class, id, staffId, companyId, depIds, supervisorIds);
    }


    @Override
    public void deletePositionRecord(Long id, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        // The effective year and staff are read before the delete so the initial-day recalculation
        // can still run from that year afterwards.
        PositionRecord positionRecord = findPositionRecord(id, staffId, companyId, depIds, supervisorIds);
        if (positionRecord.getId() != null) {
            Integer year = CalendarHelper.getYear(positionRecord.getEffectiveDate());
            Staff staff = positionRecord.getStaff();
            dao.delete(PositionRecord.class, id);
            calculateInitDays(staff, year);
        }
    }

    @Override
    public List<PositionRecord> listPositionRecord(Long staffId, Date lastDayOfYear) {
        // The boundary date is inclusive and results are newest first, so the first element is the
        // record in force at that date.
        return dao.list(PositionRecord.class, Arrays.asList(eq("staff.id", staffId), le("effectiveDate", lastDayOfYear)), desc("effectiveDate"));
    }

    @Override
    public List<PositionRecord> listPositionRecord(List<? extends Criterion> criterions) {
        return dao.list(PositionRecord.class, criterions, desc("effectiveDate"));
    }

    @Override
    public PositionRecord findLatestPositionRecordByStaffId(Long staffId) {
        List<PositionRecord> list = dao.list(PositionRecord.class, Arrays.<Criterion>asList(eq("staff.id", staffId)), desc("effectiveDate"));

        // An empty PositionRecord with no id is returned when the staff has none, so callers test
        // the id rather than null.
        return list.isEmpty() ? new PositionRecord() : list.listIterator().next();
    }

    /**
     * Returns the latest record effective on or before the date, unless that record ended before
     * the date. A record effective 1 January ending 31 March matches 31 March but not 15 April,
     * which gets an empty record.
     */
    @Override
    public PositionRecord findLatestPositionRecordByStaffIdAndDate(Long staffId, Date date) {
        List<PositionRecord> list = dao.list(PositionRecord.class, Arrays.asList(eq("staff.id", staffId), le("effectiveDate", date)), desc("effectiveDate"));
        if (list.isEmpty()) {
            return new PositionRecord();
        }
        PositionRecord next = list.listIterator().next();
        Date endDate = next.getEndDate();
        if (endDate != null && endDate.before(date)) {
            return new PositionRecord();
        }
        return next;
    }


    @Override
    public PositionRecord findFirstPositionRecord(Long staffId, Date date) {
        // Ascending order makes the first element the earliest record effective on or before the
        // date.
        List<PositionRecord> list = dao.list(PositionRecord.class, asList(eq("staff.id", staffId), le("effectiveDate", date)), asc("effectiveDate"));
        return list.isEmpty() ? new PositionRecord() : list.listIterator().next();
    }

    @Override
    public void savePhoto(Long staffId, byte[] data) {
        StaffPhoto photo = findStaffPhoto(staffId);
        if (photo.getId() == null) {
            Staff staff = dao.findById(Staff.class, staffId);
            photo.setStaff(staff);
        }
        photo.setData(data);
        photo.getStaff().setLastUpdateTime(timeSupport.getCurrentTime());
        dao.saveOrUpdate(photo);
    }

    @Override
    public boolean hasStaffPhoto(Long staffId) {
        // Counts photos whose id equals the staff id, matching how photos are keyed elsewhere in
        // this class.
        if (dao.count(StaffPhoto.class, Arrays.<Criterion>asList(idEq(staffId))) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public byte[] findStaffPhotoBinary(Long staffId) {
        StaffPhoto photo = dao.findById(StaffPhoto.class, staffId);
        // When there is no stored image data the bundled default image is served instead.
        return photo.getData() == null ? loadDefaultPhoto() : photo.getData();
    }

    private byte[] loadDefaultPhoto() {
        // Read from the classpath, so the image file has to be packaged with this class's
        // resources.
        InputStream is = getClass().getClassLoader().getResourceAsStream("mo/com/widebox/jchr/services/resources/default_photo.jpg");
        return binarySupport.readBinary(is);
    }


    @Override
    public StaffPhoto findStaffPhoto(Long id) {
        return dao.findById(StaffPhoto.class, id);
    }


    @Override
    public void saveOrUpdateExemption(Exemption exemption) {
        dao.saveOrUpdate(exemption);
        Long staffId = exemption.getStaffId();
        Date beginDate = exemption.getBeginDate();
        Date endDate = exemption.getEndDate();
        attendanceService.calculateAttendance(staffId, beginDate, endDate);
    }

    @Override
    public Exemption findExemption(Long id, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        return appService.findOneByStaff(Exemption.class, id, staffId, companyId, depIds, supervisorIds);
    }

    @Override
    public void deleteExemption(Long id, Long staffId, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
        Exemption exemption = findExemption(id, staffId, companyId, depIds, supervisorIds);
        // Dates are captured before the delete so attendance can be recalculated for the range the
        // removed exemption covered.
        if (exemption.getStaffId() != null && companyId.equals(exemption.getStaff().getCompanyId())) {
            Date beginDate = exemption.getBeginDate();
            Date endDate = exemption.getEndDate();
            dao.delete(Exemption.class, id);
            attendanceService.calculateAttendance(staffId, beginDate, endDate);
        }
    }

    @Override
    public List<Exemption> listExemption(List<? extends Criterion> criterions) {
        return dao.list(Exemption.class, criterions);
    }

    @Override
    public String isDateRepeatedOfExemption(Long staffId, Long exemptionId, Date beginDate, Date endDate) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(eq("staff.id", staffId));
        crits.add(le("beginDate", endDate));
        crits.add(ge("endDate", beginDate));
        if (exemptionId != null) {
            crits.add(ne("id", exemptionId));
        }
        List<Exemption> list = dao.list(Exemption.class, crits);
        if (list.isEmpty()) {
            return "";
        }
        Exemption next = list.listIterator().next();
        return next.getBeginDateText() + "~" + next.getEndDateText();
    }

    @Override
    public boolean isCardNoValueRepeated(Long staffId, String cardNo, Long companyId) {
        List<Criterion> criterions = new ArrayList<Criterion>();
        Junction j = disjunction().add(eq("cardNo", cardNo)).add(eq("cardNo2", cardNo)).add(eq("cardNo3", cardNo));
        criterions.add(j);
        if (staffId != null) {
            criterions.add(ne("id", staffId));
        }
        criterions.add(eq("company.id", companyId));
        if (dao.count(Staff.class, criterions) > 0) {
            return true;
        }
        return false;
    }


    @Override
    public PositionRecord getCopyPositionRecordData(Long staffId, Long copyId) {
        PositionRecord pr = dao.findOne(PositionRecord.class, Arrays.<Criterion>asList(idEq(copyId), eq("staff.id", staffId)));
        if (pr.getId() == null) {
            return pr;
        }

        return copyPositionRecord(pr);
    }

    /**
     * Builds a new record for the same staff dated today: the assignment ids are copied directly
     * and the listed properties by bean reflection. If any property cannot be read or written, the
     * whole copy is dropped and null is returned.
     */
    private PositionRecord copyPositionRecord(PositionRecord pr) {
        PositionRecord newpr = new PositionRecord();
        List<String> propertys = Arrays.asList("category", "monthlySalary", "dailySalary", "hourlySalary", "guaranteedCommission",
                "otherAllowance1", "descAllowance1", "otherAllowance2", "descAllowance2", "otherIncentive1", "descIncentive1", "otherIncentive2", "descIncentive2",
                "transportation", "meal", "housing", "mealBreak", "annualLeave", "sickLeave", "marriageLeave", "maternityLeave", "compassionateLeave",
                "ssfEmployee", "ssfEmployer", "fundEmployee", "fundEmployer", "medicalPlan", "medical", "endDate", "resignationDate", "terminatedDate", "status");
        newpr.setStaffId(pr.getStaffId());
        newpr.setCompanyPlaceId(pr.getCompanyPlaceId());
        newpr.setDivisionId(pr.getDivisionId());
        newpr.setDepartmentId(pr.getDepartmentId());
        newpr.setPositionId(pr.getPositionId());
        newpr.setGradingId(pr.getGradingId());
        newpr.setRoleId(pr.getRoleId());
        newpr.setRosterTypeId(pr.getRosterTypeId());
        newpr.setMoveReasonId(pr.getMoveReasonId());
        newpr.setEffectiveDate(CalendarHelper.today());


        for (String name : propertys) {
            try {
                PropertyUtils.setProperty(newpr, name, PropertyUtils.getProperty(pr, name));
            } catch (Exception e) {
                return null;
            }
        }
        return newpr;
    }


}
