/*
 * Drives the login page through the shared page tester and checks what each kind of user gets: the
 * administrator's title and tabs, a company administrator's Staff tab, a staff member's reports,
 * the refusal messages for a wrong password, an empty username or an unknown company code, and the
 * redirect for a visitor who is not logged in.
 */
package mo.com.widebox.jchr.pages;

import static org.junit.Assert.assertTrue;

import mo.com.widebox.jchr.PageTestSupport;

import org.apache.tapestry5.dom.Document;
import org.junit.Test;

public class LoginTest extends PageTestSupport {

	@Test
	public void administratorLogsInAndSeesTheTabsOfItsRole() {
		Document home = loginAsAdmin();
		String markup = home.toString();
		assertTrue(markup, markup.contains("System Administration - admin"));
		for (String tab : new String[] { "Companies", "Users", "Basic Data", "Security Control", "API Logs" }) {
			// Each tab name is matched between '>' and '<', so it must be the whole text of an
			// element and not part of a longer label.
			assertTrue(tab, markup.contains(">" + tab + "<"));
		}
	}

	@Test
	public void companyAdministratorAndStaffLogIn() {
		createStaff(createCompany("LOGIN"), "S1");
		assertTrue(loginToCompany("LOGIN").toString().contains(">Staff<"));
		String staffHome = loginAsStaff("LOGIN", "S1").toString();
		assertTrue(staffHome, staffHome.contains(">My Reports<") && staffHome.contains("S1"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		Document wrong = login("SUPER", "admin", "wrong", "ADMIN");
		assertTrue(wrong.toString().contains("The username or password is wrong."));
		Document empty = login("SUPER", "", "admin123", "ADMIN");
		assertTrue(empty.toString().contains("Username is required."));
		Document company = login("NOSUCH", "admin", "admin123", "ADMIN");
		assertTrue(company.toString().contains("The company code is wrong."));
	}

	@Test
	public void visitorWithoutLoginIsSentToTheLoginPage() {
		logout();
		String redirect = tester.renderPageAndReturnResponse("en_US/Home").getRedirectURL();
		assertTrue(redirect, redirect.endsWith("/en_US/login"));
	}
}
