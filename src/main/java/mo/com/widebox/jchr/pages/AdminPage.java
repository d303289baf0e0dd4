/*
 * Base page for administrative screens. After the parent activation, it redirects to Home unless
 * the user is at admin level or in advanced mode, and company components are shown.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.base.ProtectedPage;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;

public abstract class AdminPage extends ProtectedPage {
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		if ((!isAdminLevel() && !isAdvancedMode()) || !isShowCompanyComponents()) {
			throw new RedirectException(Home.class);
		}
		return null;
	}
}
