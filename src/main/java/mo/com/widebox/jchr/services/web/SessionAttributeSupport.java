/*
 * Declares the session attribute keys that hold the logged-in user's and company's data, plus
 * read-only getters for the current values of some of them. Keys such as COMPANY_CODE, USER_EMAIL
 * and USER_GRADING_SEQ have no getter here, so code that needs them must read the session by key.
 */
package mo.com.widebox.jchr.services.web;

import mo.com.widebox.jchr.entities.enums.UserLevel;

public interface SessionAttributeSupport {
	public final static String COMPANY_ID = "app.company.id";
	public final static String COMPANY_CODE = "app.company.code";
	public final static String COMPANY_NAME = "app.company.name";
	public final static String SHOW_COMPANY_ID = "app.show.company.id";
	public final static String USER_ID = "app.user.id";
	public final static String USERNAME = "app.user.username";
	public final static String USER_EMAIL = "app.user.email";
	public final static String USER_CNAME = "app.user.cname";
	public final static String USER_LEVEL = "app.user.level";
	public final static String USER_GRADING_SEQ = "app.user.grading.seq";
	public final static String USER_IP = "app.login.ip";

	public Long getCurrentUserId();

	public Long getCurrentCompanyId();

	public Long getCurrentShowCompanyId();

	public String getCurrentUsername();

	public String getCurrentUserChiName();

	public UserLevel getCurrentUserLevel();

	public String getCurrentIpAddress();

}
