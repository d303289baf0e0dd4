/*
 * Page tests for the leave features. Each test calls company() first, which builds a fresh company
 * with staff member S1 and logs in as that company's administrator. The test then drives pages
 * through the shared static PageTester by rendering pages, clicking links and posting forms, and
 * reads the stored entities back through Dao to check what the pages saved. Every test uses its
 * own company code, so tests that share the one database do not see each other's rows. The company
 * and staff fields hold whatever the latest company() call set.
 */
package mo.com.widebox.jchr.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.HourLeaveRevision;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveFile;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.DayOrAmOrPm;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.ioc.services.PerthreadManager;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class LeaveTest extends PageTestSupport {

	/**
	 * Fixed when the class loads. Every date the tests build falls in this year, so the policies,
	 * rosters and holidays the tests create line up with one another.
	 */
	private static final int YEAR = CalendarHelper.yearOfToday();

	/**
	 * Set by company() and read by the fixture builders below; it stays null until company() has
	 * run.
	 */
	private Company company;
	private Staff staff;

	/** A company with the leave type AL and a staff member S1 entitled to 12 AL days a year; logs in. */
	private void company(String code) throws Exception {
		// LeaveType.AL_ID: no generated id is 1 (createCompany's role takes the first one)
		sql("INSERT INTO t_LeaveType (id, seq, code, chiName, engName) VALUES (1, 1, 'AL', '年假', 'Annual Leave')"
				+ " ON CONFLICT (id) DO NOTHING");
		company = createCompany(code);
		staff = createStaff(company, "S1");
		// The text typed into the staff selection field of the details forms; it is saved together
		// with the position record below.
		staff.setStaffInfo("S1 員工S1 Staff S1");
		PositionRecord record = new PositionRecord();
		record.setStaff(staff);
		record.setEffectiveDate(staff.getHireDate());
		// This 12 is the entitlement that annualPolicyIsCreatedWithTheEntitlementAndAdjusted
		// expects to find as the policy's initial AL days.
		record.setAnnualLeave(new BigDecimal(12));
		record.setDailySalary(new BigDecimal(400));
		record.setHourlySalary(new BigDecimal(50));
		save(staff, record);
		CompanyLeaveType companyLeaveType = new CompanyLeaveType();
		companyLeaveType.setCompany(company);
		// Opens leave type 1, the row inserted above, to full-time staff only; that is why
		// part-time S2 is refused in the last test.
		companyLeaveType.setLeaveType(new LeaveType(LeaveType.AL_ID));
		companyLeaveType.setFullTime(true);
		companyLeaveType.setPartTime(false);
		save(companyLeaveType);
		// The tests act as this administrator, who holds every right that createCompany grants.
		loginToCompany(code);
	}

	/**
	 * Cleans up the thread's per-thread state, the Hibernate session among it, so the query reads
	 * what the page requests committed rather than objects already loaded.
	 */
	private <T> T one(Class<T> type, Criterion... crits) {
		service(PerthreadManager.class).cleanup();
		return service(Dao.class).findOne(type, Arrays.asList(crits));
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> all(Class<T> type, Criterion... crits) {
		service(PerthreadManager.class).cleanup();
		return service(Dao.class).list(type, Arrays.asList(crits));
	}

	/**
	 * Matches by substring and takes the first element in document order, so a short part such as
	 * ".approve/" must be unique enough on the page.
	 */
	private static Document click(Document document, String hrefPart) {
		return tester.clickLink(find(document.getRootElement(), "href", hrefPart));
	}

	/**
	 * Presses the named submit button, so the form sees which button was used. The pairs alternate
	 * name and value as in fields(); an odd count makes fields() read past the end of the array.
	 */
	private static Document submit(Document document, String submitId, String... pairs) {
		return tester.clickSubmit(document.getElementById(submitId), fields(pairs));
	}

	/**
	 * The month here is 1-based, while createDate takes it 0-based. For example, date(3, 10) is
	 * createDate(YEAR, 2, 10), 10 March, the same day as the roster built in the hour-leave test.
	 */
	private static String date(int month, int day) {
		return StringHelper.format(CalendarHelper.createDate(YEAR, month - 1, day));
	}

	/** The page's markup without the white space between tags. */
	private static String text(Document document) {
		// For example, <td id="takenText">, a newline and spaces, 1.00, a newline, then </td>
		// becomes <td id="takenText">1.00</td>, so the assertions can match exact fragments.
		return document.toString().replaceAll(">\\s+", ">").replaceAll("\\s+<", "<");
	}

	/** Creates this year's annual policies from the annual policy listing. */
	private void createPolicies() {
		// Chooses the annual policy category and the year by two posts, then renders LeaveData
		// again to follow its create link; the page is expected to keep both choices between
		// requests.
		tester.submitForm(leaveCategory("annualPolicy").getElementById("searchForm"), fields("year", "" + YEAR));
		click(render("LeaveData"), "annualpolicylisting.create");
	}

	private Document leaveCategory(String category) {
		return tester.submitForm(render("LeaveData").getElementById("categoryForm"), fields("category", category));
	}

	@Test
	public void leaveIsAppliedAttachedApprovedRevisedAndCountedInTheSummary() throws Exception {
		company("LVA");
		Document details = tester.submitForm(click(render("LeaveData"), "leaveselectstaff").getElementById("detailsForm"),
				fields("staffInfo", staff.getStaffInfo()));
		details = submit(details, "submit_0", "typeId", "1", "beginDate", date(3, 2), "beginAmOrPM", "AM",
				"endDate", date(3, 3), "endAmOrPM", "PM");
		Leave leave = one(Leave.class, Restrictions.eq("staff.id", staff.getId()));
		// compareTo is used rather than equals because BigDecimal.equals also compares scale, so 2
		// and 2.00 would not be equal.
		assertEquals(0, new BigDecimal(2).compareTo(leave.getDays()));
		assertEquals(DataStatus.SUBMITTED, leave.getStatus());

		upload("file", "note.pdf", "%PDF-1.4".getBytes());
		details = tester.submitForm(click(details, "leavefiledetails").getElementById("detailsForm"),
				fields("description", "doctor"));
		upload("file", null, null);
		// The download response must give back exactly the uploaded bytes.
		assertEquals("%PDF-1.4", tester.clickLinkAndReturnResponse(find(details.getRootElement(), "href",
				"leavefilelisting.download/")).getOutput());
		assertEquals("note.pdf", one(LeaveFile.class, Restrictions.eq("leave.id", leave.getId())).getFileName());

		createPolicies();
		details = click(render("LeaveDetails/" + staff.getId() + "/" + leave.getId()), ".approve/");
		assertEquals(DataStatus.APPROVED, one(Leave.class, Restrictions.idEq(leave.getId())).getStatus());
		// The unlock event is typed in directly because the page does not render it for this user;
		// the leave stays approved afterwards.
		follow("leavedata.leavelisting.unlock");
		assertEquals(DataStatus.APPROVED, one(Leave.class, Restrictions.idEq(leave.getId())).getStatus());
		AnnualPolicy policy = one(AnnualPolicy.class, Restrictions.eq("staff.id", staff.getId()));
		assertEquals(0, new BigDecimal(2).compareTo(policy.getAlDaysUsed()));

		// The revision narrows the leave to 2 March AM to PM, one day. The summary's taken figure
		// then reads 1.00, not 2.00.
		Document revision = render("LeaveRevisionDetails/" + staff.getId() + "/" + leave.getId());
		tester.submitForm(revision.getElementById("detailsForm"), fields("typeId", "1", "beginDate", date(3, 2),
				"beginAmOrPM", "AM", "endDate", date(3, 2), "endAmOrPM", "PM", "remark", "came back"));
		assertEquals(0, BigDecimal.ONE.compareTo(one(LeaveRevision.class,
				Restrictions.eq("leave.id", leave.getId())).getDays()));
		String summary = text(render("AnnualPolicyDetails/" + policy.getId()));
		assertTrue(summary, summary.contains("Annual Leave (days)") && summary.contains("\"takenText\">1.00<"));

		Long revisionId = one(LeaveRevision.class, Restrictions.eq("leave.id", leave.getId())).getId();
		// Adding the revision id to the page context edits that revision in place. AM to AM on the
		// same day counts as half a day.
		tester.submitForm(render("LeaveRevisionDetails/" + staff.getId() + "/" + leave.getId() + "/" + revisionId)
				.getElementById("detailsForm"), fields("typeId", "1", "beginDate", date(3, 2), "beginAmOrPM", "AM",
				"endDate", date(3, 2), "endAmOrPM", "AM", "remark", "half day"));
		assertEquals(0, new BigDecimal("0.5").compareTo(one(LeaveRevision.class, Restrictions.idEq(revisionId)).getDays()));
	}

	@Test
	public void annualPolicyIsCreatedWithTheEntitlementAndAdjusted() throws Exception {
		company("LVY");
		PositionRecord record = one(PositionRecord.class, Restrictions.eq("staff.id", staff.getId()));
		// Together with the 12 AL days from company(), these become the policy's initial AL, CO
		// and PL days of 12, 3 and 5.
		record.setCompassionateLeave(new BigDecimal(3));
		record.setPaternityLeave(new BigDecimal(5));
		save(record);
		createPolicies();
		AnnualPolicy policy = one(AnnualPolicy.class, Restrictions.eq("staff.id", staff.getId()));
		assertEquals(0, new BigDecimal(12).compareTo(policy.getInitAlDays()));
		assertEquals(0, new BigDecimal(3).compareTo(policy.getInitCoDays()));
		assertEquals(0, new BigDecimal(5).compareTo(policy.getInitPlDays()));
		Document details = click(leaveCategory("annualPolicy"), "annualpolicydetails/" + policy.getId());
		// An adjustment of 2 on the 12 entitled days gives the total of 14 checked below, both as
		// stored and as shown.
		details = tester.submitForm(details.getElementById("alAdjustmentForm"), fields("alAdjustment", "2"));
		assertEquals(0, new BigDecimal(14).compareTo(one(AnnualPolicy.class, Restrictions.idEq(policy.getId())).getAlDaysTotal()));
		assertTrue(text(details).contains("\"entitledText\">14.00<"));
	}

	/**
	 * A 09:00 to 18:00 day roster type of the current company. It is not saved here; the caller
	 * saves it together with the roster.
	 */
	private RosterType rosterType() {
		RosterType type = new RosterType();
		type.setCompany(company);
		type.setCode("D");
		type.setChiName("日更");
		type.setEngName("Day");
		type.setDutyTimeBegin1(new GregorianCalendar(1970, 0, 1, 9, 0).getTime());
		type.setDutyTimeEnd1(new GregorianCalendar(1970, 0, 1, 18, 0).getTime());
		type.setStartIgnore(false);
		type.setEndIgnore(false);
		type.setStartIgnore2(true);
		type.setEndIgnore2(true);
		type.setEndNextDate(false);
		type.setStartNextDate2(false);
		type.setEndNextDate2(false);
		type.setShowCompleted(YesOrNo.NO);
		return type;
	}

	@Test
	public void hourLeaveIsAppliedOnARosteredDayAndApproved() throws Exception {
		company("LVH");
		RosterType type = rosterType();
		Roster roster = new Roster();
		roster.setStaff(staff);
		// The month argument is 0-based, so 2 gives 10 March, the day submitted as date(3, 10)
		// below.
		roster.setDate(CalendarHelper.createDate(YEAR, 2, 10));
		roster.setType(type);
		save(type, roster);
		Document details = tester.submitForm(click(leaveCategory("hourleave"), "hourleaveselectstaff")
				.getElementById("detailsForm"), fields("staffInfo", staff.getStaffInfo()));
		submit(details, "submit_0", "date", date(3, 10), "beginTime", "09:00", "endTime", "11:30",
				"beginTime2", "00:00", "endTime2", "00:00", "description", "bank");
		HourLeave hourLeave = one(HourLeave.class, Restrictions.eq("staff.id", staff.getId()));
		assertEquals(Integer.valueOf(150), hourLeave.getMinute());
		click(render("HourLeaveDetails/" + staff.getId() + "/" + hourLeave.getId()), ".approve/");
		assertEquals(DataStatus.APPROVED, one(HourLeave.class, Restrictions.idEq(hourLeave.getId())).getStatus());
		Document revision = render("HourLeaveRevisionDetails/" + staff.getId() + "/" + hourLeave.getId());
		submit(revision, "submit_0", "date", date(3, 10), "beginTime", "09:00", "endTime", "10:00",
				"beginTime2", "00:00", "endTime2", "00:00");
		assertEquals(Integer.valueOf(60), one(HourLeaveRevision.class, Restrictions.eq("hourLeave.id", hourLeave.getId()))
				.getMinute());
		String listing = text(leaveCategory("hourleave"));
		assertTrue(listing, listing.contains(date(3, 10) + "</a>") && listing.contains("Approved"));
	}

	@Test
	public void publicHolidayIsAddedCopiedToTheNextYearAndDeleted() throws Exception {
		company("LVP");
		Document details = click(render("HolidayListing"), "holidaydetails");
		// The holiday is set in last year so that the copy link on this year's listing has
		// something to copy.
		tester.submitForm(details.getElementById("detailsForm"), fields("date", (YEAR - 1) + "-10-01", "dayOrAmOrPm",
				"DAY", "staffType", "OFFICE", "statutory", "YES", "multiple", "2", "clDays", "1", "description", "National Day"));
		Criterion ofCompany = Restrictions.eq("company.id", company.getId());
		Document listing = tester.submitForm(render("HolidayListing").getElementById("searchForm"),
				fields("year", "" + (YEAR - 1)));
		assertTrue(listing.toString().contains("National Day"));
		// Searching this year and then following the copy link gives a second holiday on 1 October
		// of YEAR, so the company ends with 2, and then 1 after the delete.
		listing = click(tester.submitForm(listing.getElementById("searchForm"), fields("year", "" + YEAR)),
				"holidaylisting.copy");
		assertTrue(text(listing).contains(YEAR + "-10-01</a>"));
		List<Holiday> holidays = all(Holiday.class, ofCompany);
		assertEquals(2, holidays.size());
		for (Holiday holiday : holidays) {
			assertEquals(DayOrAmOrPm.DAY, holiday.getDayOrAmOrPm());
		}
		click(render("HolidayDetails/" + holidays.get(0).getId()), "holidaydetails.delete/");
		assertEquals(1, all(Holiday.class, ofCompany).size());
	}

	/**
	 * An unconfirmed, valid record for the current staff member, dated createDate(YEAR, 9, 1),
	 * which is 1 October because the month is 0-based.
	 */
	private WorkAtHoliday workAtHoliday() {
		WorkAtHoliday work = new WorkAtHoliday();
		work.setStaff(staff);
		work.setDate(CalendarHelper.createDate(YEAR, 9, 1));
		work.setWorkHours(new BigDecimal(8));
		work.setValidHours(new BigDecimal(8));
		work.setHourlySalary(new BigDecimal(50));
		work.setClDays(BigDecimal.ONE);
		work.setRate(new BigDecimal(2));
		work.setTotalPay(BigDecimal.ZERO);
		work.setValid(YesOrNo.YES);
		work.setConfirmed(YesOrNo.NO);
		work.setHolidayForTomorrow(YesOrNo.NO);
		save(work);
		return work;
	}

	@Test
	public void workAtHolidayIsConfirmedRevisedAndGivesCompensatoryDays() throws Exception {
		company("LVW");
		createPolicies();
		WorkAtHoliday work = workAtHoliday();
		Document details = click(render("WorkAtHolidayListing"), "workatholidaydetails/" + work.getId());
		// The saved total pay of 600 matches 6 valid hours × rate 2 × the record's hourly salary
		// of 50.
		submit(details, "submit_0", "validHours", "6", "rate", "2", "clDays", "1", "valid", "YES");
		// Ticking the row and pressing confirmedClick confirms the selected record.
		submit(render("WorkAtHolidayListing"), "confirmedClick", "selected", "on");
		work = one(WorkAtHoliday.class, Restrictions.idEq(work.getId()));
		assertEquals(YesOrNo.YES, work.getConfirmed());
		assertEquals(0, new BigDecimal(600).compareTo(work.getTotalPay()));
		// the listings' unlock links are the super administrator's: the company's own administrator is refused
		follow("workatholidaylisting.unlock");
		assertEquals(YesOrNo.YES, one(WorkAtHoliday.class, Restrictions.idEq(work.getId())).getConfirmed());
		Document revision = click(render("WorkAtHolidayDetails/" + work.getId()), "workatholidayrevisiondetails/");
		tester.submitForm(revision.getElementById("detailsForm"), fields("validHours", "8", "rate", "3", "clDays", "2",
				"hourlySalary", "50", "remark", "all day"));
		WorkAtHolidayRevision row = one(WorkAtHolidayRevision.class, Restrictions.eq("workAtHoliday.id", work.getId()));
		assertEquals(0, new BigDecimal(600).compareTo(row.getAmount()));
		// The revision's 2 compensatory days appear as the policy's CL days.
		assertEquals(0, new BigDecimal(2).compareTo(one(AnnualPolicy.class,
				Restrictions.eq("staff.id", staff.getId())).getClDays()));
		MonthlySalary salary = new MonthlySalary();
		salary.setStaff(staff);
		salary.setYear(YEAR);
		// Month 10 is 1-based here and matches the October date of the work record, so
		// WorkAtHolidayInfo lists it. NoPayLeaveInfo has no no-pay leave to show.
		salary.setMonth(10);
		save(salary);
		assertTrue(text(render("WorkAtHolidayInfo/" + salary.getId())).contains(work.getDateText() + "<"));
		assertTrue(render("NoPayLeaveInfo/" + salary.getId()).toString().contains("No data."));

		WorkAtHoliday invalid = workAtHoliday();
		invalid.setValid(YesOrNo.NO);
		User reader = one(User.class, Restrictions.eq("company.id", company.getId()));
		reader.setEditWorkAtHoliday(false);
		save(invalid, reader);
		// Logging in again starts a new session after the right to edit work at holiday is
		// removed. The grid post that follows then leaves the invalid record unchanged.
		loginToCompany("LVW");
		tester.submitForm(render("WorkAtHolidayListing").getElementById("gridForm"), fields("selected", "on"));
		assertEquals(YesOrNo.NO, one(WorkAtHoliday.class, Restrictions.idEq(invalid.getId())).getValid());
	}

	@Test
	public void overlappingLeaveWrongDatesMissingRosterAndRepeatedDaysAreRefused() throws Exception {
		company("LVE");
		// Index 3 holds beginDate and index 7 holds endDate; the checks below change only these
		// two.
		String[] leave = { "typeId", "1", "beginDate", date(3, 2), "beginAmOrPM", "AM", "endDate", date(3, 3),
				"endAmOrPM", "PM" };
		submit(render("LeaveDetails/" + staff.getId()), "submit_0", leave);
		// 3 to 4 March overlaps the saved 2 to 3 March leave. Then 5 to 4 March ends before it
		// begins, and is refused as an invalid date.
		leave[3] = date(3, 3);
		leave[7] = date(3, 4);
		assertTrue(submit(render("LeaveDetails/" + staff.getId()), "submit_0", leave).toString()
				.contains("There is already a leave on " + date(3, 2) + " - " + date(3, 3) + "."));
		leave[3] = date(3, 5);
		assertTrue(submit(render("LeaveDetails/" + staff.getId()), "submit_0", leave).toString()
				.contains("The date is not valid."));
		Staff partTime = createStaff(company, "S2");
		partTime.setCategory(StaffCategory.PART_TIME);
		save(partTime);
		leave[3] = date(4, 1);
		leave[7] = date(4, 1);
		assertTrue(submit(render("LeaveDetails/" + partTime.getId()), "submit_0", leave).toString()
				.contains("Part-time staff cannot apply for this leave."));
		// Only the first leave of the four submissions was stored.
		assertEquals(1, all(Leave.class, Restrictions.in("staff.id", Arrays.asList(staff.getId(), partTime.getId()))).size());

		// 9 March has no roster for S1, since no roster is saved in this test.
		assertTrue(submit(render("HourLeaveDetails/" + staff.getId()), "submit_0", "date", date(3, 9), "beginTime",
				"09:00", "endTime", "10:00").toString().contains("There is no roster on that day."));

		String[] holiday = { "date", YEAR + "-05-01", "dayOrAmOrPm", "DAY", "staffType", "OFFICE", "statutory", "YES",
				"multiple", "1", "clDays", "1" };
		tester.submitForm(render("HolidayDetails").getElementById("detailsForm"), fields(holiday));
		// Posting the same holiday date a second time is refused.
		assertTrue(tester.submitForm(render("HolidayDetails").getElementById("detailsForm"), fields(holiday)).toString()
				.contains("Date " + YEAR + "-05-01 already exists."));

		WorkAtHoliday work = workAtHoliday();
		WorkAtHolidayRevision revision = new WorkAtHolidayRevision();
		revision.setStaff(staff);
		revision.setWorkAtHoliday(work);
		revision.setDate(work.getDate());
		revision.setCreateDate(new Date());
		revision.setClDays(BigDecimal.ONE);
		revision.setValidHours(new BigDecimal(8));
		revision.setHourlySalary(new BigDecimal(50));
		revision.setRate(BigDecimal.ONE);
		// This revision is already saved for the work record, so posting the revision form for the
		// same record is refused.
		save(revision);
		assertTrue(tester.submitForm(render("WorkAtHolidayRevisionDetails/" + work.getId()).getElementById("detailsForm"),
				fields("validHours", "8", "rate", "1", "clDays", "1", "hourlySalary", "50")).toString()
				.contains("A revision of " + work.getDateText() + " already exists."));
	}
}
