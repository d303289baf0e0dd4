/*
 * Drives the administration pages through Tapestry's page tester, both as the super administrator
 * and as a company's administrator, then checks the markup and the entities the pages store. Each
 * test builds its company or data with the PageTestSupport helpers and logs in. It then renders a
 * page and either submits one of its forms with submit or follows links found with last. submit
 * starts from the values the rendered form already shows, gathered by collect, so a test names
 * only the fields it changes. basicData saves the rows a company needs before it can open, and
 * find reads one entity back through the Dao by a single property.
 */
package mo.com.widebox.jchr.pages.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.WorkingDay;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.dom.Node;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

/** The administration pages of the super administrator and of a company's administrator. */
public class AdminPagesTest extends PageTestSupport {

	@Test
	public void superAdministratorCreatesACompanyThatLogsInOnceItsBasicDataAreSet() {
		loginAsAdmin();
		// The code is posted in lower case and found below as ADM_NEW, so the page stores company
		// codes in upper case.
		String page = submit(render("admin/AdminCompanyDetails"), "detailsForm", "code", "adm_new", "chiName", "新公司",
				"engName", "New Ltd", "registrationSSENo", "1", "registrationNo", "2", "addr", "Macau", "businessTaxNo", "3",
				"employerNo", "4", "staffQuota", "5", "userQuota", "2", "createYear", "2020", "openStaff", "on").toString();
		// A new company has none of its basic data, so the saved page lists every kind still
		// missing.
		assertTrue(page, page.contains("Please set up: Place, Division") && page.contains("Rule and Role"));
		Company company = find(Company.class, "code", "ADM_NEW");
		// A company starts disabled, and the login below is refused with a wrong-code message
		// while it stays so.
		assertEquals(AccountStatus.DISABLED, company.getStatus());
		page = submit(render("admin/AdminUserDetails"), "detailsForm", "company", company.getId().toString(), "username",
				"boss", "password", "pw1", "status", "NORMAL", "readStaff", "on").toString();
		assertTrue(page, page.contains(">boss<"));
		assertTrue(login("ADM_NEW", "boss", "pw1", "ADMIN").toString().contains("The company code is wrong."));

		Long id = company.getId();
		// basicData saves every kind of basic data but a role; the role saved below completes the
		// set, after which the company's administrator can log in.
		basicData(id);
		// The company login attempt above ran in the same tester session, so the super
		// administrator logs in again before the role is saved.
		loginAsAdmin();
		submit(render("admin/AdminRoleDetails/" + id), "detailsForm", "chiName", "職員", "engName", "Staff",
				"sensitiveInformationType", "ALL", "canConfirmed", "YES");
		page = login("ADM_NEW", "boss", "pw1", "ADMIN").toString();
		// The menu follows the rights given: readStaff was ticked for the user, so Staff shows,
		// while nothing grants Leave.
		assertTrue(page, page.contains("New Ltd - boss") && page.contains(">Staff<") && !page.contains(">Leave<"));
	}

	@Test
	public void userIsCreatedWithinTheCompanysQuotaAndRefusedPastIt() throws Exception {
		Company company = createCompany("ADMQ");
		// The quota is set by SQL. The company already has one user (the other tests find it as
		// the company's administrator), so clerk makes two and clerk2 would make three.
		sql("UPDATE t_Company SET userQuota = 2 WHERE id = " + company.getId());
		loginAsAdmin();
		String[] user = { "company", company.getId().toString(), "username", "clerk", "password", "pw",
				"status", "NORMAL" };
		assertTrue(submit(render("admin/AdminUserDetails"), "detailsForm", user).toString().contains(">clerk<"));
		// Index 3 is the username's value, so the second submit differs from the first only in its
		// username.
		user[3] = "clerk2";
		String refused = submit(render("admin/AdminUserDetails"), "detailsForm", user).toString();
		assertTrue(refused, refused.contains("The quota is exceeded."));
		// Exactly two users remain: the existing one and clerk, so the refused clerk2 was not
		// saved.
		assertEquals(Integer.valueOf(2), service(Dao.class).count(User.class,
				Arrays.asList(Restrictions.eq("company.id", company.getId()))));
	}

	@Test
	public void roleRightsEditedBySuperAdministratorApplyAtStaffLogin() {
		Company company = createCompany("ADMR");
		createStaff(company, "R1");
		Role role = find(Role.class, "companyId", company.getId());
		basicData(company.getId());
		loginAsAdmin();
		Document form = render("admin/AdminRoleDetails/" + company.getId() + "/" + role.getId());
		assertTrue(form.toString().contains("value=\"全部\""));
		// A null value drops the field, so the three roster checkboxes are sent unticked while
		// every other right keeps the value the form shows.
		submit(form, "detailsForm", "readRoster", null, "editRoster", null, "deleteRoster", null);
		String home = loginAsStaff("ADMR", "R1").toString();
		// The edited role takes effect at the staff member's next login: roster disappears from
		// the menu and attendance stays.
		assertTrue(home, !home.contains(">My Roster<") && home.contains(">My Attendance<"));
	}

	@Test
	public void basicDataAddedAppearInTheSelectLists() {
		Company company = createCompany("ADMB");
		User admin = find(User.class, "company.id", company.getId());
		loginAsAdmin();
		// The grading is saved for the company and must then appear as an option on its users'
		// details page.
		submit(render("admin/AdminGradingDetails/" + company.getId()), "detailsForm", "seq", "1", "code", "G9",
				"chiName", "九級", "engName", "Grade Nine");
		String user = render("admin/AdminUserDetails/" + admin.getId()).toString();
		assertTrue(user, user.contains(">Grade Nine</option>"));
		// The leave type is saved with no company, so the company gets it only after it is ticked
		// on the selection page.
		String basic = submit(render("admin/AdminLeaveTypeDetails"), "detailsForm", "seq", "902", "code", "XL",
				"chiName", "特別假", "engName", "Extra Leave").toString();
		assertTrue(basic, basic.contains(">XL<"));
		Document select = render("admin/AdminSelectLeaveType/" + company.getId());
		// This is the first table row whose inner markup contains XL, then the row-selection
		// checkbox inside it; its generated name is read from the markup.
		Element box = first(first(select.getRootElement(), "tr", "*", "XL"), "input", "class", "select-row");
		submit(select, "gridForm", box.getAttribute("name"), "on");
		// The company's leave-type list is reached by following links, and from there the editor
		// grid where fullTime can be ticked.
		Document leave = tester.clickLink(last(render("admin/AdminCompanyDetails/" + company.getId()).getRootElement(),
				"companydetails.leavetype"));
		leave = tester.clickLink(last(leave.getRootElement(), "editor"));
		Element fullTime = first(first(leave.getRootElement(), "tr", "*", "XL"), "input", "name", "fullTime");
		submit(leave, "gridForm", fullTime.getAttribute("name"), "on");
		// The company's link row for the new leave type keeps the ticked fullTime.
		assertTrue(find(CompanyLeaveType.class, "leaveType.id", find(LeaveType.class, "code", "XL").getId()).getFullTime());
	}

	@Test
	public void blockedIpIsListedUntilDeletedAndAddLeavesTheViewedOneAlone() {
		loginAsAdmin();
		submit(render("admin/AdminIpBlacklistDetails"), "detailsForm", "ip", "10.9.8.7");
		Document list = tester.clickLink(last(render("admin/AdminSecurityControl").getRootElement(), "tab/ipBlacklist"));
		// The last link to a details page is the entry just added, and its text is the blocked IP.
		Element link = last(list.getRootElement(), "admin/ipblacklistdetails/");
		assertEquals("10.9.8.7", text(link));
		// This details page is kept for later, when its delete link is followed after another
		// entry has been added.
		Document details = tester.clickLink(link);
		list = tester.clickLink(last(render("admin/AdminSecurityControl").getRootElement(), "tab/ipBlacklist"));
		Document add = tester.clickLink(link(list, "admin/ipblacklistdetails"));
		// The add form opened after viewing an entry must be empty, not prefilled with the viewed
		// IP.
		assertFalse(add.toString(), add.toString().contains("10.9.8.7"));
		String saved = submit(add, "detailsForm", "ip", "10.9.8.6").toString();
		// Both IPs are listed after the save, so adding created a new row rather than overwriting
		// the one viewed before.
		assertTrue(saved, saved.contains(">10.9.8.7<") && saved.contains(">10.9.8.6<"));
		list = tester.clickLink(last(details.getRootElement(), "delete"));
		assertFalse(list.toString().contains("10.9.8.7"));
	}

	@Test
	public void companyAdministratorChangesASetting() throws Exception {
		createCompany("ADMS");
		loginToCompany("ADMS");
		Document edit = tester.clickLink(last(render("SysConfig").getRootElement(), "configparam.edit"));
		submit(edit, "editForm", "showUpdatePrompt", "on", "updatePrompt", "Closed on Sunday");
		try {
			assertTrue(render("Home").toString().contains("Closed on Sunday"));
		} finally {
			// The update has no WHERE and runs in finally, so the prompt is switched off even when
			// the assertion fails and no other test sees it on its Home page.
			sql("UPDATE t_AppConfig SET showUpdatePrompt = false");
		}
	}

	@Test
	public void everyAdministrationPageOpensFromItsPlace() {
		Company company = createCompany("ADMV");
		String id = company.getId().toString();
		basicData(company.getId());
		loginAsAdmin();
		// One row of each kind is created first, so that each list below has a details link to
		// follow.
		submit(render("admin/AdminImeiBlacklistDetails"), "detailsForm", "imei", "356938035643809");
		submit(render("admin/AdminPunchClientDeviceDetails"), "detailsForm", "company", id, "deviceId", "DEV9");
		submit(render("admin/AdminClientDeviceTokenDetails"), "detailsForm", "company", id, "token", "TK9", "dueTime",
				"2030-01-31 18:00");
		submit(render("admin/AdminMoveReasonDetails"), "detailsForm", "code", "MV9", "chiName", "調", "engName", "Move");
		submit(render("admin/AdminNonTaxableTypeDetails"), "detailsForm", "code", "NT9", "chiName", "稅", "engName", "Tax");
		// Each step is a page path followed by link fragments clicked in order; a step that starts
		// with a fragment renders the last page again, and "@CODE" logs in to that company. For
		// example, "tab/leaveType leavetypedetails/" renders admin/AdminBasicData, clicks its last
		// link containing tab/leaveType, then the last link containing leavetypedetails/.
		String[] steps = { "admin/AdminCompanyDetails/" + id, "companydetails.detailstab roledetails/",
				"companydetails.place companyplacedetails/", "companydetails.division divisiondetails/",
				"companydetails.department departmentdetails/", "companydetails.position positiondetails/",
				"companydetails.grading gradingdetails/", "companydetails.rostertype rostertypedetails/",
				"companydetails.leavetype selectleavetype/", "companydetails.rule ruledetails/ rulefiledetails/",
				"companydetails.notaxhousing notaxhousingdetails/", "admin/AdminBasicData", "tab/leaveType leavetypedetails/",
				"tab/moveReason movereasondetails/", "tab/nonTaxableType nontaxabletypedetails/", "tab/log logdetails/",
				"tab/clientLog", "tab/clientFile", "tab/wifiPointLog", "admin/AdminSecurityControl",
				"tab/clientDeviceToken clientdevicetokendetails/", "tab/punchClientDevice punchclientdevicedetails/",
				"tab/imeiBlacklist imeiblacklistdetails/", "admin/AdminUserListing", "admin/AdminApiLogListing", "TrimData",
				"@ADMV", "BasicData", "tab/log logdetails/", "tab/clientDevice", "SysConfig" };
		String page = null;
		for (String step : steps) {
			if (step.startsWith("@")) {
				loginToCompany(step.substring(1));
				continue;
			}
			String[] links = step.split(" ");
			// A page path starts with a capital or with admin/A: TrimData and admin/AdminBasicData
			// are pages, while tab/log and companydetails.place are links.
			boolean isPage = links[0].matches("[A-Z].*|admin/A.*");
			// On a page step, the assignment also remembers the path for the steps that follow it.
			Document document = render(isPage ? page = links[0] : page);
			for (int i = isPage ? 1 : 0; i < links.length; i++) {
				Element link = last(document.getRootElement(), links[i]);
				assertTrue(step + document, link != null);
				document = tester.clickLink(link);
			}
			String markup = document.toString();
			// Every page reached must show the navigation bar and an h3 heading, which the error
			// pages fail.
			assertTrue(step + markup, markup.contains("navbar") && markup.contains("<h3>"));
		}
	}

	@Test
	public void wrongInputIsRefusedAndPagesAreKeptToTheirUsers() {
		Company company = createCompany("ADME");
		Long id = company.getId();
		loginAsAdmin();
		// Each case takes four entries: page, field, value and the message expected. The field x
		// with an empty value changes nothing, so the form is sent as it was rendered. The code
		// adme clashes with ADME because codes are stored in upper case. D1 is expected to exist
		// already for the company.
		String[] cases = { "admin/AdminCompanyDetails", "code", "adme", "Code ADME already exists.",
				"admin/AdminDepartmentDetails/" + id, "code", "D1", "Code D1 already exists.",
				"admin/AdminRosterTypeDetails/" + id, "code", "o", "A day off cannot have duty times.",
				"admin/AdminCompanyM1Details/" + id, "x", "", "Please choose a file.",
				"admin/AdminResetPassword/" + find(User.class, "company.id", id).getId(), "x", "",
				"The new password is required." };
		for (int i = 0; i < cases.length; i += 4) {
			String page = submit(render(cases[i]), "detailsForm", cases[i + 1], cases[i + 2]).toString();
			assertTrue(cases[i] + page, page.contains(cases[i + 3]));
		}
		loginToCompany("ADME");
		// A company administrator who asks for a super-administrator page is redirected to the
		// home page.
		String redirect = tester.renderPageAndReturnResponse("en_US/admin/AdminUserListing").getRedirectURL();
		assertTrue(redirect, redirect.endsWith("/en_US/home"));
	}

	@Test
	public void payrollPolicyShowsTheEffectiveDateItWasSavedWith() {
		Company company = createCompany("ADMP");
		Rule rule = new Rule();
		rule.setCompanyId(company.getId());
		rule.setWorkingDay(WorkingDay.THIRTY);
		// GregorianCalendar counts months from 0, so month 5 is June, which the page shows as
		// month 06 on the first day.
		rule.setEffectiveDate(new GregorianCalendar(2025, 5, 1).getTime());
		save(rule);
		loginAsAdmin();
		String page = render("admin/AdminRuleDetails/" + company.getId() + "/" + rule.getId()).toString();
		assertTrue(page, page.contains("2025-06-01 ("));
		// With a cutoff on the 25th, a rule effective on the 26th must still show the date it was
		// saved with.
		company.setCutoffDate(25);
		rule.setEffectiveDate(new GregorianCalendar(2025, 0, 26).getTime());
		save(company, rule);
		page = render("admin/AdminRuleDetails/" + company.getId() + "/" + rule.getId()).toString();
		assertTrue(page, page.contains("2025-01-26 ("));
	}

	/** One of each kind of basic data but a role, which a company needs to be open (CompanyService.setCompanyStatus). */
	private static void basicData(Long id) {
		// The leave type code carries the company id, so calls for different companies save
		// different codes; id 7 gives AN7.
		LeaveType leaveType = new LeaveType();
		leaveType.setSeq(901);
		leaveType.setCode("AN" + id);
		CompanyLeaveType companyLeaveType = new CompanyLeaveType();
		companyLeaveType.setCompanyId(id);
		companyLeaveType.setLeaveType(leaveType);
		CompanyPlace place = new CompanyPlace();
		place.setCompanyId(id);
		RosterType rosterType = new RosterType();
		rosterType.setCompanyId(id);
		Rule rule = new Rule();
		rule.setCompanyId(id);
		rule.setWorkingDay(WorkingDay.THIRTY);
		rule.setEffectiveDate(new Date());
		Division division = new Division();
		division.setCompanyId(id);
		Department department = new Department();
		department.setCompanyId(id);
		Position position = new Position();
		position.setCompanyId(id);
		Grading grading = new Grading();
		grading.setCompanyId(id);
		// The leave type comes before its company link, which refers to it.
		save(leaveType, companyLeaveType, place, rosterType, rule, division, department, position, grading);
	}

	/** The last link whose address contains the text. */
	private static Element last(Element element, String href) {
		// The element itself counts when it is an anchor whose href contains the text. Any match
		// in its children then replaces it, so the last match in document order wins.
		Element found = element.getName().equals("a") && element.getAttribute("href") != null
				&& element.getAttribute("href").contains(href) ? element : null;
		for (Node node : element.getChildren()) {
			Element inner = node instanceof Element ? last((Element) node, href) : null;
			found = inner != null ? inner : found;
		}
		return found;
	}

	/**
	 * The property may be a path such as company.id, and the query expects one row at most.
	 */
	private static <T> T find(Class<T> type, String property, Object value) {
		return service(Dao.class).findOne(type, Arrays.asList(Restrictions.eq(property, value)));
	}

	/** Submits the form with the values it shows, changed by the name/value pairs (a null value unsets). */
	private static Document submit(Document page, String formId, String... pairs) {
		Element form = page.getElementById(formId);
		// A missing form fails the test with the whole page as the message, which shows why it was
		// not found.
		assertTrue(page.toString(), form != null);
		Map<String, String> values = new HashMap<String, String>();
		collect(form, values);
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
			// Putting first and then removing a null value makes the field absent, which is how an
			// unticked checkbox is sent.
			if (pairs[i + 1] == null) {
				values.remove(pairs[i]);
			}
		}
		return tester.submitForm(form, values);
	}

	private static void collect(Element element, Map<String, String> values) {
		String name = element.getAttribute("name");
		String type = element.getAttribute("type");
		// Named inputs other than hidden and submit are taken, and a checkbox only when it is
		// checked, in which case its value is sent as "on".
		if (name != null && element.getName().equals("input") && !"hidden".equals(type) && !"submit".equals(type)
				&& (!"checkbox".equals(type) || element.getAttribute("checked") != null)) {
			String value = element.getAttribute("value");
			values.put(name, "checkbox".equals(type) ? "on" : value == null ? "" : value);
		} else if (name != null && element.getName().equals("select")) {
			// A select sends its selected option; failing that, the first option with a value
			// attribute; failing both, an empty string.
			Element option = first(element, "option", "selected", null);
			option = option == null ? first(element, "option", "value", null) : option;
			values.put(name, option == null ? "" : option.getAttribute("value"));
		} else if (name != null && element.getName().equals("textarea")) {
			values.put(name, text(element));
		}
		// The whole subtree is walked, so fields nested in tables or divs of the form are
		// collected too.
		for (Node node : element.getChildren()) {
			if (node instanceof Element) {
				collect((Element) node, values);
			}
		}
	}

	/** The first element of that name whose attributes ("*": its markup) contain the values given (null: any). */
	private static Element first(Element element, String name, String... attributes) {
		// Attributes come in name/value pairs. "*" tests the element's inner markup instead of an
		// attribute, and a null value accepts any present attribute.
		boolean match = element.getName().equals(name);
		for (int i = 0; match && i < attributes.length; i += 2) {
			String value = attributes[i].equals("*") ? element.getChildMarkup() : element.getAttribute(attributes[i]);
			match = value != null && (attributes[i + 1] == null || value.contains(attributes[i + 1]));
		}
		if (match) {
			return element;
		}
		// The element is tested before its children, so an outer match wins; for "tr" with "*" and
		// XL, the first row whose markup holds XL is returned.
		for (Node node : element.getChildren()) {
			Element found = node instanceof Element ? first((Element) node, name, attributes) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
