/*
 * Shows the current user's leave information by rendering the template block whose id matches the
 * active category, with the hire date text available to the template. Permission is checked on
 * each render.
 */
package mo.com.widebox.jchr.pages.staff;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MyLeaveData extends StaffPage {
    public static final String MYLEAVE = "myLeave";

    @Inject
    private ComponentResources resources;
    @Inject
    private StaffService staffService;

    @Override
    public void beginRender() {
        super.beginRender();
        if(!canReadLeave()){
            throw new RedirectException(Home.class);
        }
        // With no category chosen yet, the myLeave block is shown, so the template needs a block
        // with that id.
        if(getActiveCategory()==null){
            setActiveCategory(MYLEAVE);
        }
    }

    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }

    /**
     * The staff record is fetched again on each call.
     */
    public String getHireDate() {
        return staffService.findStaff(getCurrentUserId(), getCurrentShowCompanyId()).getHireDateText();
    }
}
