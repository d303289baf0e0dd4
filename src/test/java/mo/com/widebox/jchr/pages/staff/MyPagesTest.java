/*
 * Checks, while logged in as staff S1 of company SELF18, that the self-service pages show only
 * S1's own records, and that the reports page serves only S1's pay slips and the reports S1's role
 * allows. The fixture seeds one company with two staff, S1 (office) and S2 (operation). Each gets
 * a roster, an attendance, a punch card, a leave, a holiday work and a monthly salary, with values
 * that differ by staff, so a value of S2 turning up on one of S1's pages is caught. cells() walks
 * the rendered Tapestry DOM and joins the text of one grid property's cells, and the assertions
 * compare those joined strings. The seeded data outlives each test through the static s1 field, so
 * a test that changes the database puts it back.
 */
package mo.com.widebox.jchr.pages.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.PunchCardMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.dom.Node;
import org.junit.Before;
import org.junit.Test;

public class MyPagesTest extends PageTestSupport {
	/**
	 * All seeded dates fall in the current year; the roster check relies on this when it switches
	 * the listing to the year before and expects the type code to disappear.
	 */
	private static final int YEAR = CalendarHelper.yearOfToday();
	/**
	 * Stays null until the fixture has seeded the data, so it also serves as the seeded-once flag
	 * for every test in the class.
	 */
	private static Staff s1;

	/**
	 * Takes a 1-based month and passes month minus one to createDate; for example, date(4, 2) is
	 * asserted later to render as YEAR-04-02.
	 */
	private static Date date(int month, int day) {
		return CalendarHelper.createDate(YEAR, month - 1, day);
	}

	@Before
	public void fixture() throws Exception {
		// @Before runs before each test, but the inserts must happen only once, because the same
		// company and staff numbers would otherwise be created again.
		if (s1 == null) {
			// ON CONFLICT DO NOTHING lets the insert pass when a leave type row with this id
			// already exists.
			sql("INSERT INTO t_LeaveType (id, seq, code, chiName, engName) VALUES (1, 1, 'AL', '年假', 'Annual Leave') ON CONFLICT (id) DO NOTHING");
			Company company = createCompany("SELF18");
			RosterType type = new RosterType();
			type.setCompany(company);
			type.setCode("A");
			type.setEngName("Day");
			// Only the time of day matters for the duty times, so plain offsets from the epoch are
			// used: one hour for the start and two hours for the end.
			type.setDutyTimeBegin1(new Date(3600000L));
			type.setDutyTimeEnd1(new Date(7200000L));
			type.setEndNextDate(false);
			type.setEndNextDate2(false);
			save(type);
			s1 = createStaff(company, "S1");
			Staff s2 = createStaff(company, "S2");
			s1.setType(StaffType.OFFICE);
			s2.setType(StaffType.OPERATION);
			// Both holidays fall on October 1, one per staff type, so the office staff S1 should
			// list office-day and never ops-day.
			save(s1, s2, holiday(company, StaffType.OFFICE, "office-day"), holiday(company, StaffType.OPERATION, "ops-day"));
			for (Staff staff : new Staff[] { s1, s2 }) {
				// n is 1 for S1 and 2 for S2, and every seeded value is derived from it, so the
				// two staff never share a value that the listings assert on.
				int n = staff == s1 ? 1 : 2;
				Roster roster = new Roster();
				roster.setStaff(staff);
				roster.setDate(date(3, 10 + n));
				roster.setType(type);
				Attendance attendance = new Attendance();
				attendance.setStaff(staff);
				// S1's attendance is yesterday and S2's is two days ago, which keeps both before
				// today.
				attendance.setDate(CalendarHelper.increaseDays(CalendarHelper.today(), -n));
				attendance.setType(AttendanceType.NORMAL);
				attendance.setRemark("att-" + staff.getStaffNo());
				attendance.setHasOverTime(true);
				// S1's amount is 111 and S2's is 222; these are the two values checked on the
				// overtime listing.
				attendance.setAmount(new BigDecimal(n * 111));
				PunchCard punchCard = new PunchCard();
				punchCard.setStaff(staff);
				// The punch time is 09:00 plus n minutes on the attendance day, so S1's punch is
				// yesterday; the dated search below relies on this.
				punchCard.setTime(new Date(attendance.getDate().getTime() + 9 * 3600000L + n * 60000L));
				punchCard.setStatus(PunchCardStatus.VALID);
				punchCard.setMethod(PunchCardMethod.IC);
				punchCard.setTerminal("T-" + staff.getStaffNo());
				Leave leave = new Leave();
				leave.setStaff(staff);
				leave.setType(new LeaveType(LeaveType.AL_ID));
				leave.setBeginDate(date(4, n));
				leave.setEndDate(date(4, n));
				leave.setBeginAmOrPM(AmOrPm.AM);
				leave.setEndAmOrPM(AmOrPm.PM);
				leave.setDays(BigDecimal.ONE);
				leave.setStatus(DataStatus.SUBMITTED);
				WorkAtHoliday work = new WorkAtHoliday();
				work.setStaff(staff);
				work.setDate(date(5, n));
				work.setValid(YesOrNo.YES);
				work.setConfirmed(YesOrNo.NO);
				work.setHolidayForTomorrow(YesOrNo.NO);
				MonthlySalary salary = new MonthlySalary();
				salary.setStaff(staff);
				salary.setYear(YEAR);
				// S1's salary is for month 1 and S2's is for month 2; the pay slip test opens
				// month 1 and then tries month 2.
				salary.setMonth(n);
				salary.setPayrollType(PayrollType.REGULAR_PAYROLL);
				salary.setBaseSalary(new BigDecimal(8000));
				salary.setNetPay(new BigDecimal(n * 1000 + 234));
				save(roster, attendance, punchCard, leave, work, salary);
			}
		}
		// Runs on every test, so each test starts with a fresh login as S1.
		loginAsStaff("SELF18", "S1");
	}

	private static Holiday holiday(Company company, StaffType staffType, String description) {
		// Builds an unsaved holiday dated October 1 of YEAR for one staff type; the caller saves
		// it.
		Holiday holiday = new Holiday();
		holiday.setCompany(company);
		holiday.setDate(date(10, 1));
		holiday.setStaffType(staffType);
		holiday.setDescription(description);
		return holiday;
	}

	/** The text of the grid cells of the property, one after another. */
	private static String cells(Node node, String property) {
		// Recurses depth first, so cells appear in document order, each followed by '|'; for
		// example, two matching cells "a" and "b" give "a|b|". Text and other non-element nodes
		// add nothing, and no match gives "".
		StringBuilder text = new StringBuilder();
		if (node instanceof Element) {
			Element element = (Element) node;
			// A cell matches only when it is a td whose data-grid-property attribute equals the
			// property exactly.
			if (element.getName().equals("td") && property.equals(element.getAttribute("data-grid-property"))) {
				text.append(element.getChildMarkup().trim()).append('|');
			}
			for (Node child : element.getChildren()) {
				text.append(cells(child, property));
			}
		}
		return text.toString();
	}

	@Test
	public void staffSeesOnlyTheirOwnRecords() {
		// Each row holds a page, the grid property to read, S1's value (which must appear) and
		// S2's value (which must not).
		String[][] pages = { { "MyAttendanceListing", "remark", "att-S1", "att-S2" }, { "MyAttendanceOTListing", "amount", "111", "222" },
				{ "MyPunchCardListing", "terminal", "T-S1", "T-S2" }, { "MyLeaveData", "beginDate", YEAR + "-04-01", YEAR + "-04-02" },
				{ "MyWorkAtHolidayListing", "date", YEAR + "-05-01", YEAR + "-05-02" }, { "MyHolidayListing", "description", "office-day", "ops-day" } };
		Document home = render("Home");
		for (String[] page : pages) {
			// The home page must also link to each page, under its name in lower case.
			assertNotNull(page[0], link(home, "/staff/" + page[0].toLowerCase()));
			Document doc = render("staff/" + page[0]);
			String cells = cells(doc.getRootElement(), page[1]);
			// The failure message includes the joined cells, so a failing assertion shows what the
			// page did render.
			assertTrue(page[0] + cells, cells.contains(page[2]));
			assertFalse(page[0], cells.contains(page[3]));
		}
		Document roster = render("staff/MyRosterListing");
		// The roster listing is expected to show type code A in the d10 column and not in d11.
		assertTrue(cells(roster.getRootElement(), "d10").contains("A"));
		assertFalse(cells(roster.getRootElement(), "d11").contains("A"));
		Map<String, String> fields = new HashMap<String, String>();
		// fields is sent as the year form's input; asking for last year should still list the
		// months but without this year's roster code.
		fields.put("year", "" + (YEAR - 1));
		roster = tester.submitForm(roster.getElementById("yearForm"), fields);
		assertTrue(cells(roster.getRootElement(), "month").contains("MAR") && !cells(roster.getRootElement(), "d10").contains("A"));
		// fields keeps its year entry and now also carries dateBegin set to today, which is sent
		// with the punch card search.
		fields.put("dateBegin", StringHelper.format(CalendarHelper.today()));
		Document punches = tester.clickSubmit(render("staff/MyPunchCardListing").getElementById("search"), fields);
		// S1's only punch is yesterday, so a search starting today matches nothing and the
		// terminal column is empty.
		assertEquals("", cells(punches.getRootElement(), "terminal"));
		// Clearing drops the date filter, so S1's punch is listed again, and S2's is still absent.
		punches = tester.clickSubmit(punches.getElementById("clear"), fields);
		assertEquals("T-S1|", cells(punches.getRootElement(), "terminal"));
	}

	@Test
	public void staffPrintsOwnPaySlipsAndTheReportsTheirRoleAllows() throws Exception {
		Document doc = render("staff/MyReports");
		// Only month 1 is listed, because S1 has a salary only for that month.
		assertEquals("1|", cells(doc.getRootElement(), "month"));
		Element paySlip = link(doc, "payslipe/" + YEAR + "/1");
		// Following the pay slip link must return a PDF, which is checked by its %PDF header.
		assertTrue(tester.clickLinkAndReturnResponse(paySlip).getOutput().startsWith("%PDF"));
		// A hand-built link asks for month 2, for which only S2 has a salary; S1 must get an empty
		// response.
		Element other = new Document().newRootElement("a").attribute("href", paySlip.getAttribute("href").replace("/1", "/2"));
		assertEquals("", tester.clickLinkAndReturnResponse(other).getOutput());
		// The other report categories are reached by rewriting the A1 link's path, and each one
		// must render its form.
		String a1 = link(doc, "category/A1").getAttribute("href");
		for (String report : new String[] { "A1", "A2", "A3", "A4", "A8", "A10", "A11", "A12", "B1", "B2" }) {
			doc = tester.clickLink(new Document().newRootElement("a").attribute("href", a1.replace("A1", report)));
			assertNotNull(report, doc.getElementById("form"));
		}
		// Turning off readReport_A4 for every role of the company takes effect only after logging
		// in again.
		sql("UPDATE t_Role SET readReport_A4 = false WHERE companyId = " + s1.getCompanyId());
		doc = loginAsStaff("SELF18", "S1");
		doc = tester.clickLink(new Document().newRootElement("a").attribute("href", a1.replace("A1", "A4")));
		// Without the right, the A4 address renders a page with yearForm but no report form, and
		// the page no longer links to category A4.
		assertNull(doc.getElementById("form"));
		assertNotNull(doc.getElementById("yearForm"));
		assertNull(link(doc, "category/A4"));
		// Restores the flag, because the company and staff are shared by the other test in this
		// class.
		sql("UPDATE t_Role SET readReport_A4 = true WHERE companyId = " + s1.getCompanyId());
	}
}
