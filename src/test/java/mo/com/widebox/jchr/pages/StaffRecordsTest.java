/*
 * Drives the staff record pages: staff creation and editing under the company's staff quota, file
 * and ID document uploads, education and work history, position changes, photo upload, password
 * reset, Excel uploads of departments and staff, and choosing department managers. Each test makes
 * its own company through company(code). That saves a place, a division, a grading and a roster
 * type, fills positionFields with their ids and the company's department, position and role, and
 * logs in. staffFields adds personal data to positionFields to give a complete StaffDetails
 * submission. one() clears per-thread state before each lookup and limits the query to the current
 * company except for position records.
 */
package mo.com.widebox.jchr.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffPhoto;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.ioc.services.PerthreadManager;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class StaffRecordsTest extends PageTestSupport {

	/**
	 * Money field names; company() sets each of them to "1" in positionFields.
	 */
	private static final String[] MONEY = { "monthlySalary", "dailySalary", "hourlySalary", "guaranteedCommission",
			"otherAllowance1", "otherAllowance2", "otherIncentive1", "otherIncentive2", "transportation", "meal",
			"housing", "mealBreak", "annualLeave", "sickLeave", "marriageLeave", "maternityLeave",
			"compassionateLeave", "paternityLeave", "ssfEmployee", "ssfEmployer", "fundEmployee", "fundEmployer",
			"medical" };

	/**
	 * Set by company(code) at the start of each test and used by one() to scope its queries.
	 */
	private Company company;
	/**
	 * Form values for the position part of staff forms; ids are stored as digit strings by put.
	 */
	private Map<String, String> positionFields = new HashMap<String, String>();

	/** A company (see createCompany) with a place, a division, a grading and a roster type; logs in to it. */
	private void company(String code) {
		company = createCompany(code);
		CompanyPlace place = new CompanyPlace();
		place.setChiName("地點");
		place.setEngName("Place");
		Division division = new Division();
		division.setCode("DV");
		division.setChiName("部");
		division.setEngName("Division");
		Grading grading = new Grading();
		grading.setSeq(9);
		grading.setCode("G");
		grading.setChiName("職員");
		grading.setEngName("Clerk");
		RosterType rosterType = new RosterType();
		rosterType.setCode("JP001");
		rosterType.setChiName("JP001");
		rosterType.setEngName("JP001");
		place.setCompany(company);
		division.setCompany(company);
		grading.setCompany(company);
		rosterType.setCompany(company);
		save(place, division, grading, rosterType);
		// The department and position are the ones one() finds for the new company; the role is
		// looked up by companyId.
		put(positionFields, "companyPlace", place.getId(), "division", division.getId(), "grading", grading.getId(),
				"rosterType", rosterType.getId(), "category", "FULL_TIME", "department", one(Department.class).getId(),
				"position", one(mo.com.widebox.jchr.entities.Position.class).getId(), "role",
				service(Dao.class).findOne(mo.com.widebox.jchr.entities.Role.class,
						Arrays.asList(Restrictions.eq("companyId", company.getId()))).getId());
		for (String name : MONEY) {
			positionFields.put(name, "1");
		}
		loginToCompany(code);
	}

	/**
	 * Cleaning up the per-thread services makes the query run after what the pages saved. Callers
	 * read getId() on the result and expect null when nothing matches, so the Dao gives back an
	 * entity with a null id rather than null. PositionRecord is not filtered by company; its
	 * callers filter by staff.id instead.
	 */
	private <T> T one(Class<T> type, Criterion... more) {
		service(PerthreadManager.class).cleanup();
		List<Criterion> crits = new java.util.ArrayList<Criterion>(Arrays.asList(more));
		if (type != PositionRecord.class) {
			crits.add(Restrictions.eq("company.id", company.getId()));
		}
		return service(Dao.class).findOne(type, crits);
	}

	/**
	 * Reads the arguments as key/value pairs, turning each value into text with String.valueOf, so
	 * Long ids become digit strings. An odd count fails at the last key. Returns the same map so
	 * calls can be chained.
	 */
	private static Map<String, String> put(Map<String, String> map, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return map;
	}

	/**
	 * The English names are lower case; the page stores them upper case, for example "CHAN TAI
	 * MAN".
	 */
	private Map<String, String> staffFields(String staffNo) {
		Map<String, String> fields = put(new HashMap<String, String>(), "staffNo", staffNo, "chiLastName", "陳",
				"chiFirstName", "大文", "engLastName", "chan", "engFirstName", "tai man", "gender", "M", "birthdate",
				"1990-01-01", "idType", "PERMANENT", "idNo", "1234567", "hireDate", "2024-01-02", "probationEndDate",
				"2024-04-01", "status", "NORMAL", "type", "OFFICE", "settlementMethod", "CASH");
		fields.putAll(positionFields);
		return fields;
	}

	/**
	 * Returns the first element with method="post", which is the form submitted on each page.
	 */
	private static Element form(Document document) {
		return find(document.getRootElement(), "method", "post");
	}

	/**
	 * Quota 2 with staff OLD already present lets S1 in and refuses S2.
	 */
	@Test
	public void staffIsCreatedAndEditedWithinTheQuota() throws Exception {
		company("I14Q");
		createStaff(company, "OLD");
		sql("UPDATE t_company SET staffquota = 2 WHERE code = 'I14Q'");
		Document added = tester.submitForm(form(render("StaffDetails")), staffFields("S1"));
		assertTrue(added.toString(), added.toString().contains("Saved."));
		Staff staff = one(Staff.class, Restrictions.eq("staffNo", "S1"));
		assertEquals("CHAN TAI MAN", staff.getEngName());
		assertEquals("S1 陳大文 CHAN TAI MAN", staff.getStaffInfo());
		assertEquals(staff.getGradingId(), one(PositionRecord.class, Restrictions.eq("staff.id", staff.getId()))
				.getGradingId());
		Document listing = render("StaffListing");
		assertTrue(listing.toString().contains("CHAN TAI MAN"));
		String found = tester.clickSubmit(listing.getElementById("search"), put(new HashMap<String, String>(),
				"staffNo", "OLD")).toString();
		assertTrue(found.contains("Staff OLD") && !found.contains("CHAN TAI MAN"));

		Document refused = tester.submitForm(form(render("StaffDetails")), staffFields("S2"));
		assertTrue(refused.toString().contains("The quota is exceeded."));
		// S2 was not saved, so the lookup yields an entity whose id is null.
		assertEquals(null, one(Staff.class, Restrictions.eq("staffNo", "S2")).getId());

		// These fields are sent for S1's record but carry staffNo "OLD", which belongs to the
		// other staff member, so the page must report that it already exists. They also have an
		// expiry before the effective date and the same card number twice.
		Map<String, String> edit = put(staffFields("OLD"), "workPermitEffective", "2024-06-01", "workPermitExpiry",
				"2024-05-01", "cardNo", "C1", "cardNo2", "C1");
		String errors = tester.submitForm(form(render("StaffDetails/" + staff.getId())), edit).toString();
		assertTrue(errors, errors.contains("The effective date is after the expiry date.")
				&& errors.contains("Card number C1 is entered more than once.")
				&& errors.contains("already exists."));
		// Fixes all three errors and changes the English first name to check that it is stored
		// upper case.
		put(edit, "staffNo", "S1", "workPermitExpiry", "2025-05-31", "cardNo2", "", "engFirstName", "siu ming");
		tester.submitForm(form(render("StaffDetails/" + staff.getId())), edit);
		staff = one(Staff.class, Restrictions.eq("staffNo", "S1"));
		assertEquals("CHAN SIU MING", staff.getEngName());
		assertEquals("2025-05-31", String.format("%tF", staff.getWorkPermitExpiry()));
	}

	@Test
	public void recordsFilesAndPositionsAreKeptForAStaffMember() throws Exception {
		company("I14R");
		tester.submitForm(form(render("StaffDetails")), staffFields("R1"));
		Long id = one(Staff.class).getId();

		// The staged file is used by the next form submit; the download link must return the same
		// bytes.
		upload("file", "cv.txt", "my cv".getBytes("UTF-8"));
		Document details = tester.submitForm(form(render("StaffFileDetails/" + id)), put(new HashMap<String, String>(),
				"description", "CV"));
		assertTrue(details.toString().contains("cv.txt"));
		assertEquals("my cv", tester.clickLinkAndReturnResponse(find(details.getRootElement(), "href",
				"stafffilelisting.download")).getOutput());
		upload("file", "id.txt", "id card".getBytes("UTF-8"));
		details = tester.submitForm(form(render("StaffIdDocumentDetails/" + id)), put(new HashMap<String, String>(),
				"type", "Passport"));
		details = render("StaffDetails/" + id);
		assertTrue(details.toString().contains("id.txt"));
		assertEquals("id card", tester.clickLinkAndReturnResponse(find(details.getRootElement(), "href",
				"staffiddocumentlisting.download")).getOutput());
		// Clears the staged file so later submits carry none.
		upload("file", null, null);

		// The end date is earlier than the begin date, so the first submit is rejected.
		Map<String, String> education = put(new HashMap<String, String>(), "beginDate", "2010-09-01", "endDate",
				"2006-06-30", "school", "University of Macau", "qualification", "BSc");
		// The same form element is submitted again with the corrected end date.
		Element form = form(render("EducationExperienceDetails/" + id));
		assertTrue(tester.submitForm(form, education).toString().contains("The date is not valid."));
		tester.submitForm(form, put(education, "endDate", "2014-06-30"));
		tester.submitForm(form(render("WorkingExperienceDetails/" + id)), put(new HashMap<String, String>(),
				"beginDate", "2014-07-01", "employer", "Widget Ltd", "jobTitle", "Clerk"));
		String markup = render("StaffDetails/" + id).toString();
		assertTrue(markup.contains("University of Macau") && markup.contains("Widget Ltd"));

		Department d2 = new Department();
		d2.setCode("D2");
		d2.setChiName("部門二");
		d2.setEngName("Department 2");
		d2.setCompany(company);
		save(d2);
		// Copies positionFields so the shared map keeps its original department.
		Map<String, String> change = put(new HashMap<String, String>(positionFields), "department", d2.getId(),
				"effectiveDate", "2024-07-01", "status", "REGULAR");
		tester.submitForm(form(render("PositionRecordDetails/" + id)), change);
		// A new position record moves the staff to d2 and ends the earlier record on the day
		// before the new one takes effect, 2024-06-30.
		assertEquals(d2.getId(), one(Staff.class).getDepartmentId());
		PositionRecord first = one(PositionRecord.class, Restrictions.eq("staff.id", id),
				Restrictions.ne("department.id", d2.getId()));
		assertEquals("2024-06-30", String.format("%tF", first.getEndDate()));
	}

	@Test
	public void photoIsUploadedAndPasswordReset() throws Exception {
		company("I14P");
		Long id = createStaff(company, "P1").getId();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 800x400 PNG; the stored photo comes back 600 pixels wide.
		ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", png);
		upload("file", "me.txt", "not a picture".getBytes("UTF-8"));
		String notImage = tester.submitForm(form(render("UploadPhoto/" + id)), new HashMap<String, String>()).toString();
		assertTrue(notImage, notImage.contains("It is not an image file."));
		upload("file", "me.png", png.toByteArray());
		tester.submitForm(form(render("UploadPhoto/" + id)), new HashMap<String, String>());
		upload("file", null, null);
		service(PerthreadManager.class).cleanup();
		// The photo is found with the staff id as its key.
		StaffPhoto photo = service(Dao.class).findById(StaffPhoto.class, id);
		assertNotNull(photo.getData());
		assertEquals(600, ImageIO.read(new java.io.ByteArrayInputStream(photo.getData())).getWidth());

		tester.submitForm(form(render("ResetStaffPassword/" + id)), put(new HashMap<String, String>(), "password",
				"n3w-pass"));
		// The old password "123456" must fail and the new one must reach the staff home page.
		assertTrue(login("I14P", "P1", "123456", "STAFF").toString().contains("The staff number or password is wrong."));
		assertTrue(login("I14P", "P1", "n3w-pass", "STAFF").toString().contains(">My Reports<"));
	}

	/**
	 * Each row array holds pairs of column index and text; the row index is the array's position.
	 * For example, {"0","D9","1","3","2","財務部"} fills columns 0, 1 and 2 of that row.
	 */
	private static byte[] workbook(String[]... rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("Sheet1", 0);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c += 2) {
				sheet.addCell(new Label(Integer.parseInt(rows[r][c]), r, rows[r][c + 1]));
			}
		}
		book.write();
		book.close();
		return out.toByteArray();
	}

	/**
	 * Opens the BasicData tab for the category, stages the file, submits the tab's first post
	 * form, then clears the staged file.
	 */
	private Document uploadTo(String category, byte[] file) {
		Document page = tester.clickLink(find(render("BasicData").getRootElement(), "href", "tab/" + category));
		upload("file", "upload.xls", file);
		Document result = tester.submitForm(form(page), new HashMap<String, String>());
		upload("file", null, null);
		return result;
	}

	@Test
	public void staffAndDepartmentsAreUploadedFromWorkbooks() throws Exception {
		company("I14U");
		// A department row with code D9, the value 3 and the name 財務部 in columns 0 to 2; row 0 is
		// a header.
		uploadTo("uploadDept", workbook(new String[] { "0", "code" }, new String[] { "0", "D9", "1", "3", "2", "財務部" }));
		// Staff rows put the staff number in column 2, the Chinese name in 3, the department name
		// in 6 and the position in 10. Column 23 holds a date and column 39 the birth date. U2's
		// birth date uses another format and has no gender or marital status.
		byte[] staff = workbook(new String[] { "50", "mobile" },
				new String[] { "0", "1", "2", "U1", "3", "李小明", "6", "財務部", "10", "文員", "23", "2024/01/02", "38", "女", "39",
						"1990/01/01", "41", "已婚", "50", "66123456" },
				new String[] { "0", "2", "2", "U2", "3", "王大文", "6", "人事部", "10", "文員", "23", "2024/01/02", "39", "01-01-1990" });
		uploadTo("uploadDept2", staff);
		uploadTo("uploadPosition", staff);
		// The staff upload reports a format error; afterwards U1 exists and U2 does not.
		assertTrue(uploadTo("uploadStaff", staff).toString().contains("Upload the file format is incorrect."));
		Department finance = one(Department.class, Restrictions.eq("chiName", "財務部"));
		assertEquals("D9", finance.getCode());
		// Departments created from the staff sheet get numbered codes: 人事部 gets "200" and the next
		// one, 行政部, gets "201".
		assertEquals("200", one(Department.class, Restrictions.eq("chiName", "人事部")).getCode());
		uploadTo("uploadDept2", workbook(new String[] { "50", "mobile" }, new String[] { "0", "3", "6", "行政部" }));
		assertEquals("201", one(Department.class, Restrictions.eq("chiName", "行政部")).getCode());
		Staff u1 = one(Staff.class, Restrictions.eq("staffNo", "U1"));
		assertEquals(finance.getId(), u1.getDepartmentId());
		assertEquals("文員", u1.getPosition().getChiName());
		assertEquals("李小明", u1.getChiName());
		assertEquals(null, one(Staff.class, Restrictions.eq("staffNo", "U2")).getId());
	}

	@Test
	public void departmentManagersAreChosenAndToggled() throws Exception {
		company("I14M");
		Staff staff = createStaff(company, "M1");
		// Sets staffinfo directly so the selection page has text to show and search.
		sql("UPDATE t_staff SET staffinfo = 'M1 員工M1 Staff M1' WHERE id = " + staff.getId());
		Long department = one(Department.class).getId();
		loginAsAdmin();
		// The admin department page links to the manager selection page, which lists the company's
		// staff.
		Document select = tester.clickLink(find(render("admin/AdminDepartmentDetails/" + company.getId() + "/"
				+ department).getRootElement(), "href", "selectdepartmentmanager/"));
		assertTrue(select.toString().contains("M1 員工M1 Staff M1"));
		Document details = tester.submitForm(find(select.getRootElement(), "id", "gridForm"),
				put(new HashMap<String, String>(), "selected", "on"));
		assertTrue(details.toString(), details.toString().contains("M1 員工M1 Staff M1"));
		// Following the change1 link makes the manager the head, with editSubDep false.
		tester.clickLink(find(details.getRootElement(), "href", "departmentmanagerlisting.change1"));
		service(PerthreadManager.class).cleanup();
		DepartmentManager manager = service(Dao.class).findOne(DepartmentManager.class,
				Arrays.asList(Restrictions.eq("staff.id", staff.getId())));
		assertEquals(Boolean.TRUE, manager.getHead());
		assertEquals(Boolean.FALSE, manager.getEditSubDep());
	}
}
