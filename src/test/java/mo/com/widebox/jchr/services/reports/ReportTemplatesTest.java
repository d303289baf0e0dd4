/*
 * Prints reports through the registry's ReportPrinter services against one company's stored data,
 * and checks that the output contains that data. storeData seeds, once for the class, company
 * RPT10 with one staff S1001 and a May 2024 record of each kind the printers receive. condition()
 * builds the ReportCondition a page would pass: it reads those rows once and gives each call fresh
 * copies of the lists. text() turns printed bytes from either a PDF or an Excel workbook into
 * plain text. The upload templates are instead read back through ExcelService and the roster and
 * salary parsers, so they are checked in both directions.
 */
package mo.com.widebox.jchr.services.reports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.dtos.PrinterB1AndB2Row;
import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.dtos.SalaryRow;
import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.AnnualProfessionalTax;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.NonTaxable;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AddrArea;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.entities.enums.IdType;
import mo.com.widebox.jchr.entities.enums.MaritalStatus;
import mo.com.widebox.jchr.entities.enums.PayrollMainType;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.enums.SalaryMainType;
import mo.com.widebox.jchr.entities.enums.SalaryType;
import mo.com.widebox.jchr.entities.enums.SettlementMethod;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RosterService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.StreamResponse;
import org.hibernate.criterion.Restrictions;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class ReportTemplatesTest extends PageTestSupport {

	/**
	 * The seeded company and staff are static, so the helpers below can filter every query by the
	 * staff's id.
	 */
	private static Company company;
	private static Staff staff;
	/**
	 * Caches the key and value pairs of the condition after the first call of condition(); stays
	 * null until then.
	 */
	private static Object[][] stored;
	/**
	 * An empty id list, passed wherever a service takes department or staff id filters.
	 */
	private static final List<Long> NONE = Collections.<Long> emptyList();
	/**
	 * The reporting period is all of May 2024, which matches the seeded salary month and the
	 * attendance day.
	 */
	private static final Date MAY_1 = date(2024, 5, 1), MAY_31 = date(2024, 5, 31);

	@BeforeClass
	public static void storeData() {
		System.setProperty("jxl.nogc", "true"); // jxl otherwise calls System.gc() on every workbook it opens or writes
		company = createCompany("RPT10");
		// The account number matches the accountNo placed in the condition, so bank file printers
		// see the same value either way.
		company.setAccountNo("9-8765");
		CompanyPlace place = new CompanyPlace();
		place.setCompany(company);
		place.setEngName("Head Office");
		place.setRegistrationNo("R-77");
		Division division = new Division();
		division.setCompany(company);
		division.setEngName("Division 1");
		Grading grading = new Grading();
		grading.setCompany(company);
		grading.setEngName("Grade 1");
		save(company, place, division, grading);
		staff = createStaff(company, "S1001");
		staff.setEngName("Chan");
		staff.setEngLastName("Chan");
		staff.setEngFirstName("TaiMan");
		staff.setGender(Gender.M);
		staff.setBirthdate(date(1990, 3, 4));
		staff.setMaritalStatus(MaritalStatus.SINGLE);
		staff.setIdType(IdType.PERMANENT);
		staff.setIdNo("1234567(8)");
		staff.setLocal(YesOrNo.YES);
		staff.setType(StaffType.OFFICE);
		staff.setAddrArea(AddrArea.MACAU);
		staff.setCompanyPlace(place);
		staff.setDivision(division);
		staff.setGrading(grading);
		staff.setBankAccount("111-222");
		staff.setSsfNo("SSF-9");
		staff.setInitDigest("init-pass");
		save(staff);
		// Two position records are saved, one effective from the hire date and one from May 1,
		// both on a monthly salary of 8000.
		for (Date effective : new Date[] { staff.getHireDate(), MAY_1 }) {
			PositionRecord record = new PositionRecord();
			record.setStaff(staff);
			record.setCompanyPlace(place);
			record.setDivision(division);
			record.setDepartment(staff.getDepartment());
			record.setPosition(staff.getPosition());
			record.setGrading(grading);
			record.setRole(staff.getRole());
			record.setCategory(staff.getCategory());
			record.setMonthlySalary(new BigDecimal("8000"));
			record.setEffectiveDate(effective);
			save(record);
		}
		MonthlySalary salary = new MonthlySalary();
		salary.setStaff(staff);
		salary.setYear(2024);
		salary.setMonth(5);
		salary.setPayrollType(PayrollType.REGULAR_PAYROLL);
		salary.setSalaryType(SalaryType.MONTHLY);
		salary.setSettlementMethod(SettlementMethod.ATUOPAY);
		salary.setBaseSalary(new BigDecimal("8000"));
		salary.setMeal(new BigDecimal("600"));
		salary.setTax(BigDecimal.ZERO);
		salary.setSsf(new BigDecimal("30"));
		// The net pay is 8000 base plus 600 meal minus 30 social security fund, which gives 8570;
		// the pay slip and B5 assertions look for 8,570.00.
		salary.setNetPay(new BigDecimal("8570"));
		NonTaxableType nonTaxableType = new NonTaxableType();
		nonTaxableType.setCode("NT1");
		NonTaxable nonTaxable = new NonTaxable();
		nonTaxable.setCompanyId(company.getId());
		nonTaxable.setYear(2024);
		nonTaxable.setMonthlySalary(salary);
		nonTaxable.setNonTaxableType(nonTaxableType);
		// The 600 non-taxable amount is linked to the May salary and matches its meal allowance.
		nonTaxable.setAmount(new BigDecimal("600"));
		Attendance attendance = new Attendance();
		attendance.setStaff(staff);
		attendance.setDate(date(2024, 5, 2));
		attendance.setType(AttendanceType.NORMAL);
		// GregorianCalendar months start at 0, so month 4 is May: the staff worked from 09:05 to
		// 18:00 on May 2, with a punch at 12:30.
		attendance.setWorkStartTime(new GregorianCalendar(2024, 4, 2, 9, 5).getTime());
		attendance.setWorkEndTime2(new GregorianCalendar(2024, 4, 2, 18, 0).getTime());
		PunchCard punchCard = new PunchCard();
		punchCard.setStaff(staff);
		punchCard.setTime(new GregorianCalendar(2024, 4, 2, 12, 30).getTime());
		punchCard.setStatus(PunchCardStatus.VALID);
		punchCard.setTerminal("T1");
		AnnualProfessionalTax tax = new AnnualProfessionalTax();
		tax.setCompanyId(company.getId());
		tax.setYear(2024);
		tax.setStaff(staff);
		// The annual income of 96000 is twelve times the 8000 monthly salary.
		tax.setTotalIncome(new BigDecimal("96000"));
		AnnualPolicy policy = new AnnualPolicy();
		policy.setYear(2024);
		policy.setStaff(staff);
		RosterType rosterType = new RosterType();
		rosterType.setCompany(company);
		rosterType.setCode("A");
		rosterType.setEngName("Morning");
		rosterType.setDutyTimeBegin1(new GregorianCalendar(1970, 0, 1, 9, 0).getTime());
		// The roster type's day starts at 09:00 in the first segment and ends at 18:00 in the
		// second.
		rosterType.setDutyTimeEnd2(new GregorianCalendar(1970, 0, 1, 18, 0).getTime());
		rosterType.setEndNextDate2(false);
		LeaveType leaveType = new LeaveType();
		leaveType.setCode("AL");
		leaveType.setEngName("Annual Leave");
		CompanyLeaveType companyLeaveType = new CompanyLeaveType();
		companyLeaveType.setCompany(company);
		companyLeaveType.setLeaveType(leaveType);
		// All the remaining records are saved in one call, with each type saved before the record
		// that refers to it.
		save(salary, nonTaxableType, nonTaxable, attendance, punchCard, tax, policy, rosterType, leaveType, companyLeaveType);
	}

	@Test
	public void paySlipPrintsTheStoredSalaryAsPdf() throws Exception {
		ReportCondition condition = condition(SysLanguageType.ENGLISH);
		// Whitespace is stripped, so each label and its value form one run, such as
		// NetPay8,570.00, whatever the PDF layout.
		String text = text(printer("paySlipPrinter").exportByteArray(condition)).replaceAll("\\s", "");
		assertTrue(text, text.contains("StaffNo.S1001NameChanPositionPosition1") && text.contains("BaseSalary8,000.00")
				&& text.contains("MealAllowance600.00") && text.contains("SocialSecurityFund30.00") && text.contains("NetPay8,570.00"));
		// The Chinese design of the pay slip must also print the staff number.
		String chinese = text(printer("paySlipPrinter").exportByteArray(condition(SysLanguageType.CHINESE)));
		assertTrue(chinese, chinese.contains("員工S1001"));
	}

	@Test
	public void employeeReportListsTheStoredStaffInExcel() throws Exception {
		// jxl reads cells as (column, row): row 0 holds the company name, row 2 the headers and
		// row 3 the one stored staff.
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(printer("printer_A4").exportByteArray(condition(SysLanguageType.ENGLISH)))).getSheet(0);
		assertEquals("Employee Report", sheet.getName());
		assertEquals("RPT10 Ltd", sheet.getCell(0, 0).getContents());
		assertEquals("Staff No.", sheet.getCell(1, 2).getContents());
		assertEquals("S1001", sheet.getCell(1, 3).getContents());
		assertEquals("Chan", sheet.getCell(2, 3).getContents());
		assertEquals("Single", sheet.getCell(6, 3).getContents());
		assertEquals("Head Office", sheet.getCell(19, 3).getContents());
		assertEquals("111-222", sheet.getCell(38, 3).getContents());
	}

	@Test
	public void templatesAreReadBackByTheirUploads() throws Exception {
		ReportCondition condition = condition(SysLanguageType.ENGLISH);
		// The roster template is printed as Excel and parsed back; it must carry 2024 and 5 as its
		// year and month and give one row for the staff, without an error.
		ExcelSheet roster = excel(printer("rosterTemplatePrinter").print(condition, ReportOutputFormat.EXCEL));
		RosterService rosterService = service(RosterService.class);
		assertArrayEquals(new Integer[] { 2024, 5 }, rosterService.yearAndMonth(roster));
		// The arguments are the year, the month, the company, roster type code A, two empty id
		// filters and the 31 days of May.
		List<RosterRow> rosterRows = rosterService.parseRosterRow(roster, 2024, 5, company.getId(), "A", NONE, NONE, 31);
		assertEquals(1, rosterRows.size());
		assertEquals(staff.getId(), rosterRows.get(0).getStaffId());
		assertFalse(roster.isError());

		// The salary template reads its type as a label string, so this replaces the
		// PayrollMainType value the condition holds; the parser must map it back to
		// REGULAR_PAYROLL.
		condition.put("type", "Regular Payroll");
		ExcelSheet salary = excel(printer("salaryTemplatePrinter").print(condition, ReportOutputFormat.EXCEL));
		SalaryService salaryService = service(SalaryService.class);
		assertArrayEquals(new Object[] { 2024, 5, SalaryMainType.REGULAR_PAYROLL }, salaryService.yearAndMonthAndType(salary));
		List<SalaryRow> salaryRows = salaryService.parseSalaryRow(salary, 2024, 5, company.getId(), NONE, NONE);
		assertEquals(1, salaryRows.size());
		assertEquals(staff.getId(), salaryRows.get(0).getStaffId());
		assertFalse(salary.isError());
	}

	@Test
	public void everyPrinterPrintsTheStoredData() throws Exception {
		for (String id : new String[] { "printer_A1", "printer_A2", "printer_A3", "printer_A4", "printer_A5", "printer_A6", "printer_A7",
				"printer_A8", "printer_A9", "printer_A10", "printer_A11", "printer_A12", "printer_A13", "printer_B1", "printer_B2",
				"printer_B3", "printer_B4", "printer_B4_2", "printer_B5", "printer_B6", "printer_B7", "printer_C1", "printer_C2",
				"printer_C3", "printer_C4", "printer_C5", "printer_C6", "paySlipPrinter", "rosterTemplatePrinter",
				"salaryTemplatePrinter", "annualPolicyTemplatePrinter", "TFBPrinter", "ICBCPrinter", "ICBCHKDPrinter" }) {
			// the two printers with a design for each language print both
			for (SysLanguageType language : id.matches("printer_A4|paySlipPrinter") ? SysLanguageType.values()
					: new SysLanguageType[] { SysLanguageType.ENGLISH }) {
				ReportCondition condition = condition(language);
				// B1 and B2 print the rows passed in, so one row is built with the staff number
				// and an amount of 30 at index 5.
				if (id.matches("printer_B[12]")) {
					PrinterB1AndB2Row row = new PrinterB1AndB2Row();
					row.setStaffNo(staff.getStaffNo());
					row.setAmountByIndex(5, new BigDecimal("30"));
					condition.put("rows", Arrays.asList(row));
				} else if (id.equals("printer_A11")) {
					// A11 receives its position records as a set instead of the list from
					// condition().
					condition.put("positionRecords", new HashSet<Object>(list(PositionRecord.class, "staff.id")));
				} else if (id.equals("salaryTemplatePrinter")) {
					condition.put("type", "Regular Payroll");
				}
				String text = text(printer(id).exportByteArray(condition));
				String expected = id.matches("printer_A[123]|printer_B4.*|printer_C[2356]|TFBPrinter|ICBC.*") ? "Chan"
						: id.equals("printer_B5") ? "8,570.00" : "S1001";
				assertTrue(id + " " + language + ": " + text, text.contains(expected));
			}
		}
	}

	// what the pages put: the stored rows of the company as their listings read them (read once; printers may add to the lists)
	private static ReportCondition condition(SysLanguageType language) {
		// Runs the queries only on the first call; the same lists then serve every test and
		// language.
		if (stored == null) {
			Long companyId = company.getId();
			List<MonthlySalary> salaries = list(MonthlySalary.class, "staff.id");
			// Roster rows for May are built by the roster service for the staff's department, and
			// the same list is put under both rows and rosterRows.
			List<RosterRow> rows = service(RosterService.class).createListRosterRow(MAY_1, MAY_31, staff.getDepartment().getId(), companyId,
					null, null, NONE, NONE, false);
			stored = new Object[][] { { "company", company }, { "companyId", companyId }, { "companyName", company.getEngName() },
					{ "year", 2024 }, { "month", 5 }, { "months", new HashSet<Integer>(Arrays.asList(5)) }, { "beginDate", MAY_1 },
					{ "endDate", MAY_31 }, { "begin", MAY_1 }, { "end", MAY_31 }, { "departmentId", staff.getDepartment().getId() },
					{ "staffs", list(Staff.class, "id") }, { "staffIds", Arrays.asList(staff.getId()) },
					{ "positionRecords", list(PositionRecord.class, "staff.id") }, { "monthlySalaries", salaries }, { "monthlySalarys", salaries },
					{ "type", PayrollMainType.REGULAR }, { "count", salaries.size() }, { "bankName", "BNU" }, { "accountNo", "9-8765" },
					{ "attendances", list(Attendance.class, "staff.id") }, { "punchCards", list(PunchCard.class, "staff.id") },
					{ "annualProfessionalTaxs", list(AnnualProfessionalTax.class, "staff.id") },
					{ "annualPolicys", list(AnnualPolicy.class, "staff.id") },
					{ "nonTaxables", service(Dao.class).list(NonTaxable.class, Arrays.asList(Restrictions.eq("companyId", companyId))) },
					{ "rosterTypes", service(AppService.class).listRosterTypeByCompanyId(companyId) },
					{ "leaveTypes", service(AppService.class).listCompanyLeaveType(Arrays.asList(Restrictions.eq("company.id", companyId))) },
					{ "rows", rows }, { "rosterRows", rows } };
		}
		ReportCondition condition = new ReportCondition();
		for (Object[] pair : stored) {
			// Only List values are copied for each call; other values, such as the company entity
			// and the months set, are the same objects in every condition.
			condition.put((String) pair[0], pair[1] instanceof List ? new ArrayList<Object>((List<?>) pair[1]) : pair[1]);
		}
		// The language is put under both keys, language and languageType.
		condition.put("language", language);
		condition.put("languageType", language);
		return condition;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(Class<T> type, String staffProperty) {
		// Lists the rows of the type whose staffProperty equals the seeded staff's id, copied into
		// a new ArrayList.
		return new ArrayList<T>(service(Dao.class).list(type, Arrays.asList(Restrictions.eq(staffProperty, staff.getId()))));
	}

	private static ReportPrinter printer(String id) {
		// Looks up the printer by its service id in the test's Tapestry registry.
		return tester.getRegistry().getService(id, ReportPrinter.class);
	}

	private static ExcelSheet excel(StreamResponse response) throws Exception {
		// Reads the response stream as Excel and returns only its first sheet.
		return service(ExcelService.class).readSheets(response.getStream()).get(0);
	}

	// the text of a PDF, or every cell of an Excel workbook
	private static String text(byte[] document) throws Exception {
		StringBuilder text = new StringBuilder();
		// Compares the first four bytes, read as ISO-8859-1, with the PDF header; any other
		// content is opened as an Excel workbook.
		if (new String(document, 0, 4, "ISO-8859-1").equals("%PDF")) {
			PdfReader reader = new PdfReader(document);
			// PDF pages are numbered from 1, and each page's extracted text ends with a newline.
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
			}
		} else {
			for (Sheet sheet : Workbook.getWorkbook(new ByteArrayInputStream(document)).getSheets()) {
				for (int row = 0; row < sheet.getRows(); row++) {
					for (Cell cell : sheet.getRow(row)) {
						// Each cell's contents are followed by '|' on every sheet, so empty cells
						// still add a separator.
						text.append(cell.getContents()).append('|');
					}
				}
			}
		}
		return text.toString();
	}

	private static Date date(int year, int month, int day) {
		// Takes a 1-based month and converts it to GregorianCalendar's 0-based month; the time is
		// midnight in the default time zone.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}
}
