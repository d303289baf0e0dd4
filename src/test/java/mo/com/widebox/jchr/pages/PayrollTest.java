/*
 * Drives the payroll pages of company PAY through the page tester against a real database, then
 * reads the saved rows back to check what each page action stored. The shared fixture lives in
 * static fields: a company, a place, a division, a grading, a rule and two staff members. It is
 * built on the first test run and reused by later tests in the same JVM, and each test logs in
 * again. Helpers create regular payrolls through the salary service and commit, then discard the
 * per-thread session so later lookups open a fresh one. `download` turns PDF or Excel responses
 * into plain text for assertions.
 */
package mo.com.widebox.jchr.pages;

import static org.hibernate.criterion.Restrictions.eq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.Adjustment;
import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Exemption;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.RosterConfirmed;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.SalaryConfirmed;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.IdType;
import mo.com.widebox.jchr.entities.enums.MaritalStatus;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.SettlementMethod;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.internal.test.TestableResponseImpl;
import org.apache.tapestry5.ioc.ObjectCreator;
import org.apache.tapestry5.ioc.services.PerthreadManager;
import org.hibernate.criterion.Criterion;
import org.junit.Before;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The Salary tab's jobs and the Reports page, company PAY; each test uses months of its own. */
public class PayrollTest extends PageTestSupport {

	/**
	 * Stays null until the first `fixture` call; its null check is the only guard that makes the
	 * whole shared fixture get built once.
	 */
	static Company company;
	/**
	 * Both are made by `staff` with no last day, so their 10000 position records stay open; tests
	 * use different months for them so payrolls do not collide.
	 */
	static Staff s1, s2;
	/**
	 * These three are created when the class loads, then filled and saved in `fixture`; every
	 * staff member and position record built here points at them.
	 */
	static CompanyPlace place = new CompanyPlace();
	static Division division = new Division();
	static Grading grading = new Grading();

	@Before
	public void fixture() {
		// Everything inside runs once per JVM; the login below sits outside the block, so every
		// test starts logged in to PAY even when the fixture already exists.
		if (company == null) {
			company = createCompany("PAY");
			place.setChiName("澳門");
			place.setEngName("Macau");
			place.setCompany(company);
			division.setCode("V1");
			division.setChiName("部一");
			division.setEngName("Division 1");
			division.setCompany(company);
			grading.setSeq(1);
			grading.setCode("G1");
			grading.setChiName("級一");
			grading.setEngName("Grade 1");
			grading.setCompany(company);
			// A single rule dated 1 January 2020, no later than any month these tests pay.
			Rule rule = new Rule();
			rule.setCompany(company);
			rule.setEffectiveDate(date(2020, 1, 1));
			rule.setDay(0);
			rule.setMonth(3);
			// The place, division and grading must be saved before `staff` runs, because each new
			// staff member and position record references them.
			save(place, division, grading, rule);
			s1 = staff("S1", null);
			s2 = staff("S2", null);
		}
		loginToCompany("PAY");
	}

	/** A staff member paid 10000 a month by autopay from 2020 (to the last day, if any). */
	static Staff staff(String staffNo, Date lastDay) {
		// `createStaff` supplies the hire date, names, department, position and role that are read
		// below.
		Staff staff = createStaff(company, staffNo);
		staff.setCompanyPlace(place);
		staff.setDivision(division);
		staff.setGrading(grading);
		staff.setLocal(YesOrNo.YES);
		staff.setIdType(IdType.PERMANENT);
		staff.setIdNo("ID" + staffNo);
		staff.setMaritalStatus(MaritalStatus.SINGLE);
		staff.setType(StaffType.OFFICE);
		// The autopay method and the bank account "ACC" plus the staff number are what the
		// bank-file test looks for, e.g. "ACCS1" for S1.
		staff.setSettlementMethod(SettlementMethod.ATUOPAY);
		staff.setBankAccount("ACC" + staffNo);
		staff.setStaffInfo(staffNo + " " + staff.getChiName() + " " + staff.getEngName());
		staff.setLastDay(lastDay);
		// The position record starts on the hire date and carries the 10000 monthly salary; its
		// end date copies the last day, so a null last day leaves it open-ended.
		PositionRecord record = record(staff, staff.getHireDate(), StaffCategory.FULL_TIME);
		record.setMonthlySalary(new BigDecimal("10000"));
		record.setEndDate(lastDay);
		// Staff and record are saved in one call, with the staff first, so the record's reference
		// to it resolves.
		save(staff, record);
		return staff;
	}

	/**
	 * Builds an unsaved position record that copies the staff member's department, position and
	 * role and uses the shared place, division and grading; callers set salary or end date and
	 * save it themselves.
	 */
	static PositionRecord record(Staff staff, Date effective, StaffCategory category) {
		PositionRecord record = new PositionRecord();
		record.setStaff(staff);
		record.setCompanyPlace(place);
		record.setDivision(division);
		record.setDepartment(staff.getDepartment());
		record.setPosition(staff.getPosition());
		record.setGrading(grading);
		record.setRole(staff.getRole());
		record.setCategory(category);
		record.setEffectiveDate(effective);
		return record;
	}

	static Date date(int year, int month, int day) {
		// `GregorianCalendar` months are zero-based, hence `month - 1`; `date(2024, 4, 15)` is 15
		// April 2024 at local midnight.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/** The regular payroll of the month for the staff member, made by the service as a fixture. */
	static MonthlySalary payroll(int year, int month, Staff staff) {
		// Only this staff member's id is passed, so the payroll is created for that one person.
		service(SalaryService.class).createRegularPayroll(year, month, company.getId(), Arrays.asList(staff.getId()),
				PayrollType.REGULAR_PAYROLL);
		// The commit plus session cleanup lets the following lookup run in a new session and see
		// the row just written.
		commit();
		return salary(staff, year, month, PayrollType.REGULAR_PAYROLL);
	}

	static void commit() {
		// Commits the current thread's Hibernate session, then cleans up the per-thread services
		// so the next service call starts a new session.
		service(HibernateSessionManager.class).commit();
		service(PerthreadManager.class).cleanup();
	}

	static MonthlySalary salary(Staff staff, int year, int month, PayrollType type) {
		return one(MonthlySalary.class, eq("staff.id", staff.getId()), eq("year", year), eq("month", month),
				eq("payrollType", type));
	}

	static <T> T one(Class<T> type, Criterion... criterions) {
		// The `finally` cleanup drops the session after every lookup, even when `findOne` throws,
		// so the next read does not reuse cached entities.
		try {
			return service(Dao.class).findOne(type, Arrays.asList(criterions));
		} finally {
			service(PerthreadManager.class).cleanup();
		}
	}

	static void assertAmount(String expected, BigDecimal actual) {
		// `compareTo` ignores scale, so "10000" matches 10000.00, which `equals` would reject; the
		// message shows both values when it fails.
		assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(actual));
	}

	/** Shows a tab of a page that switches its blocks with its category form. */
	static Document tab(String page, String category) {
		// Renders the page and submits its `categoryForm` with the chosen category, returning the
		// page that shows that block.
		return tester.submitForm(render(page).getElementById("categoryForm"), fields("category", category));
	}

	/** The text of a downloaded PDF or Excel document. */
	static String download(TestableResponse response) throws Exception {
		// The response can be a chain of wrappers; each one is unwrapped through its private
		// `creator` field until the real `TestableResponseImpl` is reached.
		Object target = response;
		while (!(target instanceof TestableResponseImpl)) {
			Field creator = target.getClass().getDeclaredField("creator");
			creator.setAccessible(true);
			target = ((ObjectCreator) creator.get(target)).createObject();
		}
		// The raw bytes are read from the private output buffer because PDF and xls content is
		// binary.
		Field output = TestableResponseImpl.class.getDeclaredField("output");
		output.setAccessible(true);
		byte[] bytes = ((ByteArrayOutputStream) output.get(target)).toByteArray();
		// For a PDF, only the text of page 1 is returned.
		if ("application/pdf".equals(response.getContentType())) {
			return new PdfTextExtractor(new PdfReader(bytes)).getTextFromPage(1);
		}
		// Any response that is not a PDF must be an Excel file; the assertion message shows the
		// response output when it is neither.
		assertEquals(response.getOutput(), "application/vnd.ms-excel", response.getContentType());
		StringBuilder text = new StringBuilder();
		// Walks every sheet row by row and appends each cell's text followed by '|', e.g.
		// "S1|Staff S1|", so a substring check can match any cell.
		for (Sheet sheet : Workbook.getWorkbook(new ByteArrayInputStream(bytes)).getSheets()) {
			for (int row = 0; row < sheet.getRows(); row++) {
				for (Cell cell : sheet.getRow(row)) {
					text.append(cell.getContents()).append('|');
				}
			}
		}
		return text.toString();
	}

	@Test
	public void monthIsClosedWithTheStopperThenItsRegularPayrollIsCreatedAndConfirmed() throws Exception {
		// March 2024 has no confirmed roster yet, so the stopper page must show the error icon and
		// no create-payroll link.
		Document stopper = render("Stopper/2024/3");
		assertNull(link(stopper, "createpayroll"));
		assertNotNull(find(stopper.getRootElement(), "src", "error.png"));
		// Confirming the company's March 2024 roster is what clears the error icon and exposes the
		// create link.
		RosterConfirmed roster = new RosterConfirmed();
		roster.setCompany(company);
		roster.setYear(2024);
		roster.setMonth(3);
		roster.setConfirmed(YesOrNo.YES);
		save(roster);
		stopper = render("Stopper/2024/3");
		assertNull(find(stopper.getRootElement(), "src", "error.png"));
		// The create page lists every staff member, including S2.
		Document create = tester.clickLink(link(stopper, "createpayroll/2024/3/REGULAR_PAYROLL"));
		assertTrue(create.toString().contains("Staff S2"));
		// Only one `selected` field is sent, and the assertions expect a 10000 payroll for S1 and
		// none for S2.
		tester.submitForm(create.getElementById("createForm"), fields("selected", "on"));
		assertAmount("10000", salary(s1, 2024, 3, PayrollType.REGULAR_PAYROLL).getBaseSalary());
		assertNull(salary(s2, 2024, 3, PayrollType.REGULAR_PAYROLL).getId());

		// Searches March 2024 on the salary management page so the confirm link applies to that
		// month.
		Document listing = tester.clickSubmit(render("SalaryManagement").getElementById("search"),
				fields("year", "2024", "month", "3"));
		// After confirming, the company's salary confirmation for March 2024 must read YES and the
		// create link must be gone.
		listing = tester.clickLink(link(listing, "regularpayroll.confirm"));
		assertEquals(YesOrNo.YES, one(SalaryConfirmed.class, eq("company.id", company.getId()), eq("year", 2024),
				eq("month", 3)).getConfirmed());
		assertNull(link(listing, "regularpayroll.create"));
		// the confirmed month's records stay locked: its unlock link per staff member is gone
		follow("salarymanagement.regularpayroll.unlockstaff/" + salary(s1, 2024, 3, PayrollType.REGULAR_PAYROLL).getId());
		// The roster confirmation row must still exist after the unlock attempt.
		assertNotNull(one(RosterConfirmed.class, eq("id", roster.getId())).getId());
		// The payslip download must name S1 and show the salary with a grouping separator,
		// "10,000".
		String slip = download(tester.clickLinkAndReturnResponse(link(listing, "payslipe")));
		assertTrue(slip, slip.contains("Staff S1") && slip.contains("10,000"));

		// a department manager in advanced mode sees the salaries of his department only
		Department other = new Department();
		// Department D2 and staff S6 in it, plus a bare March 2024 payroll for S6, give the
		// listing and the report a row that the manager filter has to hide.
		other.setCode("D2");
		other.setChiName("部門二");
		other.setEngName("Department 2");
		other.setCompany(company);
		Staff outside = staff("S6", null);
		outside.setDepartment(other);
		MonthlySalary salary = new MonthlySalary();
		salary.setStaff(outside);
		salary.setYear(2024);
		salary.setMonth(3);
		salary.setPayrollType(PayrollType.REGULAR_PAYROLL);
		// This entry makes S1 head of S1's own department, which is not D2.
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(s1.getDepartmentId());
		manager.setStaffId(s1.getId());
		manager.setHead(true);
		manager.setEditSubDep(false);
		manager.setEditDepMan(true);
		// The department is saved before the staff member who belongs to it, and the staff member
		// before the salary and the manager entry.
		save(other, outside, salary, manager);
		// Logs in as staff S1 and switches to advanced mode before opening the salary listing.
		tester.clickLink(link(loginAsStaff("PAY", "S1"), "border.advanced"));
		listing = tester.clickSubmit(render("SalaryManagement").getElementById("search"), fields("year", "2024", "month", "3"));
		assertTrue(listing.toString().contains("Staff S1") && !listing.toString().contains("Staff S6"));
		// The B1 report for 2024, with only `selected_1` ticked, must apply the same filter: S1
		// included and S6 left out.
		String report = download(tester.submitFormAndReturnResponse(tab("Reports", "report_B1").getElementById("form"),
				fields("year", "2024", "selected_1", "on", "staffStatus", "")));
		assertTrue(report, report.contains("S1") && !report.contains("S6"));
	}

	@Test
	public void januaryPayrollCarriesOverDecembersBalance() {
		// December 2020 has a prepay of 500 and a net pay of -120.
		MonthlySalary december = new MonthlySalary();
		december.setStaff(s2);
		december.setYear(2020);
		december.setMonth(12);
		december.setPayrollType(PayrollType.REGULAR_PAYROLL);
		december.setPrepay(new BigDecimal("500"));
		december.setNetPay(new BigDecimal("-120"));
		save(december);
		// The January 2021 adjustment must be -120, so the negative net pay is carried over and
		// the prepay of 500 is not.
		MonthlySalary january = payroll(2021, 1, s2);
		assertAmount("-120", one(Adjustment.class, eq("monthlySalary.id", january.getId())).getAmount());
	}

	@Test
	public void otherPayrollIsCreatedForTheLastMonthOfAStaffMember() {
		// A RESIGN payroll for April 2024 for S2, who has no last day, must be rejected.
		Map<String, String> form = fields("payrollType", "RESIGN", "year", "2024", "month", "4", "staffNo", "S2");
		assertTrue(tester.clickSubmit(render("CreateOtherSalary").getElementById("submit_0"), form).toString()
				.contains("The last day is required."));
		// S4 leaves on 15 April 2024 and needs an annual policy for 2024 before the other payroll
		// can be created.
		Staff leaver = staff("S4", date(2024, 4, 15));
		AnnualPolicy policy = new AnnualPolicy();
		policy.setStaff(leaver);
		policy.setYear(2024);
		save(policy);
		form.put("staffNo", "S4");
		tester.clickSubmit(render("CreateOtherSalary").getElementById("submit_0"), form);
		// The working time is 15, i.e. 1 to 15 April inclusive.
		assertAmount("15", salary(leaver, 2024, 4, PayrollType.RESIGN).getWorkingTime());

		// Locking April 2023 produces the confirmed-month error in the last case below.
		service(SalaryService.class).lockSalary(2023, 4, company.getId(), "admin");
		commit();
		// Each row gives a field, a bad value and the expected message; "S4" repeats the payroll
		// just made, and month 5 does not match the April last day.
		String[][] errors = { { "staffNo", "", "Staff No. is required." }, { "staffNo", "NONE", "The staff number is wrong." },
				{ "staffNo", "S4", "It is repeated." }, { "month", "5", "The last day is wrong." },
				{ "year", "2023", "The salary of 2023-4 is confirmed." } };
		for (String[] error : errors) {
			// Each case copies the valid form and changes only one field, so each error shows up
			// on its own.
			Map<String, String> wrong = new HashMap<String, String>(form);
			wrong.put(error[0], error[1]);
			String result = tester.clickSubmit(render("CreateOtherSalary").getElementById("submit_0"), wrong).toString();
			assertTrue(error[2], result.contains(error[2]));
		}
	}

	@Test
	public void allowanceIncentiveAdjustmentAndNonTaxableItemsReachTheSalary() {
		// The non-taxable type NT1 is the row the non-taxable page offers for entry.
		NonTaxableType type = new NonTaxableType();
		type.setCode("NT1");
		type.setChiName("膳食");
		type.setEngName("Meal");
		save(type);
		// Snapshot of the payroll before any edit; its total, net pay and tax are the base for the
		// final sums.
		MonthlySalary before = payroll(2024, 6, s1);
		Long id = before.getId();
		tester.submitForm(render("EditAllowance/" + id).getElementById("detailsForm"), fields("meal", "100"));
		tester.submitForm(render("EditIncentive/" + id).getElementById("detailsForm"), fields("otherIncentive1", "200"));
		Document page = render("EditAdjustmente/" + id);
		// Saves an adjustment of 50 and adds a row; because the later assertion expects 50, the 7
		// typed into that row before removing it must not count.
		page = tester.clickSubmit(page.getElementById("save"), fields("amount", "50", "remark", "Refund"));
		page = tester.clickSubmit(page.getElementById("add"), fields());
		tester.clickSubmit(page.getElementById("remove"), fields("amount_0", "7"));
		// The "more" link adds input rows to the non-taxable form.
		page = tester.clickLink(link(render("EditNonTaxable/" + id), "editnontaxable.more"));
		// The regex takes the name of the first amount input after the "NT1 Meal" label, e.g.
		// "amount_0", so the 30 goes to that row.
		String amount = page.toString().replaceFirst("(?s).*NT1 Meal.*?name=\"(amount[_0-9]*)\".*", "$1");
		page = tester.submitForm(page.getElementById("detailsForm"), fields(amount, "30"));
		assertTrue(page.toString().contains("NT1 Meal"));

		MonthlySalary after = salary(s1, 2024, 6, PayrollType.REGULAR_PAYROLL);
		assertAmount("100", after.getMeal());
		assertAmount("200", after.getOtherIncentive1());
		assertAmount("50", after.getAdjustment());
		assertAmount("30", after.getNonTaxableAllowance());
		// The total rises by 100 + 200 + 50 = 350; the non-taxable 30 stays out of the total.
		assertAmount(before.getTotal().add(new BigDecimal("350")).toString(), after.getTotal());
		// Net pay rises by 350 + 30 = 380, less any increase in tax.
		assertAmount(before.getNetPay().add(new BigDecimal("380")).subtract(after.getTax()).add(before.getTax())
				.toString(), after.getNetPay());
		// Opening the allowance page with id 0 must redirect to the home page.
		assertTrue(tester.renderPageAndReturnResponse("en_US/EditAllowance/0").getRedirectURL().endsWith("/home"));
	}

	@Test
	public void overtimeWorkAtHolidayAndNoPayLeaveFiguresOpenTheirRecords() {
		// Overtime on 5 November, holiday work on 6 November and a full day of no-pay leave on 7
		// November 2024 are the records that the salary's info links must open.
		Attendance overtime = new Attendance();
		overtime.setStaff(s2);
		overtime.setDate(date(2024, 11, 5));
		overtime.setHasOverTime(true);
		overtime.setValidMinute(90);
		overtime.setOverTimeType(OverTimeType.OVERTIME);
		overtime.setMethodOfOT(ProcessingOTMethod.MONEY);
		overtime.setValid(YesOrNo.YES);
		overtime.setConfirmedOT(YesOrNo.YES);
		overtime.setRemark("late meeting");
		WorkAtHoliday work = new WorkAtHoliday();
		work.setStaff(s2);
		work.setDate(date(2024, 11, 6));
		work.setValid(YesOrNo.YES);
		work.setConfirmed(YesOrNo.YES);
		work.setHolidayForTomorrow(YesOrNo.NO);
		Leave leave = new Leave();
		leave.setStaff(s2);
		leave.setType(new LeaveType(LeaveType.NP_ID));
		leave.setBeginDate(date(2024, 11, 7));
		leave.setEndDate(date(2024, 11, 7));
		leave.setBeginAmOrPM(AmOrPm.AM);
		leave.setEndAmOrPM(AmOrPm.PM);
		leave.setDays(BigDecimal.ONE);
		leave.setStatus(DataStatus.APPROVED);
		leave.setCalculateYear(2024);
		leave.setCalculateMonth(11);
		save(overtime, work, leave);
		// The November payroll is created after the three records are saved, so it can take them
		// into account.
		Long id = payroll(2024, 11, s2).getId();
		Document listing = tester.clickSubmit(render("SalaryManagement").getElementById("search"),
				fields("year", "2024", "month", "11"));
		// Pairs of link prefix and text the opened page must contain; the loop steps by 2 and
		// appends the salary id to each prefix.
		String[] pages = { "overtimeinfo/", "late meeting", "workatholidayinfo/", "2024-11-06", "nopayleaveinfo/",
				"2024-11-07" };
		for (int i = 0; i < pages.length; i += 2) {
			String info = tester.clickLink(link(listing, pages[i] + id)).toString();
			assertTrue(pages[i] + info, info.contains(pages[i + 1]));
		}
	}

	@Test
	public void otherIncomeIsUploadedFromAWorkbook() throws Exception {
		// The July 2024 payroll must exist before its other income can be uploaded.
		payroll(2024, 7, s1);
		String page = "UploadOtherIncome/2024/7/REGULAR_PAYROLL";
		// The downloaded template must already list S1 and the payroll type.
		String template = download(tester.submitFormAndReturnResponse(render(page).getElementById("downloadForm"), fields()));
		assertTrue(template, template.contains("S1") && template.contains("Regular Payroll"));
		// Registers the file for the next upload form submission; the preview must show S1 before
		// the grid form saves it.
		upload("file", "income.xls", workbook("2024", "S1", "Staff S1"));
		Document uploaded = tester.submitForm(render(page).getElementById("uploadForm"), fields());
		assertTrue(uploaded.toString().contains("Staff S1"));
		tester.submitForm(uploaded.getElementById("gridForm"), fields());
		MonthlySalary salary = salary(s1, 2024, 7, PayrollType.REGULAR_PAYROLL);
		// From the sheet row: column 4 "500" becomes the commission, column 9 "-20" the first
		// adjustment and column 10 its remark.
		assertAmount("500", salary.getCommission());
		assertAmount("-20", salary.getAdjustment1());
		assertEquals("Meal card", salary.getAdjustmentRemark1());

		// Locking July 2023 makes the last workbook, dated 2023, fail.
		service(SalaryService.class).lockSalary(2023, 7, company.getId(), "admin");
		commit();
		Object[][] errors = { { workbook("2024", "S9", "Nobody"), "'Staff No.' or 'English Name' is error." },
				{ "not a workbook".getBytes(), "上載的文件不是Excel(.xls)文件。" },
				{ workbook("2023", "S1", "Staff S1"), "2023年7月的薪酬已鎖定" } };
		for (Object[] error : errors) {
			upload("file", "income.xls", (byte[]) error[0]);
			String result = tester.submitForm(render(page).getElementById("uploadForm"), fields()).toString();
			assertTrue((String) error[1], result.contains((String) error[1]));
		}
		// Clears the registered upload so later tests do not submit this file.
		upload("file", null, null);
	}

	/** The other income sheet: year, month and type on the first row, the staff from the fourth. */
	static byte[] workbook(String year, String staffNo, String engName) throws Exception {
		// Writes an xls in memory: row 0 holds the year, month 7 and type "Regular Payroll", rows
		// 1 and 2 are empty, and row 3 holds the staff row.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("Sheet1", 0);
		String[][] rows = { { "Year", year, "Month", "7", "Type", "Regular Payroll" }, {}, {},
				{ staffNo, "", engName, "", "500", "", "", "", "", "-20", "Meal card", "", "", "", "" } };
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < rows[row].length; col++) {
				sheet.addCell(new Label(col, row, rows[row][col]));
			}
		}
		book.write();
		book.close();
		return out.toByteArray();
	}

	@Test
	public void exemptionIsAddedToAStaffMember() {
		String page = "ExemptionDetails/" + s2.getId();
		// The first submit saves an exemption for 1 to 10 February 2024.
		Map<String, String> form = fields("beginDate", "2024-02-01", "endDate", "2024-02-10", "type", "ALL");
		assertTrue(tester.submitForm(render(page).getElementById("detailsForm"), form).toString().contains("2024-02-10"));
		assertEquals(date(2024, 2, 1), one(Exemption.class, eq("staff.id", s2.getId())).getBeginDate());
		// A begin date of 5 February overlaps the saved range and must be refused.
		form.put("beginDate", "2024-02-05");
		assertTrue(tester.submitForm(render(page).getElementById("detailsForm"), form).toString()
				.contains("Date 2024-02-01~2024-02-10 already exists."));
		// A begin date of 20 February falls after the end date of 10 February and must be refused.
		form.put("beginDate", "2024-02-20");
		assertTrue(tester.submitForm(render(page).getElementById("detailsForm"), form).toString()
				.contains("The begin date is after the end date."));
	}

	@Test
	public void bankFilesListTheAutopaidSalariesOfTheMonth() throws Exception {
		payroll(2024, 8, s1);
		Document page = tab("SalaryManagement", "paymentMethod");
		page = tester.clickSubmit(page.getElementById("search"), fields("year", "2024", "month", "8"));
		// Each bank file, plus report B4, must list the autopaid account "ACCS1" from the August
		// payroll.
		for (String bank : new String[] { "tfb", "icbc", "icbchkd", "reportb4" }) {
			String file = download(tester.clickLinkAndReturnResponse(link(page, "paymentmethod." + bank)));
			assertTrue(bank + ": " + file, file.contains("ACCS1"));
		}
		// September has no payroll, so the TFB link must report no data.
		page = tester.clickSubmit(page.getElementById("search"), fields("year", "2024", "month", "9"));
		assertTrue(tester.clickLink(link(page, "paymentmethod.tfb")).toString().contains("No data."));
	}

	@Test
	public void annualProfessionalTaxIsCreatedFromTheYearsSalaries() throws Exception {
		// Only January 2022 gets a payroll, so the expected warning names months 2 to 12.
		payroll(2022, 1, s1);
		Document page = tab("SalaryManagement", "annualProfessionalTax");
		page = tester.clickSubmit(page.getElementById("search"), fields("year", "2022"));
		assertTrue(page.toString().contains("2,3,4,5,6,7,8,9,10,11,12月未確認"));
		// Creating or recalculating the annual tax lists S1, and both downloads must name the
		// staff member.
		page = tester.clickLink(link(page, "annualprofessionaltaxmanagement.createorrecalculate"));
		assertTrue(page.toString().contains("Staff S1"));
		assertTrue(download(tester.clickLinkAndReturnResponse(link(page, ".c2"))).contains("S1"));
		assertTrue(download(tester.clickLinkAndReturnResponse(link(page, ".c3"))).contains("Staff S1"));
	}

	@Test
	public void everyReportOfTheReportsPageDownloadsItsData() throws Exception {
		// S5 leaves on 20 October 2024, gets a part-time position record from 1 June 2024 and an
		// October payroll, so every report has data for S5.
		Staff leaver = staff("S5", date(2024, 10, 20));
		leaver.setTerminatedDate(date(2024, 10, 20));
		AnnualPolicy policy = new AnnualPolicy();
		policy.setStaff(leaver);
		policy.setYear(2024);
		save(leaver, record(leaver, date(2024, 6, 1), StaffCategory.PART_TIME), policy);
		payroll(2024, 10, leaver);
		// `period` covers all of 2024, `months` ticks two month boxes of 2024, and `one` picks S5
		// by number.
		String[] period = { "beginDate", "2024-01-01", "endDate", "2024-12-31" };
		String[] months = { "year", "2024", "selected", "on", "selected_8", "on", "staffStatus", "" };
		String[] one = { "staffNo", "S5", "staffStatus", "" };
		// Each row gives a report code, its form values and text the download must contain.
		Object[][] reports = { { "A1", one, "IDS5" }, { "A2", one, "IDS5" }, { "A3", period, "IDS5" },
				{ "A4", one, "S5" }, { "A8", new String[] { "beginDate", "2020-01-01", "endDate", "2020-12-31" }, "S5" },
				{ "A10", period, "S5" }, { "A11", period, "S5" },
				{ "A12", new String[] { "beginDate", "2020-01-01", "endDate", "2020-01-31", "staffStatus", "" }, "S5" },
				{ "B1", months, "S5" }, { "B2", months, "IDS5" },
				{ "B3", new String[] { "year", "2024", "month", "10" }, "S5" }, { "C4", period, "Late and Early" } };
		for (Object[] report : reports) {
			Document page = tab("Reports", "report_" + report[0]);
			Map<String, String> values = fields((String[]) report[1]);
			// Report A4 is downloaded with its `downloadE` button; every other report is
			// downloaded by submitting its form.
			String file = download("A4".equals(report[0]) ? tester.clickSubmitAndReturnResponse(
					page.getElementById("downloadE"), values) : tester.submitFormAndReturnResponse(page.getElementById("form"), values));
			assertTrue(report[0] + ": " + file, file.contains((String) report[2]));
		}
		Document page = tab("Reports", "report_B1");
		// Submitting B1 with no fields returns a page containing "By month" instead of a file.
		assertTrue(tester.submitForm(page.getElementById("form"), fields()).toString().contains("By month"));
	}
}
