/*
 * Protected home page that shows one of two blocks, the staff account info or the change-password
 * form.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.base.ProtectedPage;
import mo.com.widebox.jchr.entities.enums.HomeNavLinkType;

import org.apache.tapestry5.EventContext;

public class Home extends ProtectedPage {

	public static final String STAFF_ACCOUNT_INFO = "staffAccountInfo";
	public static final String CHANGE_STAFF_PASSWORD = "changeStaffPassword";

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		if (eventContext.getCount() > 0) {
			HomeNavLinkType type = eventContext.get(HomeNavLinkType.class, 0);
			// Any type other than CHANGE_PASSWORD selects account info. With no context the
			// category stays as it was.
			setActiveCategory(HomeNavLinkType.CHANGE_PASSWORD.equals(type) ? CHANGE_STAFF_PASSWORD : STAFF_ACCOUNT_INFO);
		}
		return null;
	}

	public Object getActiveBlock() {
		// Falls back to account info when no category has been set.
		return getResources().getBlock(getActiveCategory() == null ? STAFF_ACCOUNT_INFO : getActiveCategory());
	}
}
