/*
 * Shows a staff member's leave balances for one year: per-type rows from LeaveService plus a
 * computed hourly-leave row. beginRender defaults the year to the current one, loads the staff's
 * annual policy and the company's valid date, and lists the summary rows. addHourLeaves appends
 * the hourly row only when that list is non-empty. Changing the year re-runs beginRender and, for
 * Ajax requests, re-renders the zone.
 */
package mo.com.widebox.jchr.components;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.dtos.LeaveSummaryData;
import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AnnualPolicyService;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.IntegerSelectModel;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;

public class LeaveSummary extends BaseComponent {

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long staffId;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private String hireDate;

    @Parameter(required = false, allowNull = true, defaultPrefix = BindingConstants.PROP)
    @Property
    private Integer year;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private boolean isAnnualPolicyDetails;

    @Inject
    private BeanModelSource beanModelSource;

    @Component
    private MyGrid grid;

    @Component
    private Zone zone;

    @Inject
    private Request request;

    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;

    @Inject
    private AppService appService;

    @Inject
    private AnnualPolicyService annualPolicyService;

    @Inject
    private LeaveService leaveService;

    @Inject
    private AttendanceService attendanceService;

    @Inject
    private StaffService staffService;

    @Inject
    private CompanyService companyService;

    @Property
    private List<LeaveSummaryData> rows;

    @Property
    private LeaveSummaryData row;

    @Property
    private AnnualPolicy annualPolicy;

    @Property
    private Date validDate;

    @BeginRender
    public void beginRender() {
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }

        annualPolicy = annualPolicyService.findAnnualPolicy(staffId, year);

        validDate = leaveService.findValidDateForLeaveSummary(getCurrentShowCompanyId(), year);
        rows = leaveService.listLeaveSummaryData(getCurrentShowCompanyId(), staffId, year, isChineseLocale(), validDate, true, CalendarHelper.today());
        if (!rows.isEmpty()) {
            addHourLeaves();
        }
    }

    /**
     * Each hourly figure is the difference between the totals for year and year - 1. Overtime
     * hours feed entitlement, and hours of hourly leave taken reduce the balance.
     */
    private void addHourLeaves() {
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer createYear = company.getCreateYear();
        // Initial hourly-leave hours come from the staff's policy for the company's create year.
        AnnualPolicy firstAnnualPolicy = annualPolicyService.findAnnualPolicy(staffId, createYear);
        BigDecimal initHlHours = firstAnnualPolicy.getInitHlHours();

        LeaveSummaryData hl = new LeaveSummaryData();
        hl.setLeaveTypeName((isChineseLocale() ? "小時假" : "Hourly Leaves") + getMessages().get("hourly"));
        hl.setLeaveTypeCode("HL");

        BigDecimal totalOT = attendanceService.totalHourOfOTByLeYear(staffId, year);
        BigDecimal totalOTPre = attendanceService.totalHourOfOTByLeYear(staffId, year - 1);
        BigDecimal entitled = MathHelper.subtract(totalOT, totalOTPre);
        // In the create year the initial hours count as entitled, e.g. initHlHours 10 with
        // overtime totals 30 and 12 gives 10 + 18 = 28.
        entitled = createYear.equals(year) ? MathHelper.sum(initHlHours, entitled) : entitled;
        hl.setEntitled(entitled);

        BigDecimal totalTaken = leaveService.totalHourOfHourLeaveByLeYear(staffId, year);
        BigDecimal totalTakenPre = leaveService.totalHourOfHourLeaveByLeYear(staffId, year - 1);
        BigDecimal transfer = MathHelper.subtract(totalOTPre, totalTakenPre);
        // After the create year the initial hours are added to transfer instead. Transfer is the
        // previous year's overtime total minus its taken total.
        transfer = createYear < year ? MathHelper.sum(initHlHours, transfer) : transfer;
        hl.setTransfer(transfer);

        hl.setTaken(MathHelper.subtract(totalTaken, totalTakenPre));

        // Balance is entitled plus transfer minus taken, e.g. 28 + 5 - 12 = 21.
        hl.setBalance(MathHelper.subtract(MathHelper.sum(hl.getEntitled(), hl.getTransfer()), hl.getTaken()));

        rows.add(hl);
    }

    /**
     * Only the annual-leave row shows the valid date in parentheses. Other rows, or a null
     * validDate, give an empty string.
     */
    public String getValidDateText() {
        return LeaveType.AL_ID.equals(row.getLeaveTypeId()) && validDate != null ?
                new StringBuilder(" (").append(StringHelper.format(validDate)).append(")").toString() : "";
    }

    /**
     * Stores the chosen year and recomputes the rows in the same request, so the zone renders
     * fresh data.
     */
    public void onValueChangedFromYear(Integer year) {
        this.year = year;
        beginRender();
        if (request.isXHR()) {
            ajaxResponseRenderer.addRender(zone);
        }
    }

    public String getTitle() {
        Staff staff = staffService.findStaff(staffId, getCurrentShowCompanyId());
        Date lastDay = staff.getLastDay();
        Date today = CalendarHelper.today();
        // The summary is dated at the staff's last day if that day is already past, otherwise at
        // today.
        Date date = lastDay != null && lastDay.before(today) ? lastDay : today;
        return getMessages().format("leave-summary", StringHelper.format(date));
    }

    public BeanModel<LeaveSummaryData> getModel() {
        BeanModel<LeaveSummaryData> model = beanModelSource.createDisplayModel(LeaveSummaryData.class, getMessages());
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    @Override
    public SelectModel getYearModel() {
        // Selectable years run from 2014 through the current year.
        return new IntegerSelectModel(2014, CalendarHelper.yearOfToday());
    }

    /**
     * True only on the annual policy details view when the shown year is the current one.
     */
    public boolean isCurrentYear() {
        Integer yearOfToday = CalendarHelper.yearOfToday();
        if (isAnnualPolicyDetails && yearOfToday.equals(year)) {
            return true;
        }

        return false;
    }
}
