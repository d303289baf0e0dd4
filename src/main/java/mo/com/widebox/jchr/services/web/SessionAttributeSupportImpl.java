/*
 * Answers each getter by reading one session attribute through the injected WebSupport and casting
 * it to the declared return type; nothing is cached, so every call sees the session's current
 * value.
 */
package mo.com.widebox.jchr.services.web;

import mo.com.widebox.jchr.entities.enums.UserLevel;

import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.ioc.annotations.Inject;

public class SessionAttributeSupportImpl implements SessionAttributeSupport {
	@Inject
	private WebSupport webSupport;

	@Override
	public Long getCurrentUserId() {
		// The cast throws ClassCastException if something other than a Long was stored under the
		// key; the other getters cast the same way to their own return types.
		return (Long) webSupport.getSessionAttribute(USER_ID);
	}

	@Override
	public Long getCurrentCompanyId() {
		return (Long) webSupport.getSessionAttribute(COMPANY_ID);
	}

	@Override
	public Long getCurrentShowCompanyId() {
		return (Long) webSupport.getSessionAttribute(SHOW_COMPANY_ID);
	}

	@Override
	public String getCurrentUsername() {
		return (String) webSupport.getSessionAttribute(USERNAME);
	}

	@Override
	public String getCurrentUserChiName() {
		return (String) webSupport.getSessionAttribute(USER_CNAME);
	}

	@Override
	public UserLevel getCurrentUserLevel() {
		return (UserLevel) webSupport.getSessionAttribute(USER_LEVEL);
	}

	@Override
	public String getCurrentIpAddress() {
		return (String) webSupport.getSessionAttribute(USER_IP);
	}

}
