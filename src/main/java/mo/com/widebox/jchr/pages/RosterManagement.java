/*
 * Tab container for rosters with two tabs, roster and specialShift. Their filters (year, month,
 * date range, staff statuses and data status) are kept in the session so they survive between
 * requests. beginRender sends users without roster access home and fills in defaults. The
 * initForDealWith overloads let other code open one tab directly with its filters preset.
 */
package mo.com.widebox.jchr.pages;

import java.util.Date;

import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class RosterManagement extends AdminPage {
    public static final String ROSTER = "roster";
    public static final String SPECIAL_SHIFT = "specialShift";

    @Inject
    private ComponentResources resources;

    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private Integer month;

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
    private DataStatus status;

    // the special shift listing filters by StaffStatus, the roster listing by StaffStatus2
    @Persist
    @Property
    private StaffStatus specialShiftStaffStatus;

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadRoster()) {
            throw new RedirectException(Home.class);
        }
        if (getActiveCategory() == null) {
            setActiveCategory(ROSTER);
        }
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        if (month == null) {
            // The page keeps months in 1-12 form, so the value from monthOfToday is shifted up by
            // one to match, as RosterRevisionDetails does with getMonth.
            month = CalendarHelper.monthOfToday() + 1;
        }
    }

    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }

    /**
     * Opens the roster tab on the given year and month and clears the staffStatus filter.
     */
    public void initForDealWith(Integer year, Integer month) {
        setActiveCategory(ROSTER);
        this.year = year;
        this.month = month;
        this.staffStatus = null;
    }

    /**
     * Opens the special shift tab on the given date range, clears staffStatus and limits the data
     * status to SUBMITTED.
     */
    public void initForDealWith(Date begin, Date end) {
        setActiveCategory(SPECIAL_SHIFT);
        this.beginDate = begin;
        this.endDate = end;
        this.staffStatus = null;
        this.status = DataStatus.SUBMITTED;
    }
}
