/*
 * Signs in either an admin user or a staff member by company code, username and password. On
 * success it fills session attributes with company, shown company, user level, grading, identity,
 * role, mode flags and the department and supervisor scope, and onSuccess then goes to Home.
 * Failed checks record a form error and change no session field. The session is invalidated only
 * after credentials pass and before these fields are assigned.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mo.com.widebox.jchr.base.PublicPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.UserLevel;
import mo.com.widebox.jchr.internal.LoginProfile;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.StaffService;
import mo.com.widebox.jchr.services.UserService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.annotations.SessionState;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Login extends PublicPage {
  /**
   * Each field is stored under the named session attribute, so values set during login outlive
   * this request.
   */
  @SessionAttribute("app.company.id")
  private Long currentCompanyId;
  @SessionAttribute("app.company.code")
  private String currentCompanyCode;
  @SessionAttribute("app.company.name")
  private String currentCompanyName;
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
  @SessionState
  private Role role;
  @SessionAttribute("advancedMode")
  private boolean advancedMode;
  @SessionAttribute("openAdvanced")
  private boolean openAdvanced;


  @SessionAttribute("depIds")
  private List<Long> depIds;
  @SessionAttribute("supervisorIds")
  private List<Long> supervisorIds;

  @Component
  private Form loginForm;

  @Inject
  private UserService userService;
  @Inject
  private StaffService staffService;
  @Inject
  private CompanyService companyService;
  @Inject
  private AppService appService;
  @Inject
  private WebSupport webSupport;
  @Inject
  private Messages messages;
  /**
   * The profile is persisted so that entered values survive the redisplay after a failed login.
   * onActivate creates it when it is absent.
   */
  @Persist
  @Property
  private LoginProfile loginProfile;


  public void onValidateFromLoginForm() {
    // Stops when field validation already failed, for example on a missing required field, so the
    // trims below are not reached.
    if (loginForm.getHasErrors()) return;
    // The company code is trimmed and uppercased before lookup, so " ab " is looked up as "AB".
    String companyCode = StringHelper.toUpperCase(loginProfile.getCompanyCode().trim());
    Company company = companyService.findUniqueCompanyByCodeForLogin(companyCode);
    if (company == null) {
      loginForm.recordError(messages.get("companyCode-wrong"));
      return;
    }
    Long companyId = company.getId();
    String username = loginProfile.getUsername().trim();
    UserLevel level = loginProfile.getUserLevel();
    String password = loginProfile.getPassword();
    // Only the ADMIN level takes the admin path; any other level, null included, is checked as
    // staff.
    if (UserLevel.ADMIN.equals(level)) {
      //admin
      User user = userService.login(companyId, username, password);
      if (user == null) {
        loginForm.recordError(messages.get("not-match"));
        return;
      } else if (AccountStatus.DISABLED.equals(user.getStatus())) {
        loginForm.recordError(messages.get("account-disabled"));
        return;
      }

      webSupport.invalidateSession();
      depIds = new ArrayList<Long>();
      supervisorIds = new ArrayList<Long>();
      currentCompanyId = user.getCompanyId();
      currentCompanyCode = user.getCompanyCode();
      currentCompanyName = user.getCompanyEngName();
      currentShowCompanyId = currentCompanyId;
      userLevel = UserLevel.ADMIN;
      // A grading sequence is kept only when a grading is assigned; otherwise it is null.
      gradingSeq = user.getGradingId() == null ? null : user.getGradingSeq();

      currentUserId = user.getId();
      currentUsername = user.getUsername();
      currentUserDisplayName = user.getUsername();
      // The admin role is built by handleAdminRole from the user and the company's default role.
      role = appService.handleAdminRole(user, companyService.findRole(Role.DEFAULT_ID));
      // Admins always get advanced mode. Staff get it switched off, and openAdvanced is set only
      // for managers.
      advancedMode = true;
      openAdvanced = false;
      logUserLoginOK("login", "admin login OK");
    } else {
      //staff
      Staff staff = staffService.login(companyId, username, password);
      if (staff == null) {
        loginForm.recordError(messages.get("not-match-staff"));
        return;
      } else if (AccountStatus.DISABLED.equals(staff.getStatus())) {
        loginForm.recordError(messages.get("account-disabled"));
        return;
      }
      webSupport.invalidateSession();

      depIds = new ArrayList<Long>();
      supervisorIds = new ArrayList<Long>();
      currentCompanyId = staff.getCompanyId();
      currentCompanyCode = staff.getCompanyCode();
      currentCompanyName = staff.getCompanyText();
      currentShowCompanyId = currentCompanyId;
      userLevel = UserLevel.STAFF;

      gradingSeq = staff.getGradingId() == null ? null : staff.getGradingSeq();

      currentUserId = staff.getId();
      currentUsername = staff.getStaffNo();
      currentUserDisplayName = staff.getChiName();
      role = staff.getRole();
      advancedMode = false;
      openAdvanced = appService.isManager(currentUserId);
      // The first list holds department ids and the second supervisor ids. The result must contain
      // at least two lists, or next() throws NoSuchElementException.
      Iterator<List<Long>> iterator = appService.findDepIdsAndSupervisorIds(currentUserId).iterator();
      depIds = iterator.next();
      supervisorIds = iterator.next();
      // A staff member who manages no department gets a one-element list with their own
      // department.
      depIds = !depIds.isEmpty() ? depIds : Arrays.asList(staff.getDepartmentId());
      logUserLoginOK("login", "staff login OK");
    }
  }

  /**
   * Writes an audit line with the client IP, company and user identity; the password is not
   * included.
   */
  private void logUserLoginOK(String category, String remark) {
    appLogger.log(category, remark + ", IP= " + webSupport.getIpAddress() + ", companyId=" + currentCompanyId + ", companyCode= " + currentCompanyCode + ", userId=" + currentUserId + ", username=" + currentUsername);
  }


  /**
   * Runs only when validation recorded no error, so the session fields are already set.
   */
  public Object onSuccess() {
    logger.info("onSuccess(), Login OK, currentUserId=" + currentUserId);
    return Home.class;

  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    if (loginProfile == null) {
      loginProfile = new LoginProfile();
    }
    return null;
  }

  @Override
  public void beginRender() {
    super.beginRender();
    logger.info("beginRender(), currentUserId=" + currentUserId);
    // A user who is already logged in is sent to Home instead of seeing the form.
    if (currentUserId != null) {
      throw new RedirectException(Home.class);
    }

  }
}
