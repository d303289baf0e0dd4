/*
 * Drives the roster, attendance, punch-card and overtime pages of company R15 through the page
 * tester, then checks stored rows through the Dao and the roster service. A static company, staff
 * member S1 and a day shift "A" from 9:00 to 18:00 are built on the first test and reused by later
 * ones. Helpers build rules, in-memory xls workbooks, roster upload sheets and March 2024 punch
 * cards, and find attendance records by day. Two tests create companies of their own, R15P and
 * R15Q, to check that shift creation and overtime recalculation touch only the intended rows.
 */
package mo.com.widebox.jchr.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.AdvancedRoster;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.OtRevision;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.RosterRevision;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Rule;
import java.util.List;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.SpecialShift;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.AttendanceMethod;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.WorkingDay;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.RosterService;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.hibernate.criterion.Restrictions;
import org.junit.Before;
import org.junit.Test;

public class RosterAttendanceTest extends PageTestSupport {

	/**
	 * All three stay null until the first `fixture` call, which fills them once for every later
	 * test.
	 */
	private static Company company;
	private static Staff staff;
	private static RosterType dayShift;

	@Before
	public void fixture() {
		// The early return keeps the fixture from being rebuilt once the company exists.
		if (company != null) {
			return;
		}
		company = createCompany("R15");
		dayShift = new RosterType();
		dayShift.setCompany(company);
		dayShift.setCode("A");
		dayShift.setChiName("早班");
		dayShift.setEngName("Day");
		// Duty times carry only the hours 9:00 and 18:00, set on 1 January 1970.
		dayShift.setDutyTimeBegin1(new GregorianCalendar(1970, 0, 1, 9, 0).getTime());
		dayShift.setDutyTimeEnd1(new GregorianCalendar(1970, 0, 1, 18, 0).getTime());
		dayShift.setStartIgnore(false);
		dayShift.setEndIgnore(false);
		dayShift.setStartIgnore2(true);
		dayShift.setEndIgnore2(true);
		dayShift.setEndNextDate(false);
		dayShift.setStartNextDate2(false);
		dayShift.setEndNextDate2(false);
		// Effective from 1 January 2020, since month 0 is January.
		dayShift.setEffectiveDate(new GregorianCalendar(2020, 0, 1).getTime());
		save(dayShift);
		staff = staffOnDayShift("S1");
	}

	/**
	 * Makes a full-time office staff member whose position record, starting on the hire date, puts
	 * them on the day shift.
	 */
	private static Staff staffOnDayShift(String staffNo) {
		Staff staff = createStaff(company, staffNo);
		staff.setStaffInfo(staffNo + " 員工" + staffNo + " Staff " + staffNo);
		staff.setType(StaffType.OFFICE);
		PositionRecord record = new PositionRecord();
		record.setStaff(staff);
		record.setDepartment(staff.getDepartment());
		record.setPosition(staff.getPosition());
		record.setCategory(StaffCategory.FULL_TIME);
		record.setRosterType(dayShift);
		record.setEffectiveDate(staff.getHireDate());
		save(staff, record);
		return staff;
	}

	@Test
	public void aRosterTypeWithAnAppendedShiftGetsItsPairedShiftOnce() throws Exception {
		// The paired type belongs to another company, starts at 7:00 and has the day shift
		// appended; the roster uses it on 3 July 2024 (month 6).
		Company other = createCompany("R15P");
		RosterType paired = new RosterType();
		paired.setCompany(other);
		paired.setCode("PA");
		paired.setDutyTimeBegin1(new GregorianCalendar(1970, 0, 1, 7, 0).getTime());
		paired.setDutyTimeEnd1(new GregorianCalendar(1970, 0, 1, 21, 0).getTime());
		paired.setEndNextDate(false);
		paired.setAppendType(dayShift);
		Roster roster = new Roster();
		roster.setStaff(createStaff(other, "PS1"));
		roster.setDate(new GregorianCalendar(2024, 6, 3).getTime());
		roster.setType(paired);
		save(paired, roster);
		RosterService rosterService = service(RosterService.class);
		// Creating the special shift twice, with a commit after each run, must still leave exactly
		// one shift.
		for (int i = 0; i < 2; i++) {
			rosterService.createSpecialShift(java.util.Arrays.asList(roster.getId()));
			service(org.apache.tapestry5.hibernate.HibernateSessionManager.class).commit();
		}
		List<?> shifts = service(Dao.class).list(SpecialShift.class,
				java.util.Arrays.asList(Restrictions.eq("staff.id", roster.getStaff().getId())));
		assertEquals(1, shifts.size());
		// The shift begins at 9:00 on 3 July, which is the start of the appended day shift.
		assertEquals(new GregorianCalendar(2024, 6, 3, 9, 0).getTime(), ((SpecialShift) shifts.get(0)).getBeginTime());
	}

	/**
	 * Builds an unsaved company rule with working day THIRTY, effective 1 January of the given
	 * year.
	 */
	private static Rule rule(int year) {
		Rule rule = new Rule();
		rule.setCompany(company);
		rule.setWorkingDay(WorkingDay.THIRTY);
		rule.setEffectiveDate(new GregorianCalendar(year, 0, 1).getTime());
		return rule;
	}

	private static String text(Document doc) {
		return doc.toString();
	}

	/**
	 * Returns the roster code of S1 on the given day of March 2024 (month 2).
	 */
	private static String rosterCode(int day) {
		Date date = new GregorianCalendar(2024, 2, day).getTime();
		return service(RosterService.class).findRoster(date, staff.getId(), company.getId()).getTypeCode();
	}

	/**
	 * Relies on S1 having a single roster revision.
	 */
	private static Long revisionId() {
		return service(Dao.class).findOne(RosterRevision.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId()))).getId();
	}

	@Test
	public void setsRevisesAndConfirmsAMonthsRoster() {
		loginToCompany("R15");
		Document doc = render("RosterManagement");
		doc = tester.clickSubmit(doc.getElementById("search"), fields("year", "2024", "month", "3"));
		// Day cells d0 to d2 are 1 to 3 March: "a" is stored as "A", "O" as "O", and "X" leaves
		// day 3 with an empty code.
		doc = tester.clickSubmit(doc.getElementById("edit"), fields("year", "2024", "month", "3", "d0", "a", "d1", "O", "d2", "X"));
		assertEquals("A", rosterCode(1));
		assertEquals("O", rosterCode(2));
		assertEquals("", rosterCode(3));
		assertEquals("A", doc.getElementById("d0").getAttribute("value"));

		doc = render("RosterRevisionDetails/2024/3");
		// Staff number S9 does not exist, so the first submit must fail.
		Map<String, String> revision = fields("staffInfo", "S9", "date", "2024-03-05", "rosterTypeId", "" + dayShift.getId(), "remark", "swap");
		doc = tester.submitForm(doc.getElementById("detailsForm"), revision);
		assertTrue(text(doc).contains("The staff member does not exist."));
		revision.put("staffInfo", staff.getStaffInfo());
		// Saves the revision, then submits the same one again from a fresh page to hit the
		// duplicate check.
		doc = tester.submitForm(doc.getElementById("detailsForm"), revision);
		doc = render("RosterRevisionDetails/2024/3");
		doc = tester.submitForm(doc.getElementById("detailsForm"), revision);
		assertTrue(text(doc).contains("A revision of 2024-03-05 already exists."));

		// Opening a revision by id with year and month 0 still shows the revision's month range.
		doc = render("RosterRevisionDetails/0/0/" + revisionId());
		assertTrue(text(doc).contains("2024-03-01~2024-03-31"));
		// Confirming the month shows the revision remark and removes the edit button.
		doc = tester.clickLink(link(render("RosterManagement"), ".confirm"));
		assertTrue(text(doc).contains("swap"));
		assertNull(doc.getElementById("edit"));
	}

	/**
	 * Puts each string into a text cell at (column, row); empty row arrays leave blank rows.
	 */
	private static byte[] workbook(String[][] rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("S", 0);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				sheet.addCell(new Label(c, r, rows[r][c]));
			}
		}
		book.write();
		book.close();
		return out.toByteArray();
	}

	private static String[][] rosterSheet(int year, int month, String code) {
		// 37 columns: the staff number in column 0, the name in column 3, and day 1 onwards from
		// column 6, so the code goes to day 3.
		String[] row = new String[37];
		Arrays.fill(row, "");
		row[0] = "S1";
		row[3] = "Staff S1";
		row[6] = "a";
		row[7] = "O";
		row[8] = code;
		// The header row puts the year in column 2 and the month in column 4; the staff row is row
		// 3.
		return new String[][] { { "Year", "", "" + year, "Month", "" + month }, {}, {}, row };
	}

	@Test
	public void uploadsRosterAndPunchCardsFromWorkbooks() throws Exception {
		loginToCompany("R15");
		// Next month is computed so the valid upload is never for a past month, while the 2024-03
		// sheet must be rejected.
		Calendar next = new GregorianCalendar();
		next.add(Calendar.MONTH, 1);
		int year = next.get(Calendar.YEAR), month = next.get(Calendar.MONTH) + 1;
		Document doc = tester.submitForm(render("RosterManagement").getElementById("categoryForm"), fields("activeCategory", "uploadRoster"));
		// Content that is not an xls file must be refused.
		upload("file", "bad.xls", "not a workbook".getBytes());
		doc = tester.submitForm(doc.getElementById("uploadForm"), fields());
		assertTrue(text(doc).contains("上載的文件不是Excel(.xls)文件。"));
		upload("file", "old.xls", workbook(rosterSheet(2024, 3, "")));
		doc = tester.submitForm(doc.getElementById("uploadForm"), fields());
		assertTrue(text(doc).contains("不能上載當前月份之前的數據。"));
		// The unknown code Z must be flagged in its grid cell.
		upload("file", "wrong.xls", workbook(rosterSheet(year, month, "Z")));
		doc = tester.submitForm(doc.getElementById("uploadForm"), fields());
		assertTrue(text(doc).contains("<td class=\"error\" title=\"Format error:'Z' is not exist\">Z</td>"));
		// With an empty code, the preview is accepted and the grid form saves days 1 and 2 as A
		// and O.
		upload("file", "roster.xls", workbook(rosterSheet(year, month, "")));
		doc = tester.submitForm(doc.getElementById("uploadForm"), fields());
		doc = tester.submitForm(doc.getElementById("gridForm"), fields());
		RosterService rosters = service(RosterService.class);
		assertEquals("A", rosters.findRoster(new GregorianCalendar(year, month - 1, 1).getTime(), staff.getId(), company.getId()).getTypeCode());
		assertEquals("O", rosters.findRoster(new GregorianCalendar(year, month - 1, 2).getTime(), staff.getId(), company.getId()).getTypeCode());

		// Punch rows start at row 2, with a sequence number, the staff id and a time per row.
		String[][] punches = { {}, {}, { "1", "" + staff.getId(), "2024-03-20 08:55:00" }, { "2", "" + staff.getId(), "2024-03-20 18:05:00" } };
		upload("file", "punch.xls", workbook(punches));
		doc = tester.submitForm(render("PunchManagement").getElementById("uploadForm"), fields("terminal", "T1"));
		assertTrue(text(doc).contains("2024-03-20 18:05:00"));
		doc = tester.submitForm(doc.getElementById("gridForm"), fields());
		assertEquals(2, (int) service(Dao.class).count(PunchCard.class, Arrays.asList(Restrictions.eq("terminal", "T1"), Restrictions.eq("staff.id", staff.getId()))));
		// Submitting the same registered file again must report no new data.
		doc = tester.submitForm(doc.getElementById("uploadForm"), fields("terminal", "T1"));
		assertTrue(text(doc).contains("No new data."));
		PunchCard first = service(Dao.class).findOne(PunchCard.class, Arrays.asList(Restrictions.eq("terminal", "T1"), Restrictions.eq("staff.id", staff.getId())));
		// A time of "8:6" with status VALID must leave the stored time unchanged, while "07:59"
		// with INVALID is saved.
		doc = tester.submitForm(render("PunchCardDetails/" + first.getId()).getElementById("detailsForm"), fields("timeStr", "8:6", "status", "VALID"));
		assertEquals(first.getTimeText(), service(Dao.class).findById(PunchCard.class, first.getId()).getTimeText());
		doc = tester.submitForm(doc.getElementById("detailsForm"), fields("timeStr", "07:59", "status", "INVALID"));
		first = service(Dao.class).findById(PunchCard.class, first.getId());
		assertEquals("2024-03-20 07:59", first.getTimeText());
		assertEquals(PunchCardStatus.INVALID, first.getStatus());
		// Drops the registered upload so it does not leak into later tests.
		UPLOADS.clear();
	}

	@Test
	public void addsSpecialShiftAndAdvancedRoster() {
		loginToCompany("R15");
		Dao dao = service(Dao.class);
		// The first attempt ends before it begins, the second ends on the next day, and the third,
		// from 19:00 to 22:00 on 6 March, is valid.
		Map<String, String> shift = fields("staffInfo", staff.getStaffInfo(), "beginTime", "2024-03-06 19:00", "endTime",
				"2024-03-06 18:00", "amount", "50", "description", "evening");
		Document doc = render("SpecialShiftDetails");
		// A new special shift page must not offer the approve link.
		assertFalse(doc.toString().contains(".approve"));
		doc = tester.submitForm(doc.getElementById("detailsForm"), shift);
		assertTrue(text(doc).contains("The time is not valid."));
		shift.put("endTime", "2024-03-07 22:00");
		doc = tester.submitForm(doc.getElementById("detailsForm"), shift);
		assertTrue(text(doc).contains("The times are not on the same day."));
		shift.put("endTime", "2024-03-06 22:00");
		tester.submitForm(doc.getElementById("detailsForm"), shift);
		SpecialShift saved = dao.findOne(SpecialShift.class, Arrays.asList(Restrictions.eq("description", "evening")));
		// A saved shift starts as SUBMITTED and takes its date from the begin time; approving it
		// makes it APPROVED.
		assertEquals(DataStatus.SUBMITTED, saved.getStatus());
		assertEquals(new GregorianCalendar(2024, 2, 6).getTime(), saved.getDate());
		tester.clickLink(link(render("SpecialShiftDetails/" + saved.getId()), ".approve"));
		assertEquals(DataStatus.APPROVED, dao.findById(SpecialShift.class, saved.getId()).getStatus());
		doc = tester.submitForm(render("RosterManagement").getElementById("categoryForm"), fields("activeCategory", "specialShift"));
		// The search is cleared so the special shift list shows the new shift.
		doc = tester.clickSubmit(doc.getElementById("clear"), fields());
		assertTrue(text(doc).contains("evening"));

		// Begin after end and an empty `code7` must give two errors at once; Z is rejected next,
		// and O is accepted.
		Map<String, String> weekly = fields("description", "weekly", "beginDate", "2024-04-30", "endDate", "2024-04-01", "valid",
				"YES", "code1", "O", "code2", "a", "code3", "A", "code4", "A", "code5", "A", "code6", "A", "code7", "");
		doc = tester.submitForm(render("AdvancedRosterDetails").getElementById("detailsForm"), weekly);
		assertTrue(text(doc).contains("The date is not valid.") && text(doc).contains("The roster is required."));
		weekly.put("beginDate", "2024-04-01");
		weekly.put("endDate", "2024-04-30");
		weekly.put("code7", "Z");
		doc = tester.submitForm(doc.getElementById("detailsForm"), weekly);
		assertTrue(text(doc).contains("Code Z is wrong."));
		weekly.put("code7", "O");
		tester.submitForm(doc.getElementById("detailsForm"), weekly);
		AdvancedRoster roster = dao.findOne(AdvancedRoster.class, Arrays.asList(Restrictions.eq("description", "weekly")));
		// The "a" typed in `code2` is stored as "A".
		assertEquals("A", roster.getType2Code());
		doc = tester.submitForm(render("SelectAdvancedRosterStaff/" + roster.getId()).getElementById("gridForm"), fields("selected", "on"));
		assertTrue(text(doc).contains("Staff S1"));

		doc = tester.submitForm(render("RosterManagement").getElementById("categoryForm"), fields("activeCategory", "advancedRoster"));
		assertTrue(text(doc).contains("weekly"));
		doc = tester.submitForm(doc.getElementById("categoryForm"), fields("activeCategory", "roster"));
		doc = tester.clickSubmit(doc.getElementById("search"), fields("year", "2024", "month", "4"));
		// Auto-set fills April's cells from the advanced roster; the 30 values are copied back and
		// saved.
		doc = tester.clickLink(link(doc, ".autoset"));
		Map<String, String> cells = fields("year", "2024", "month", "4");
		for (int i = 0; i < 30; i++) {
			cells.put("d" + i, doc.getElementById("d" + i).getAttribute("value"));
		}
		tester.clickSubmit(doc.getElementById("edit"), cells);
		// 7 April 2024 is a Sunday and must get O, while Monday 8 April must get A.
		Date sunday = new GregorianCalendar(2024, 3, 7).getTime(), monday = new GregorianCalendar(2024, 3, 8).getTime();
		assertEquals("O", service(RosterService.class).findRoster(sunday, staff.getId(), company.getId()).getTypeCode());
		assertEquals("A", service(RosterService.class).findRoster(monday, staff.getId(), company.getId()).getTypeCode());
	}

	/**
	 * A valid IC punch by S1 in March 2024 at the given day and time.
	 */
	private static PunchCard punch(int day, int hour, int minute) {
		PunchCard punchCard = new PunchCard();
		punchCard.setStaff(staff);
		punchCard.setTime(new GregorianCalendar(2024, 2, day, hour, minute).getTime());
		punchCard.setStatus(PunchCardStatus.VALID);
		punchCard.setMethod(PunchCardMethod.IC);
		return punchCard;
	}

	/**
	 * Finds S1's attendance record for a day of March 2024.
	 */
	private static Attendance attendance(int day) {
		return service(Dao.class).findOne(Attendance.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId()),
				Restrictions.eq("date", new GregorianCalendar(2024, 2, day).getTime())));
	}

	@Test
	public void handlesAttendanceAndShowsItsStatus() {
		loginToCompany("R15");
		Rule tolerance = rule(2020);
		tolerance.setLateTolerance(true);
		// On 11 March, 8:55 to 18:05 lies inside 9:00 to 18:00, so it is normal; on 12 March, 9:30
		// is 30 minutes late.
		save(tolerance, punch(11, 8, 55), punch(11, 18, 5), punch(12, 9, 30), punch(12, 18, 0));
		Document doc = render("AttendanceListing");
		doc = tester.clickLink(link(doc, "/handleattendance"));
		// Reversed dates must be refused before any handling runs.
		doc = tester.submitForm(doc.getElementById("handleForm"), fields("beginDate", "2024-03-12", "endDate", "2024-03-11"));
		assertTrue(text(doc).contains("The begin date is after the end date."));
		doc = tester.submitForm(doc.getElementById("handleForm"), fields("beginDate", "2024-03-11", "endDate", "2024-03-12"));
		assertEquals(AttendanceStatus.NORMAL, attendance(11).getStatus());
		Attendance late = attendance(12);
		assertEquals(AttendanceStatus.ABNORMAL, late.getStatus());
		assertEquals(Integer.valueOf(30), late.getBeLateMinute());
		assertTrue(text(doc).contains("2024-03-12") && text(doc).contains("Abnormal"));
		Document details = tester.clickLink(link(doc, "/attendancedetails/" + late.getId()));
		// A start of 18:00 and an end of 9:30 must give the time error.
		details = tester.submitForm(details.getElementById("detailsForm"), fields("workStartTime", "2024-03-12 18:00", "workEndTime", "2024-03-12 09:30"));
		assertTrue(text(details).contains("The time is wrong."));
		tester.clickLink(link(details, ".settomanual"));
		assertEquals(AttendanceMethod.MANUAL, attendance(12).getMethod());
		// Confirms the selected record, which must be 12 March.
		doc = tester.submitForm(doc.getElementById("gridForm"), fields("selected", "on"));
		assertEquals(YesOrNo.YES, attendance(12).getConfirmed());
		doc = render("AttendanceDetails/" + late.getId());
		assertTrue(text(doc).contains("09:30 18:00"));
		// Handling 12 March again after adding S2: S2 has no punches and is abnormal, while S1's
		// confirmed record stays confirmed and abnormal.
		Staff joined = staffOnDayShift("S2");
		doc = tester.submitForm(render("HandleAttendance").getElementById("handleForm"), fields("beginDate", "2024-03-12", "endDate", "2024-03-12"));
		assertEquals(AttendanceStatus.ABNORMAL, service(Dao.class).findOne(Attendance.class, Arrays.asList(Restrictions.eq("staff.id", joined.getId()))).getStatus());
		assertEquals(YesOrNo.YES, attendance(12).getConfirmed());
		assertEquals(AttendanceStatus.ABNORMAL, attendance(12).getStatus());
	}

	@Test
	public void recalculatingOvertimeLeavesOtherCompaniesAlone() {
		// The rule is for R15; the overtime row belongs to staff Q1 of company R15Q and carries an
		// amount of 77.
		Rule rates = rule(2099);
		rates.setOverTime(true);
		rates.setOverTimeRate(new BigDecimal(2));
		Attendance ot = new Attendance();
		ot.setStaff(createStaff(createCompany("R15Q"), "Q1"));
		ot.setDate(new GregorianCalendar(2023, 5, 15).getTime());
		ot.setHasOverTime(true);
		ot.setOverTimeMinute(60);
		ot.setOverTimeType(OverTimeType.OVERTIME);
		ot.setMethodOfOT(ProcessingOTMethod.MONEY);
		ot.setAmount(new BigDecimal(77));
		save(rates, ot);
		loginToCompany("R15");
		Document doc = tester.submitForm(render("AttendanceOTListing").getElementById("searchForm"),
				fields("beginDate", "2023-06-01", "endDate", "2023-06-30"));
		// Recalculating from R15's listing for June 2023 must leave Q1's amount at 77.
		tester.clickLink(link(doc, ".recalculate"));
		assertEquals(0, new BigDecimal(77).compareTo(service(Dao.class).findById(Attendance.class, ot.getId()).getAmount()));
	}

	@Test
	public void recordsAndApprovesOvertime() {
		// Unvalidated, unconfirmed overtime of 60 minutes on 13 March 2024, plus a salary row used
		// later by the overtime info page.
		Attendance ot = new Attendance();
		ot.setStaff(staff);
		ot.setDate(new GregorianCalendar(2024, 2, 13).getTime());
		ot.setHasOverTime(true);
		ot.setOverTimeMinute(60);
		ot.setValidMinute(60);
		ot.setOverTimeType(OverTimeType.OVERTIME);
		ot.setMethodOfOT(ProcessingOTMethod.TIME);
		ot.setValid(YesOrNo.NO);
		ot.setConfirmed(YesOrNo.NO);
		ot.setConfirmedOT(YesOrNo.NO);
		MonthlySalary salary = new MonthlySalary();
		salary.setStaff(staff);
		salary.setYear(CalendarHelper.yearOfToday());
		salary.setMonth(CalendarHelper.monthOfToday() + 1);
		Dao dao = service(Dao.class);
		User admin = dao.findOne(User.class, Arrays.asList(Restrictions.eq("company.id", company.getId())));
		// With `editOT` off, selecting the row in the grid must leave it invalid.
		admin.setEditOT(false);
		save(ot, salary, admin);
		loginToCompany("R15");
		Map<String, String> day = fields("beginDate", "2024-03-13", "endDate", "2024-03-13");
		Document doc = tester.submitForm(render("AttendanceOTListing").getElementById("searchForm"), day);
		tester.submitForm(doc.getElementById("gridForm"), fields("selected", "on"));
		assertEquals(YesOrNo.NO, dao.findById(Attendance.class, ot.getId()).getValid());
		admin.setEditOT(true);
		save(admin);
		// Logs in again after turning `editOT` on, so the grid's valid button can take effect.
		loginToCompany("R15");
		doc = tester.submitForm(render("AttendanceOTListing").getElementById("searchForm"), day);
		doc = tester.clickSubmit(doc.getElementById("validClick"), fields("selected", "on"));
		assertEquals(YesOrNo.YES, dao.findById(Attendance.class, ot.getId()).getValid());
		doc = tester.clickLink(link(doc, "/attendanceotdetails/" + ot.getId()));
		Map<String, String> fields = fields("validMinute", "90", "overTimeType", "OVERTIME", "methodOfOT", "TIME", "remark", "stocktake");
		// Confirming with 90 valid minutes stores them and removes the confirm button.
		doc = tester.clickSubmit(doc.getElementById("confirmed"), fields);
		ot = dao.findById(Attendance.class, ot.getId());
		assertEquals(YesOrNo.YES, ot.getConfirmedOT());
		assertEquals(Integer.valueOf(90), ot.getValidMinute());
		assertNull(doc.getElementById("confirmed"));
		// The unlock link must not clear the overtime confirmation.
		follow("attendanceotlisting.unlock");
		assertEquals(YesOrNo.YES, dao.findById(Attendance.class, ot.getId()).getConfirmedOT());
		fields.put("validMinute", "30");
		// A revision of 30 minutes is saved; a second one for the same date must be refused.
		doc = tester.submitForm(tester.clickLink(link(doc, "/otrevisiondetails/" + ot.getId())).getElementById("detailsForm"), fields);
		assertEquals(Integer.valueOf(30), dao.findOne(OtRevision.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId()))).getValidMinute());
		doc = tester.submitForm(render("OtRevisionDetails/" + ot.getId()).getElementById("detailsForm"), fields);
		assertTrue(text(doc).contains("A revision of 2024-03-13 already exists."));
		// The salary's overtime info page shows the revision remark with its prefix.
		assertTrue(text(render("OverTimeInfo/" + salary.getId())).contains("(Revision - OT) stocktake"));
	}

	@Test
	public void printsRosterMonthReportAndPunchCardList() {
		loginToCompany("R15");
		// A punch at 8:58 on 21 March 2024 gives the punch list a row to show.
		save(punch(21, 8, 58));
		Document doc = tester.submitForm(render("RosterManagement").getElementById("categoryForm"), fields("activeCategory", "rosterMonthReport"));
		// The roster month report, the upload template and the A6 punch list must all be Excel
		// files naming S1 or the punch time.
		TestableResponse report = tester.submitFormAndReturnResponse(doc.getElementById("reportForm"), fields("year", "2024", "month", "3"));
		assertEquals("application/vnd.ms-excel", report.getContentType());
		assertTrue(report.getOutput().contains("Staff S1"));
		doc = tester.submitForm(render("RosterManagement").getElementById("categoryForm"), fields("activeCategory", "uploadRoster"));
		report = tester.submitFormAndReturnResponse(doc.getElementById("downloadForm"), fields("year", "2024", "month", "3"));
		assertEquals("application/vnd.ms-excel", report.getContentType());
		assertTrue(report.getOutput().contains("Staff S1"));
		doc = tester.submitForm(render("PunchManagement").getElementById("searchForm"), fields("beginDate", "2024-03-21", "endDate", "2024-03-21"));
		report = tester.clickLinkAndReturnResponse(link(doc, ".reporta6"));
		assertEquals("application/vnd.ms-excel", report.getContentType());
		assertTrue(report.getOutput().contains("2024-03-21 08:58"));
	}
}
