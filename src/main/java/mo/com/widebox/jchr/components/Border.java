/*
 * A Tapestry layout component that wraps pages and builds the navigation tab bar from the current
 * mode, user level, displayed company and role. getTabs picks one of three tab sets; the template
 * then loops over that array, putting each element into the tab property. Inside that loop,
 * getPageNameOfTab, getTabLabel and getTabCss each read tab to produce a link target, a label and
 * an active marker. Action handlers switch between general and advanced mode, or return a super
 * admin to the super company, through accessors inherited from BaseComponent; each then sends the
 * browser to Home, where the next render rebuilds the tabs.
 */
package mo.com.widebox.jchr.components;

import com.google.common.base.CaseFormat;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.enums.HomeNavLinkType;
import mo.com.widebox.jchr.pages.AdvancedRosterDetails;
import mo.com.widebox.jchr.pages.AnnualPolicyDetails;
import mo.com.widebox.jchr.pages.AttendanceDetails;
import mo.com.widebox.jchr.pages.AttendanceListing;
import mo.com.widebox.jchr.pages.AttendanceOTDetails;
import mo.com.widebox.jchr.pages.AttendanceOTListing;
import mo.com.widebox.jchr.pages.BasicData;
import mo.com.widebox.jchr.pages.CreateOtherSalary;
import mo.com.widebox.jchr.pages.CreatePayroll;
import mo.com.widebox.jchr.pages.EditAdjustmente;
import mo.com.widebox.jchr.pages.EditAllowance;
import mo.com.widebox.jchr.pages.EditIncentive;
import mo.com.widebox.jchr.pages.EditNonTaxable;
import mo.com.widebox.jchr.pages.EducationExperienceDetails;
import mo.com.widebox.jchr.pages.ExemptionDetails;
import mo.com.widebox.jchr.pages.HandleAttendance;
import mo.com.widebox.jchr.pages.HolidayDetails;
import mo.com.widebox.jchr.pages.HolidayListing;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.pages.HourLeaveDetails;
import mo.com.widebox.jchr.pages.HourLeaveRevisionDetails;
import mo.com.widebox.jchr.pages.HourLeaveSelectStaff;
import mo.com.widebox.jchr.pages.LeaveData;
import mo.com.widebox.jchr.pages.LeaveDetails;
import mo.com.widebox.jchr.pages.LeaveFileDetails;
import mo.com.widebox.jchr.pages.LeaveRevisionDetails;
import mo.com.widebox.jchr.pages.LeaveSelectStaff;
import mo.com.widebox.jchr.pages.LogDetails;
import mo.com.widebox.jchr.pages.NoPayLeaveInfo;
import mo.com.widebox.jchr.pages.OtRevisionDetails;
import mo.com.widebox.jchr.pages.OverTimeInfo;
import mo.com.widebox.jchr.pages.PositionRecordDetails;
import mo.com.widebox.jchr.pages.PunchCardDetails;
import mo.com.widebox.jchr.pages.PunchManagement;
import mo.com.widebox.jchr.pages.Reports;
import mo.com.widebox.jchr.pages.ResetStaffPassword;
import mo.com.widebox.jchr.pages.RosterManagement;
import mo.com.widebox.jchr.pages.RosterRevisionDetails;
import mo.com.widebox.jchr.pages.SalaryManagement;
import mo.com.widebox.jchr.pages.SelectAdvancedRosterStaff;
import mo.com.widebox.jchr.pages.SelectDepartmentManager;
import mo.com.widebox.jchr.pages.SpecialShiftDetails;
import mo.com.widebox.jchr.pages.StaffDetails;
import mo.com.widebox.jchr.pages.StaffFileDetails;
import mo.com.widebox.jchr.pages.StaffIdDocumentDetails;
import mo.com.widebox.jchr.pages.StaffListing;
import mo.com.widebox.jchr.pages.Stopper;
import mo.com.widebox.jchr.pages.UploadOtherIncome;
import mo.com.widebox.jchr.pages.UploadPhoto;
import mo.com.widebox.jchr.pages.WorkAtHolidayDetails;
import mo.com.widebox.jchr.pages.WorkAtHolidayInfo;
import mo.com.widebox.jchr.pages.WorkAtHolidayListing;
import mo.com.widebox.jchr.pages.WorkAtHolidayRevisionDetails;
import mo.com.widebox.jchr.pages.WorkingExperienceDetails;
import mo.com.widebox.jchr.pages.admin.AdminApiLogListing;
import mo.com.widebox.jchr.pages.admin.AdminBasicData;
import mo.com.widebox.jchr.pages.admin.AdminClientDeviceTokenDetails;
import mo.com.widebox.jchr.pages.admin.AdminCompanyDetails;
import mo.com.widebox.jchr.pages.admin.AdminCompanyListing;
import mo.com.widebox.jchr.pages.admin.AdminCompanyM1Details;
import mo.com.widebox.jchr.pages.admin.AdminCompanyPlaceDetails;
import mo.com.widebox.jchr.pages.admin.AdminDepartmentDetails;
import mo.com.widebox.jchr.pages.admin.AdminDivisionDetails;
import mo.com.widebox.jchr.pages.admin.AdminGradingDetails;
import mo.com.widebox.jchr.pages.admin.AdminImeiBlacklistDetails;
import mo.com.widebox.jchr.pages.admin.AdminIpBlacklistDetails;
import mo.com.widebox.jchr.pages.admin.AdminLeaveTypeDetails;
import mo.com.widebox.jchr.pages.admin.AdminLogDetails;
import mo.com.widebox.jchr.pages.admin.AdminMoveReasonDetails;
import mo.com.widebox.jchr.pages.admin.AdminNoTaxHousingDetails;
import mo.com.widebox.jchr.pages.admin.AdminNonTaxableTypeDetails;
import mo.com.widebox.jchr.pages.admin.AdminPositionDetails;
import mo.com.widebox.jchr.pages.admin.AdminPunchClientDeviceDetails;
import mo.com.widebox.jchr.pages.admin.AdminResetPassword;
import mo.com.widebox.jchr.pages.admin.AdminRoleDetails;
import mo.com.widebox.jchr.pages.admin.AdminRosterTypeDetails;
import mo.com.widebox.jchr.pages.admin.AdminRuleDetails;
import mo.com.widebox.jchr.pages.admin.AdminRuleFileDetails;
import mo.com.widebox.jchr.pages.admin.AdminSecurityControl;
import mo.com.widebox.jchr.pages.admin.AdminSelectLeaveType;
import mo.com.widebox.jchr.pages.admin.AdminUserDetails;
import mo.com.widebox.jchr.pages.admin.AdminUserListing;
import mo.com.widebox.jchr.pages.staff.MyAttendanceListing;
import mo.com.widebox.jchr.pages.staff.MyAttendanceOTListing;
import mo.com.widebox.jchr.pages.staff.MyHolidayListing;
import mo.com.widebox.jchr.pages.staff.MyLeaveData;
import mo.com.widebox.jchr.pages.staff.MyPunchCardListing;
import mo.com.widebox.jchr.pages.staff.MyReports;
import mo.com.widebox.jchr.pages.staff.MyRosterListing;
import mo.com.widebox.jchr.pages.staff.MyWorkAtHolidayListing;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.privonor.tapestry5.Tab;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * The Bootstrap JavaScript modules and stylesheets listed here are added to every page rendered
 * inside this border.
 */
@Import(module = {"bootstrap/collapse", "bootstrap/modal", "bootstrap/dropdown",
        "bootstrap/popover", "bootstrap/tooltip"}, stylesheet = {"bootstrap-nonresponsive.css", "bootstrap-no-border-radius.css",
        "date-picker-no-footer.css", "font-awesome-4.6.3/css/font-awesome.min.css"
        , "bootstrap-datetimepicker.min.css", "app.css"})
public class Border extends BaseComponent {


    // Each Tab lists fully qualified page class names, and getTabCss marks a tab active when the
    // current page's class name is among them. A page with a details view must therefore be listed
    // here, or no tab is highlighted while it is open.
    private final static Tab TAB_HOME = new Tab(Home.class.getName());
    private final static Tab TAB_COMPANY = new Tab(AdminCompanyListing.class.getName(),
            AdminCompanyDetails.class.getName(), AdminRoleDetails.class.getName(),
            AdminCompanyM1Details.class.getName(), AdminCompanyPlaceDetails.class.getName(),
            AdminDivisionDetails.class.getName(), AdminDepartmentDetails.class.getName(),
            SelectDepartmentManager.class.getName(), AdminPositionDetails.class.getName(),
            AdminGradingDetails.class.getName(),
            AdminRosterTypeDetails.class.getName(), AdminLeaveTypeDetails.class.getName(),
            AdminSelectLeaveType.class.getName(),
            AdminRuleDetails.class.getName(), AdminRuleFileDetails.class.getName(),
            AdminNoTaxHousingDetails.class.getName());
    private final static Tab TAB_HOLIDAY = new Tab(HolidayListing.class.getName(), HolidayDetails.class.getName());
    private final static Tab TAB_USER = new Tab(AdminUserListing.class.getName(), AdminUserDetails.class.getName(),
            AdminResetPassword.class.getName());
    private final static Tab TAB_BASIC = new Tab(AdminBasicData.class.getName(), AdminLeaveTypeDetails.class.getName(),
            AdminNonTaxableTypeDetails.class.getName(), AdminMoveReasonDetails.class.getName(),
            AdminLogDetails.class.getName());
    private final static Tab TAB_SECURITYCONTROL = new Tab(AdminSecurityControl.class.getName(), AdminClientDeviceTokenDetails.class.getName(),
            AdminPunchClientDeviceDetails.class.getName(), AdminIpBlacklistDetails.class.getName(), AdminImeiBlacklistDetails.class.getName());
    // The last of the six tabs a super admin sees outside company view; getTabs returns these six
    // in a fixed order.
    private final static Tab TAB_API_LOG = new Tab(AdminApiLogListing.class.getName());

    // The tabs from here to TAB_REPORTS are only offered by companyTabs, each guarded by a company
    // feature flag and a role permission.
    private final static Tab TAB_STAFF = new Tab(StaffListing.class.getName(), StaffDetails.class.getName(),
            UploadPhoto.class.getName(), ResetStaffPassword.class.getName(), StaffIdDocumentDetails.class.getName(),
            PositionRecordDetails.class.getName(), ExemptionDetails.class.getName(), WorkingExperienceDetails.class.getName(),
            EducationExperienceDetails.class.getName(), StaffFileDetails.class.getName());
    private final static Tab TAB_ROSTER = new Tab(RosterManagement.class.getName(), RosterRevisionDetails.class.getName(),
            SpecialShiftDetails.class.getName(), AdvancedRosterDetails.class.getName(), SelectAdvancedRosterStaff.class.getName());
    private final static Tab TAB_ATTENDANCE = new Tab(AttendanceListing.class.getName(), HandleAttendance.class.getName(), AttendanceDetails.class.getName());
    private final static Tab TAB_OT = new Tab(AttendanceOTListing.class.getName(), AttendanceOTDetails.class.getName(), OtRevisionDetails.class.getName());

    private final static Tab TAB_WORK_AT_HOLIDAY = new Tab(WorkAtHolidayListing.class.getName(),
            WorkAtHolidayDetails.class.getName(), WorkAtHolidayRevisionDetails.class.getName());

    private final static Tab TAB_LEAVE = new Tab(LeaveData.class.getName(), LeaveDetails.class.getName(), LeaveSelectStaff.class.getName(),
            LeaveFileDetails.class.getName(), LeaveRevisionDetails.class.getName(), HourLeaveDetails.class.getName(),
            HourLeaveRevisionDetails.class.getName(), HourLeaveSelectStaff.class.getName(), AnnualPolicyDetails.class.getName());
    private final static Tab TAB_STAFF_BASIC = new Tab(BasicData.class.getName(), LogDetails.class.getName());
    private final static Tab TAB_PUNCH_CARD = new Tab(PunchManagement.class.getName(), PunchCardDetails.class.getName());
    private final static Tab TAB_SALARY_MANAGER = new Tab(SalaryManagement.class.getName(), Stopper.class.getName(),
            CreatePayroll.class.getName(), EditAllowance.class.getName(), EditIncentive.class.getName(),
            OverTimeInfo.class.getName(), WorkAtHolidayInfo.class.getName(), NoPayLeaveInfo.class.getName(),
            EditAdjustmente.class.getName(), CreateOtherSalary.class.getName(), UploadOtherIncome.class.getName(),
            EditNonTaxable.class.getName());
    private final static Tab TAB_REPORTS = new Tab(Reports.class.getName());

    // Staff self-service tabs, each covering a single page, offered by staffTabs.
    private final static Tab TAB_STAFF_ROSTER = new Tab(MyRosterListing.class.getName());
    private final static Tab TAB_STAFF_ATTENDANCE = new Tab(MyAttendanceListing.class.getName());
    private final static Tab TAB_STAFF_OT = new Tab(MyAttendanceOTListing.class.getName());
    private final static Tab TAB_STAFF_WORK_AT_HOLIDAY = new Tab(MyWorkAtHolidayListing.class.getName());
    private final static Tab TAB_STAFF_LEAVE = new Tab(MyLeaveData.class.getName());
    private final static Tab TAB_STAFF_HOLIDAY = new Tab(MyHolidayListing.class.getName());
    private final static Tab TAB_STAFF_PUNCH_CARD = new Tab(MyPunchCardListing.class.getName());
    private final static Tab TAB_MY_REPORTS = new Tab(MyReports.class.getName());

    // Used by getTabCss to find the class of the page being rendered.
    @Inject
    private ComponentResources resources;

    // Turns a tab's class name into the logical page name that page links need.
    @Inject
    private ComponentClassResolver componentClassResolver;

    @Inject
    private Messages messages;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private AssetSource assetSource;

    @Inject
    private CompanyService companyService;

    @Inject
    private WebSupport webSupport;

    // Set by the template's loop over getTabs, so the per-tab getters below are only meaningful
    // inside that loop.
    @Property
    private Tab tab;

    // Checks run in order, so the first match wins. In advanced mode with company components
    // shown, even a super admin gets companyTabs. In advanced mode without them, a super admin
    // gets the fixed admin set. Every other case, including a super admin in general mode, gets
    // staffTabs.
    public Tab[] getTabs() {
        if (isAdvancedMode() && isShowCompanyComponents()) {
            return companyTabs();
        } else if (isAdvancedMode() && isSuperAdminLevel()) {
            return new Tab[]{TAB_HOME, TAB_COMPANY, TAB_USER, TAB_BASIC, TAB_SECURITYCONTROL, TAB_API_LOG};
        } else {
            return staffTabs();
        }
    }

    // TAB_HOME always comes first and TAB_MY_REPORTS always last. Each tab in between is added
    // only when the company has the feature open and the role can read it. For example, a company
    // with leave open but a role without leave read access gets no TAB_STAFF_LEAVE.
    private Tab[] staffTabs() {
        List<Tab> array = new ArrayList<Tab>();
        // The company and role are fetched once here and reused for every check below.
        Company company = getCurrentShowCompany();
        Role role = getRole();
        array.add(TAB_HOME);
        if (company.getOpenRoster() && role.getReadRoster()) {
            array.add(TAB_STAFF_ROSTER);
        }
        if (company.getOpenAttendance() && role.getReadAttendance()) {
            array.add(TAB_STAFF_ATTENDANCE);
        }
        if (company.getOpenOT() && role.getReadOT()) {
            array.add(TAB_STAFF_OT);
        }
        if (company.getOpenWorkAtHoliday() && role.getReadWorkAtHoliday()) {
            array.add(TAB_STAFF_WORK_AT_HOLIDAY);
        }
        if (company.getOpenLeave() && role.getReadLeave()) {
            array.add(TAB_STAFF_LEAVE);
        }
        if (company.getOpenPublicHoliday() && role.getReadPublicHoliday()) {
            array.add(TAB_STAFF_HOLIDAY);
        }
        if (company.getOpenPunchCard() && role.getReadPunchCard()) {
            array.add(TAB_STAFF_PUNCH_CARD);
        }
        array.add(TAB_MY_REPORTS);
        // Passing an empty array lets toArray allocate a Tab array of the right size.
        return array.toArray(new Tab[]{});
    }

    // Builds the management tabs in a fixed order, starting with TAB_HOME. Unlike staffTabs, this
    // method adds no tab unconditionally at the end, so a role with no read rights sees only Home.
    private Tab[] companyTabs() {
        List<Tab> array = new ArrayList<Tab>();
        Company company = getCurrentShowCompany();
        Role role = getRole();
        array.add(TAB_HOME);
        // The staff tab depends on the same pair of checks as the others: the company flag and the
        // role permission must both be true.
        if (company.getOpenStaff() && role.getReadStaff()) {
            array.add(TAB_STAFF);
        }
        if (company.getOpenRoster() && role.getReadRoster()) {
            array.add(TAB_ROSTER);
        }
        if (company.getOpenAttendance() && role.getReadAttendance()) {
            array.add(TAB_ATTENDANCE);
        }
        if (company.getOpenOT() && role.getReadOT()) {
            array.add(TAB_OT);
        }
        if (company.getOpenWorkAtHoliday() && role.getReadWorkAtHoliday()) {
            array.add(TAB_WORK_AT_HOLIDAY);
        }
        if (company.getOpenLeave() && role.getReadLeave()) {
            array.add(TAB_LEAVE);
        }
        if (company.getOpenPublicHoliday() && role.getReadPublicHoliday()) {
            array.add(TAB_HOLIDAY);
        }
        if (company.getOpenPunchCard() && role.getReadPunchCard()) {
            array.add(TAB_PUNCH_CARD);
        }
        // This tab depends only on admin level, not on any company flag or role permission.
        if (isAdminLevel()) {
            array.add(TAB_STAFF_BASIC);
        }
        if (company.getOpenSalary() && role.getReadSalary()) {
            array.add(TAB_SALARY_MANAGER);
        }
        if (company.getOpenReport() && role.getReadReport()) {
            array.add(TAB_REPORTS);
        }
        return array.toArray(new Tab[]{});
    }

    public String getPageNameOfTab() {
        // Links need Tapestry's logical page name, not the class name that Tab stores, so the name
        // is resolved through the class resolver.
        return componentClassResolver.resolvePageClassNameToPageName(tab.getName());
    }

    public String getTabLabel() {
        // Converts an upper-camel simple name to lower hyphen and appends -tab. A simple name of
        // HolidayListing gives the message key holiday-listing-tab, so each tab needs a matching
        // entry in the message catalog.
        String labelKey = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN, tab.getSimpleName()) + "-tab";
        return messages.get(labelKey);
    }

    public String getTabCss() {
        // The class of the page being rendered, not of this component, is compared against the
        // tab's page names.
        String currentPageName = resources.getPage().getClass().getName();
        // Returns null for inactive tabs, so only the tab that contains the current page carries
        // the active class.
        return tab.contains(currentPageName) ? "active" : null;
    }

    public String getUserDisplay() {
        return getCurrentUsername();
    }

    public String getAppTitle() {
        // Calling equals on the constant means a null current company id yields the company name,
        // not the generic app-title message. The message is shown only while the super company
        // itself is displayed.
        return Company.SUPER_COMPANY_ID.equals(getCurrentShowCompanyId()) ? getMessages().get("app-title") : getCurrentCompanyName();
    }

    public void afterRender() {
        // After each render of the border, the datepicker module is required with the result of
        // isChineseLocale, so pickers pick up the current locale on every page.
        javaScriptSupport.require("datepicker").with(isChineseLocale());
    }

    // Only a super admin who is viewing company components is switched back; any other user just
    // lands on Home with no state change.
    public Object onActionFromReturnCompanyManagement() {
        if (isSuperAdminLevel() && isShowCompanyComponents()) {
            // The super company is loaded first so that its Chinese name can become the current
            // company name. After this, getAppTitle shows the app-title message, since the shown
            // id now equals SUPER_COMPANY_ID.
            Company company = companyService.findCompany(Company.SUPER_COMPANY_ID);
            setCurrentShowCompanyId(Company.SUPER_COMPANY_ID);
            setCurrentCompanyName(company.getChiName());
        }
        return Home.class;
    }

    public Object onActionFromGeneral() {
        // Turning advanced mode off makes the next getTabs call return staffTabs. Returning
        // Home.class sends the browser to the Home page.
        setAdvancedMode(false);
        return Home.class;
    }

    public Object onActionFromAdvanced() {
        // Turning advanced mode on lets the next getTabs call choose companyTabs or the super
        // admin set, depending on company view and level.
        setAdvancedMode(true);
        return Home.class;
    }

    // Returns a link to Home, built by webSupport with HomeNavLinkType.ACCOUNT, rather than a page
    // class. The navigation type travels with the link to Home.
    public Object
    onActionFromAccountLink() {
        return webSupport.createPageRenderLink(Home.class, HomeNavLinkType.ACCOUNT);
    }

    public Object onActionFromChangePasswordLink() {
        // Same as the account link, but carries HomeNavLinkType.CHANGE_PASSWORD.
        return webSupport.createPageRenderLink(Home.class, HomeNavLinkType.CHANGE_PASSWORD);
    }
}
