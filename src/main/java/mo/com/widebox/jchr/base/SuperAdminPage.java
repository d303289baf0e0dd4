package mo.com.widebox.jchr.base;

import mo.com.widebox.jchr.pages.Home;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;

/**
 * Limits a page to administrators. It runs ProtectedPage's activation first and then redirects to
 * Home when the check fails.
 */
public abstract class SuperAdminPage extends ProtectedPage {
    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Admin level alone is not enough: when isShowCompanyComponents is true, even an admin is
        // redirected.
        if (!isAdminLevel() || isShowCompanyComponents()) {
            throw new RedirectException(Home.class);
        }
        return null;
    }
}
