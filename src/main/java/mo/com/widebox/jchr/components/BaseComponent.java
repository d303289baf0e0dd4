/*
 * Abstract Tapestry base that gives components the logged-in user's and company's session state,
 * ready-made select models and permission checks. Session attributes hold the login identity, the
 * company the user belongs to and a separate company currently being viewed. Most select models
 * and all permission checks read the viewed company's id on each call, so they follow whatever
 * company was last set. Permission checks combine a per-company module switch loaded through
 * CompanyService with flags on the session Role, and logPage files audit entries under the
 * concrete subclass name.
 */
package mo.com.widebox.jchr.components;

import java.util.List;
import java.util.Locale;

import mo.com.widebox.jchr.entities.AppConfig;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.enums.SensitiveInformationType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.enums.UserLevel;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SelectModelService;
import mo.com.widebox.jchr.services.StaffService;
import mo.com.widebox.jchr.services.loggers.AppLogger;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.annotations.SessionState;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PersistentLocale;
import org.slf4j.Logger;

public abstract class BaseComponent {
	/**
	 * Company the user logged in under; isSuperCompany and isSuperAdminLevel compare this id, not
	 * the viewed company, against Company.SUPER_COMPANY_ID.
	 */
	@SessionAttribute("app.company.id")
	private Long currentCompanyId;
	@SessionAttribute("app.company.code")
	private String currentCompanyCode;
	@SessionAttribute("app.company.name")
	private String currentCompanyName;

	/**
	 * Company whose data is shown, kept apart from the login company so the two can differ.
	 * getCurrentShowCompany loads it on every call and all can... checks depend on it, so it must
	 * be set before those run; when it is null, findCompany is simply passed null.
	 */
	@SessionAttribute("app.show.company.id")
	private Long currentShowCompanyId;

	@SessionAttribute("app.user.level")
	private UserLevel userLevel;
	@SessionAttribute("app.user.grading.seq")
	private Integer gradingSeq;

	@SessionAttribute("app.user.id")
	private Long currentUserId;

	@SessionAttribute("app.user.username")
	private String currentUsername;
	@SessionAttribute("app.user.cname")
	private String currentUserDisplayName;

	/**
	 * Tapestry session state object shared by every page and component in the session; every
	 * can... check and the sensitive-information checks read their flags from it.
	 */
	@SessionState
	private Role role;

	/**
	 * These keys are plain session attribute names, so any component in the same session reads and
	 * writes the same values; depIds also narrows getDepartmentModel.
	 */
	@SessionAttribute("advancedMode")
	private boolean advancedMode;
	@SessionAttribute("openAdvanced")
	private boolean openAdvanced;
	@SessionAttribute("depIds")
	private List<Long> depIds;
	@SessionAttribute("supervisorIds")
	private List<Long> supervisorIds;

	@Inject
	private Messages messages;
	@Inject
	private PersistentLocale persistentLocaleService;
	@Inject
	private ComponentResources resources;
	@Inject
	private SelectModelService selectModelService;
	@Inject
	private StaffService staffService;
	@Inject
	private AppService appService;
	@Inject
	private CompanyService companyService;

	/**
	 * Protected so subclasses can log directly; logPage below builds on appLogger.
	 */
	@Inject
	protected Logger logger;
	@Inject
	protected AppLogger appLogger;

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * Setters write through to the session attribute, so a value set here is seen by other
	 * components on later requests in the same session.
	 */
	public void setCurrentCompanyId(Long currentCompanyId) {
		this.currentCompanyId = currentCompanyId;
	}

	public void setCurrentCompanyCode(String currentCompanyCode) {
		this.currentCompanyCode = currentCompanyCode;
	}

	public void setCurrentUserId(Long currentUserId) {
		this.currentUserId = currentUserId;
	}

	public void setCurrentUsername(String currentUsername) {
		this.currentUsername = currentUsername;
	}

	public void setCurrentUserDisplayName(String currentUserDisplayName) {
		this.currentUserDisplayName = currentUserDisplayName;
	}

	/**
	 * Asks AppService for the config on each call; nothing is cached in the component.
	 */
	public AppConfig getAppConfig() {
		return appService.findAppConfig();
	}

	public boolean isShowUpdatePrompt() {
		AppConfig appConfig = getAppConfig();
		// Boolean.TRUE.equals makes a null flag count as false instead of failing on unboxing.
		return Boolean.TRUE.equals(appConfig.getShowUpdatePrompt());
	}

	public String getUpdatePrompt() {
		AppConfig appConfig = getAppConfig();
		return appConfig.getUpdatePrompt();
	}

	public Company getCurrentShowCompany() {
		return companyService.findCompany(currentShowCompanyId);
	}

	public Messages getMessages() {
		return messages;
	}

	/**
	 * Only Locale.TAIWAN counts as Chinese; any other locale, or null when no persistent locale is
	 * set, gives false.
	 */
	public boolean isChineseLocale() {
		return Locale.TAIWAN.equals(persistentLocaleService.get());
	}

	public SysLanguageType getLanguageType() {
		// Same test as isChineseLocale mapped to an enum: zh_TW gives CHINESE, while zh_CN or
		// en_US both give ENGLISH.
		Locale locale = persistentLocaleService.get();
		return Locale.TAIWAN.equals(locale) ? SysLanguageType.CHINESE : SysLanguageType.ENGLISH;
	}

	public ComponentResources getResources() {
		return resources;
	}

	public SelectModelService getSelectModelService() {
		return selectModelService;
	}

	public Long getCurrentCompanyId() {
		return currentCompanyId;
	}

	public String getCurrentCompanyCode() {
		return currentCompanyCode;
	}

	public void setCurrentCompanyName(String currentCompanyName) {
		this.currentCompanyName = currentCompanyName;
	}

	public String getCurrentCompanyName() {
		return currentCompanyName;
	}

	public void setCurrentShowCompanyId(Long currentShowCompanyId) {
		this.currentShowCompanyId = currentShowCompanyId;
	}

	public Long getCurrentShowCompanyId() {
		return currentShowCompanyId;
	}

	public Long getCurrentUserId() {
		return currentUserId;
	}

	public String getCurrentUsername() {
		return currentUsername;
	}

	public String getCurrentUserDisplayName() {
		return currentUserDisplayName;
	}

	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}

	public UserLevel getUserLevel() {
		return userLevel;
	}

    /**
     * Comparing from the constant side means a null userLevel yields false rather than an
     * exception; isAdminLevel works the same way.
     */
    public boolean isStaffLevel() {
        return UserLevel.STAFF.equals(userLevel);
    }

    public boolean isAdminLevel() {
        return UserLevel.ADMIN.equals(userLevel);
    }

	public Integer getGradingSeq() {
		return gradingSeq;
	}

	public void setGradingSeq(Integer gradingSeq) {
		this.gradingSeq = gradingSeq;
	}

	/**
	 * Either condition alone is enough: a user named "support" passes whatever its id, and the
	 * user whose id equals MAXIMUM_ADMIN_ID passes whatever its name.
	 */
	public boolean isSupportLevel() {
		if (!"support".equals(currentUsername)
			&& !ApplicationConstants.MAXIMUM_ADMIN_ID.equals(getCurrentUserId())) {
			return false;
		}
		return true;
	}

    /**
     * Needs both ADMIN level and a login company equal to SUPER_COMPANY_ID; an admin of any other
     * company gets false even while viewing the super company.
     */
    public boolean isSuperAdminLevel() {
        if (isAdminLevel() && isSuperCompany()) {
            return true;
        }
        return false;
    }

	public boolean isSuperCompany() {
		return Company.SUPER_COMPANY_ID.equals(currentCompanyId);
	}

    /**
     * True for every viewed company except the super company, including when no viewed company id
     * is set, since equals(null) is false.
     */
    public boolean isShowCompanyComponents() {
        return !Company.SUPER_COMPANY_ID.equals(getCurrentShowCompanyId());
    }

	public boolean isAdvancedMode() {
		return advancedMode;
	}

	public void setAdvancedMode(boolean advancedMode) {
		this.advancedMode = advancedMode;
	}

	public boolean isOpenAdvanced() {
		return openAdvanced;
	}

	public void setOpenAdvanced(boolean openAdvanced) {
		this.openAdvanced = openAdvanced;
	}

	public List<Long> getDepIds() {
		return depIds;
	}

	public void setDepIds(List<Long> depIds) {
		this.depIds = depIds;
	}

	public List<Long> getSupervisorIds() {
		return supervisorIds;
	}

	public void setSupervisorIds(List<Long> supervisorIds) {
		this.supervisorIds = supervisorIds;
	}

	/**
	 * Fixed strings handed to templates as they are; no locale or Messages lookup is applied.
	 */
	public String getDayOffLabel() {
		return "O-Day off";
	}

	public String getDateFormat() {
		return "YYYY-MM-DD";
	}

	public String getTimeFormat() {
		return "YYYY-MM-DD HH:MM";
	}

	/**
	 * These return shared constants from ApplicationConstants, so every component gets the same
	 * model instance.
	 */
	public SelectModel getYearModel() {
		return ApplicationConstants.YEAR_MODEL;
	}

	public SelectModel getMonthModel() {
		return ApplicationConstants.MONTH_MODEL;
	}

	public SelectModel getIncreaseModel() {
		return ApplicationConstants.INCREASE_MODEL_FOR_REPORT;
	}

	public SelectModel getCutoffDateModel() {
		return ApplicationConstants.CUTOFF_DATE_MODEL;
	}

	public SelectModel getSelectHourModel() {
		return ApplicationConstants.SELECT_HOUR_MODEL;
	}

	/**
	 * The message key is the runtime subclass's simple name, so a subclass named Foo reads the key
	 * Foo from its message catalog.
	 */
	public String getBlockInfoLabel() {
		return messages.get(getClass().getSimpleName());
	}

	/**
	 * Scoped to the viewed company, read from the session at call time, so switching that company
	 * changes the options on the next render.
	 */
	public SelectModel getStaffModel() {
		return selectModelService.getStaffModel(getCurrentShowCompanyId());
	}

	public SelectModel getRosterStaffModel() {
		return selectModelService.getRosterStaffModel(getCurrentShowCompanyId());
	}

	public SelectModel getAllCompanyModel() {
		return selectModelService.getAllCompanyModel();
	}

	public SelectModel getCompanyModel() {
		return selectModelService.getCompanyModel();
	}

	public SelectModel getPositionModel() {
		return selectModelService.getPositionModel(getCurrentShowCompanyId());
	}

	public SelectModel getMoveReasonModel() {
		return selectModelService.getMoveReasonModel();
	}

	public SelectModel getGradingModel() {
		return selectModelService.getGradingModel(getCurrentShowCompanyId());
	}

	/**
	 * Overload for callers that need gradings of a company other than the viewed one.
	 */
	public SelectModel getGradingModel(Long companyId) {
		return selectModelService.getGradingModel(companyId);
	}

	public SelectModel getDivisionModel() {
		return selectModelService.getDivisionModel(getCurrentShowCompanyId());
	}

	public SelectModel getDepartmentModel() {
		// Passes the session depIds along with the company id, so the department list depends on
		// what was last stored there.
		return selectModelService.getDepartmentModel(getCurrentShowCompanyId(), depIds);
	}

	public SelectModel getRosterTypeModel() {
		return selectModelService.getRosterTypeModel(getCurrentShowCompanyId());
	}

	public SelectModel getRosterType2Model() {
		return selectModelService.getRosterType2Model(getCurrentShowCompanyId());
	}

	public SelectModel getLeaveTypeModel() {
		return selectModelService.getLeaveTypeModel(getCurrentShowCompanyId());
	}

	public SelectModel getCompanyPlaceModel() {
		return selectModelService.getCompanyPlaceModel(getCurrentShowCompanyId());
	}

	public SelectModel getRoleModel() {
		return selectModelService.getRoleModel(getCurrentShowCompanyId());
	}

	public SelectModel getBankModel() {
		return selectModelService.getBankModel();
	}

	public SelectModel getAttCalMethodModel() {
		return selectModelService.getAttCalMethodModel();
	}

	/**
	 * Read access needs both the viewed company's staff module switch and the role's read flag;
	 * each call reloads the company through getCurrentShowCompany.
	 */
	public boolean canReadStaff() {
		if (getCurrentShowCompany().getOpenStaff() && role.getReadStaff()) {
			return true;
		}
		return false;
	}

	public boolean canEditStaff() {
		// Edit and delete checks repeat the company switch and also require read access, so a role
		// with editStaff but without readStaff gets false.
		if (getCurrentShowCompany().getOpenStaff() && role.getEditStaff() && canReadStaff()) {
			return true;
		}
		return false;
	}

	public boolean canDeleteStaff() {
		if (getCurrentShowCompany().getOpenStaff() && role.getDeleteStaff() && canReadStaff()) {
			return true;
		}
		return false;
	}

	/**
	 * Roster, attendance, OT, work-at-holiday, leave, public-holiday and punch-card checks follow
	 * the same read, edit and delete pattern as staff.
	 */
	public boolean canReadRoster() {
		if (getCurrentShowCompany().getOpenRoster() && role.getReadRoster()) {
			return true;
		}
		return false;
	}

	public boolean canEditRoster() {
		if (getCurrentShowCompany().getOpenRoster() && role.getEditRoster() && canReadRoster()) {
			return true;
		}
		return false;
	}

	public boolean canDeleteRoster() {
		if (getCurrentShowCompany().getOpenRoster() && role.getDeleteRoster() && canReadRoster()) {
			return true;
		}
		return false;
	}

	public boolean canReadAttendance() {
		if (getCurrentShowCompany().getOpenAttendance() && role.getReadAttendance()) {
			return true;
		}
		return false;
	}

	public boolean canEditAttendance() {
		if (getCurrentShowCompany().getOpenAttendance() && role.getEditAttendance() && canReadAttendance()) {
			return true;
		}
		return false;
	}

	public boolean canDeleteAttendance() {
		if (getCurrentShowCompany().getOpenAttendance() && role.getDeleteAttendance() && canReadAttendance()) {
			return true;
		}
		return false;
	}

	public boolean canReadOT() {
		if (getCurrentShowCompany().getOpenOT() && role.getReadOT()) {
			return true;
		}
		return false;
	}

	public boolean canEditOT() {
		if (getCurrentShowCompany().getOpenOT() && role.getEditOT() && canReadOT()) {
			return true;
		}
		return false;
	}

	public boolean canDeleteOT() {
		if (getCurrentShowCompany().getOpenOT() && role.getDeleteOT() && canReadOT()) {
			return true;
		}
		return false;
	}

	public boolean canReadWorkAtHoliday() {
		if (getCurrentShowCompany().getOpenWorkAtHoliday() && role.getReadWorkAtHoliday()) {
			return true;
		}
		return false;
	}

	public boolean canEditWorkAtHoliday() {
		if (getCurrentShowCompany().getOpenWorkAtHoliday() && role.getEditWorkAtHoliday() && canReadWorkAtHoliday()) {
			return true;
		}
		return false;
	}

	public boolean canDeleteWorkAtHoliday() {
		if (getCurrentShowCompany().getOpenWorkAtHoliday() && role.getDeleteWorkAtHoliday() && canReadWorkAtHoliday()) {
			return true;
		}
		return false;
	}

	public boolean canReadLeave() {
		if (getCurrentShowCompany().getOpenLeave() && role.getReadLeave()) {
			return true;
		}
		return false;
	}

	public boolean canEditLeave() {
		if (getCurrentShowCompany().getOpenLeave() && role.getEditLeave() && canReadLeave()) {
			return true;
		}
		return false;
	}

	public boolean canDeleteLeave() {
		if (getCurrentShowCompany().getOpenLeave() && role.getDeleteLeave() && canReadLeave()) {
			return true;
		}
		return false;
	}

	public boolean canReadPublicHoliday() {
		if (getCurrentShowCompany().getOpenPublicHoliday() && role.getReadPublicHoliday()) {
			return true;
		}
		return false;
	}

	public boolean canEditPublicHoliday() {
		if (getCurrentShowCompany().getOpenPublicHoliday() && role.getEditPublicHoliday() && canReadPublicHoliday()) {
			return true;
		}
		return false;
	}

	public boolean canDeletePublicHoliday() {
		if (getCurrentShowCompany().getOpenPublicHoliday() && role.getDeletePublicHoliday() && canReadPublicHoliday()) {
			return true;
		}
		return false;
	}

	public boolean canReadPunchCard() {
		if (getCurrentShowCompany().getOpenPunchCard() && role.getReadPunchCard()) {
			return true;
		}
		return false;
	}

	public boolean canEditPunchCard() {
		if (getCurrentShowCompany().getOpenPunchCard() && role.getEditPunchCard() && canReadPunchCard()) {
			return true;
		}
		return false;
	}

	public boolean canDeletePunchCard() {
		if (getCurrentShowCompany().getOpenPunchCard() && role.getDeletePunchCard() && canReadPunchCard()) {
			return true;
		}
		return false;
	}

	/**
	 * Salary has only read and edit checks, with edit again requiring read.
	 */
	public boolean canReadSalary() {
		if (getCurrentShowCompany().getOpenSalary() && role.getReadSalary()) {
			return true;
		}
		return false;
	}

	public boolean canEditSalary() {
		if (getCurrentShowCompany().getOpenSalary() && role.getEditSalary() && canReadSalary()) {
			return true;
		}
		return false;
	}

	/**
	 * Report has only a read check, needing the company switch and the role's read flag.
	 */
	public boolean canReadReport() {
		if (getCurrentShowCompany().getOpenReport() && role.getReadReport()) {
			return true;
		}
		return false;
	}

	public boolean opanAllSensitiveInformation() {
		// Only SensitiveInformationType.ALL passes here.
		return SensitiveInformationType.ALL.equals(role.getSensitiveInformationType());
	}

	public boolean opanSomeSensitiveInformation() {
		// ALL or SOME both pass, so any role that passes the ALL check also passes this one.
		if (SensitiveInformationType.ALL.equals(role.getSensitiveInformationType())
			|| SensitiveInformationType.SOME.equals(role.getSensitiveInformationType())) {
			return true;
		}
		return false;
	}

	public String getAlertConfirmed() {
		// Confirmation texts are picked by isChineseLocale and written inline rather than read
		// from Messages, so only the Taiwan locale gets the Chinese text.
		return isChineseLocale() ? "您確定要確認嗎?" : "Are you sure to confirmed?";
	}

	public String getAlertValid() {
		return isChineseLocale() ? "您確定要設置成有效嗎?" : "Are you sure to set valid?";
	}

	public String getAlertDelete() {
		return isChineseLocale() ? "您確定要刪除嗎?" : "Are you sure to delete?";
	}

	public String getAlertExceededApproved() {
		return isChineseLocale() ? "已超過配額，你確定要批准嗎?" : "Has exceeded quotas, are you sure to approved?";
	}

	public String getAlertCopyHoliday() {
		return isChineseLocale() ? "您確定要複製上一年度的公共假期嗎?" : "Are you sure to copy previous year holidays?";
	}

	public String getAlertAutoRoster() {
		return isChineseLocale() ? "您確定要自動編更嗎?" : "Are you sure to auto set roster?";
	}

	public boolean canConfirmed() {
		// Only YesOrNo.YES grants this; NO or an unset value gives false.
		return YesOrNo.YES.equals(role.getCanConfirmed());
	}

	protected void logPage(String description) {
		// Convenience overload that logs with no data object attached.
		logPage(description, null);
	}

	protected void logPage(String description, Object dataObj) {
		// getClass gives the runtime subclass, so a page class Foo logs under category "page/Foo".
		String category = new StringBuilder("page/").append(getClass().getSimpleName()).toString();
		appLogger.log(category, description, dataObj);
	}
}
