/*
 * Admin-level page that shows one block at a time, chosen by the active category, which defaults
 * to clientDevice and is changed by the tab event; non-admin users are redirected home.
 */
package mo.com.widebox.jchr.pages;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

public class BasicData extends AdminPage {
    public static final String DEFAULT = "clientDevice";

    @Inject
    private ComponentResources resources;

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel()) {
            throw new RedirectException(Home.class);
        }
        if (getActiveCategory() == null) {
            setActiveCategory(DEFAULT);
        }
    }

    public Object getActiveBlock() {
        // The category string is used directly as the id of a block declared in this page's
        // template.
        return resources.getBlock(getActiveCategory());
    }

    public void onTab(String category) {
        setActiveCategory(category);
    }
}
