/*
 * Leave-data page that shows one of two blocks: the one named by the active category, either
 * "leave" or "hourleave". Its filters persist in the session. The initForDealWith overloads let
 * another page preset a month filter for the leave block, or a date range for the hour-leave
 * block, before switching to this page. Rendering needs company components and leave-read
 * permission, and the leave block is the default.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.base.ProtectedPage;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class LeaveData extends ProtectedPage {
    /**
     * These values are also block ids that getActiveBlock passes to getBlock, so they must match
     * the block names in the template.
     */
    public final static String LEAVE = "leave";
    public final static String HOUR_LEAVE = "hourleave";

    @Inject
    private ComponentResources resources;

    @Persist
    @Property
    private Integer calculateYear;
    @Persist
    @Property
    private Integer calculateMonth;

    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;

    @Persist
    @Property
    private StaffStatus2 staffStatus;
    @Persist
    @Property
    private boolean isSetStatusToSubmitted;
    @Persist
    @Property
    private boolean isNotFirst;

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isShowCompanyComponents() || !canReadLeave()) {
            throw new RedirectException(Home.class);
        }

        // On the first visit no category is set, so the leave block is shown.
        if (getActiveCategory() == null) {
            setActiveCategory(LEAVE);
        }
    }

    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }

    /**
     * Selects the leave block, clears any date range and sets the month filter. It resets the
     * status filter and the submitted flag, and marks that this is not the first load.
     */
    public void initForDealWith(Integer calculateYear, Integer calculateMonth, boolean isLeave) {
        setActiveCategory(LeaveData.LEAVE);
        beginDate = null;
        endDate = null;
        this.calculateYear = calculateYear;
        this.calculateMonth = calculateMonth;
        this.staffStatus = null;
        this.isSetStatusToSubmitted = false;
        this.isNotFirst = true;
    }

    /**
     * Selects the hour-leave block and sets the date range. calculateYear and calculateMonth keep
     * their earlier values.
     */
    public void initForDealWith(Date begin, Date end, boolean isLeave) {
        setActiveCategory(LeaveData.HOUR_LEAVE);
        this.beginDate = begin;
        this.endDate = end;
        this.staffStatus = null;
        this.isSetStatusToSubmitted = false;
        this.isNotFirst = true;
    }
}
