/*
 * Payroll pre-check page for one year and month of the current company. beginRender asks
 * SalaryService about seven stopper types in a fixed order, keeps the results in successArray, and
 * sets canNext only when none of them failed. getIcon walks that list with an advancing index to
 * pick a success or error image. Each deal-with action prepares the roster, attendance, overtime,
 * holiday-work or leave page for the period and returns it so the browser moves there.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.StopperType;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SalaryService;

import org.apache.tapestry5.Asset;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Path;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Stopper extends AdminPage {
    @Inject
    private SalaryService salaryService;
    @Inject
    private CompanyService companyService;
    @Inject
    private AppService appService;
    @InjectPage
    private RosterManagement rosterManager;
    @InjectPage
    private AttendanceListing attendancelisting;
    @InjectPage
    private AttendanceOTListing attendanceOTListing;
    @InjectPage
    private WorkAtHolidayListing workAtHolidayListing;
    @InjectPage
    private LeaveData leaveData;
    @Persist
    @Property
    private Integer year;
    @Persist
    @Property
    private Integer month;
    @Persist
    @Property
    private PayrollType payrollType;
    @Property
    private Company company;
    @Property
    private boolean canNext;
    @Property
    private List<Boolean> successArray;
    @Inject
    @Path("context:images/successful-info.png")
    private Asset successfulAsset;
    @Inject
    @Path("context:images/error.png")
    private Asset errorAsset;
    /**
     * Cursor into successArray; each getIndex call returns the current value and then advances it.
     */
    private int index;

    public int getIndex() {
        return index++;
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        year = null;
        month = null;
        // Year and month are cleared first, so a URL without them leaves both null instead of
        // keeping earlier session values.
        if (eventContext.getCount() > 0) {
            year = eventContext.get(Integer.class, 0);
        }
        if (eventContext.getCount() > 1) {
            month = eventContext.get(Integer.class, 1);
        }
        return null;
    }

    /**
     * Puts year and month back into page links so onActivate can restore them.
     */
    public Object[] onPassivate() {
        return new Object[]{year, month};
    }

    @Override
    public void beginRender() {
        super.beginRender();
        initSuccessArray();
        // For example six true results and one false give canNext false.
        canNext = !successArray.contains(false);
        // Reset to regular payroll on every render.
        payrollType = PayrollType.REGULAR_PAYROLL;
        company = getCurrentShowCompany();
    }

    /**
     * This order decides which icon each getIcon call shows: roster, paired shift, attendance,
     * overtime, holiday work, leave, hour leave.
     */
    private void initSuccessArray() {
        successArray = new ArrayList<Boolean>();
        successArray.add(isSuccess(StopperType.ROSTER));
        successArray.add(isSuccess(StopperType.PAIRED_SHIFT));
        successArray.add(isSuccess(StopperType.ATTENDANCE_RECORD));
        successArray.add(isSuccess(StopperType.OT));
        successArray.add(isSuccess(StopperType.WORK_HOLIDAY));
        successArray.add(isSuccess(StopperType.LEAVE));
        successArray.add(isSuccess(StopperType.HOUR_LEAVE));
    }

    private boolean isSuccess(StopperType type) {
        return salaryService.isStopperByType(getCurrentShowCompanyId(), year, month, type);
    }

    /**
     * Each call consumes the next entry, so the calls must follow the same order as
     * initSuccessArray.
     */
    public String getIcon() {
        return successArray.get(getIndex()) ? successfulAsset.toClientURL() : errorAsset.toClientURL();
    }

    public Object onActionFromDealWithRoster() {
        handle();
        // Roster handling is set up with year and month rather than the date range from handle.
        rosterManager.initForDealWith(year, month);
        return rosterManager;
    }

    /**
     * Works out the first and last day of the payroll period for year and month from the company's
     * cutoff date, returned as begin then end.
     */
    private Date[] handle() {
        Integer cutoffDate = getCurrentShowCompany().getCutoffDate();
        Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
        return new Date[]{begin, end};
    }

    public Object onActionFromDealWithPairedShift() {
        Date[] dates = handle();
        rosterManager.initForDealWith(dates[0], dates[1]);
        return rosterManager;
    }

    public Object onActionFromDealWithAttendance() {
        Date[] dates = handle();
        attendancelisting.initForDealWith(dates[0], dates[1]);
        return attendancelisting;
    }

    public Object onActionFromDealWithOT() {
        Date[] dates = handle();
        attendanceOTListing.initForDealWith(dates[0], dates[1]);
        return attendanceOTListing;
    }

    public Object onActionFromDealWithWorkAtHoliday() {
        Date[] dates = handle();
        workAtHolidayListing.initForDealWith(dates[0], dates[1]);
        return workAtHolidayListing;
    }

    public Object onActionFromDealWithLeave() {
        // Leave handling uses year and month with flag true, while hour leave uses the cutoff
        // range with false.
        leaveData.initForDealWith(year, month, true);
        return leaveData;
    }

    public Object onActionFromDealWithHourLeave() {
        Date[] dates = handle();
        leaveData.initForDealWith(dates[0], dates[1], false);
        return leaveData;
    }
}
