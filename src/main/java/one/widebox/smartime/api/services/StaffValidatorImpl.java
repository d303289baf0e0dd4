/*
 * Checks staff identity for the Smartime API and builds StaffProfile objects in three ways: by
 * company and staff id, by a stored client session token, or by staff number and password.
 * Profiles carry an enable flag that is true only for ACTIVE or PROBATION staff whose account
 * status is NORMAL, plus HR and approver flags. A successful password login also replaces the
 * staff member's stored base32 secret and returns the new one in the profile.
 */
package one.widebox.smartime.api.services;

import java.util.Arrays;
import java.util.Date;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffClientSession;
import mo.com.widebox.jchr.entities.StaffSecret;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.TokenStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.PasswordService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.smartime.api.dtos.StaffProfile;
import one.widebox.smartime.api.utils.SmartCodeHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class StaffValidatorImpl implements StaffValidator {
    @Inject
    private Dao dao;
    @Inject
    private PasswordService passwordService;
    @Inject
    private TimeSupport timeSupport;
    @Inject
    private AppService appService;


    @Override
    public boolean validate(Long companyId, Long staffId) {
        // Matches only staff of the given company whose status is ACTIVE or PROBATION; the account
        // status is not consulted here.
        Staff staff = dao.find(Staff.class, Arrays.asList(new Criterion[]{Restrictions.eq("company.id", companyId),
                Restrictions.idEq(staffId), Restrictions.in("staffStatus", new Object[]{StaffStatus.ACTIVE, StaffStatus.PROBATION})}));
        if (staff != null) {
            return true;
        }
        return false;
    }

    @Override
    public StaffProfile findStaffProfile(String token) {
        Date now = timeSupport.getCurrentTime();
        // A session qualifies only if its token matches, its status is VALID and its validTime is
        // at or after now, so a session expiring exactly now still passes.
        StaffClientSession clientSession = dao.findOne(StaffClientSession.class,
                Arrays.asList(new SimpleExpression[]{Restrictions.eq("token", token),
                        Restrictions.ge("validTime", now), Restrictions.eq("status", TokenStatus.VALID)}));

        // A result with a null id is treated the same as no result.
        if (clientSession == null || clientSession.getId() == null) {
            return null;
        }
        Long companyId = clientSession.getCompanyId();
        Long staffId = clientSession.getStaffId();
        // This lookup has no status filter, so a session belonging to an inactive staff member
        // still yields a profile, with enable set to false.
        Staff staff = findStaff(staffId, companyId);
        if (staff == null) {
            return null;
        }

        StaffProfile profile = new StaffProfile();
        profile.setDeviceId(clientSession.getDeviceId());
        profile.setCompanyId(companyId);
        profile.setStaffId(staffId);
        profile.setName(staff.getPreferredName());
        boolean staffActive = StaffStatus.ACTIVE.equals(staff.getStaffStatus()) || StaffStatus.PROBATION.equals(staff.getStaffStatus());
        boolean accountActive = AccountStatus.NORMAL.equals(staff.getStatus());
        profile.setEnable(staffActive && accountActive);

        // 判斷是否用戶是HR
        profile.setManager(YesOrNo.YES.equals(staff.getSmartimeHrManager()));
        // 判断是否用戶是审批领导
        profile.setApprovalLeave(appService.isManager(staffId));
        // 生日
        profile.setBirthdate(staff.getBirthdate());
        // Unlike login, this profile carries the device id, token and expiry from the session, and
        // no base32 secret.
        profile.setToken(clientSession.getToken());
        profile.setTokenValidTime(clientSession.getValidTime());
        return profile;
    }

    private Staff findStaff(Long staffId, Long companyId) {
        return dao.find(Staff.class, Arrays.asList(new Criterion[]{Restrictions.idEq(staffId), Restrictions.eq("company.id", companyId)}));
    }

    @Override
    public StaffProfile login(Long companyId, String staffNo, String password) {
        // The password is compared as its digest against the stored digest column, so a wrong
        // password, staff number or company all give the same null result.
        String digest = passwordService.digest(password);
        Staff staff = dao.find(Staff.class, Arrays.asList(new SimpleExpression[]{Restrictions.eq("company.id", companyId),
                Restrictions.eq("staffNo", staffNo), Restrictions.eq("digest", digest)}));
        if (staff == null) {
            return null;
        }

        boolean staffActive = StaffStatus.ACTIVE.equals(staff.getStaffStatus()) || StaffStatus.PROBATION.equals(staff.getStaffStatus());
        boolean accountActive = AccountStatus.NORMAL.equals(staff.getStatus());

        StaffProfile profile = new StaffProfile();

        profile.setCompanyId(companyId);
        profile.setStaffId(staff.getId());
        profile.setName(staff.getPreferredName());
        profile.setEnable(staffActive && accountActive);
        // 判斷是否用戶是HR
        profile.setManager(YesOrNo.YES.equals(staff.getSmartimeHrManager()));
        // 判断是否用戶是审批领导
        profile.setApprovalLeave(appService.isManager(staff.getId()));
        // 生日
        profile.setBirthdate(staff.getBirthdate());

        // The secret is regenerated even when enable is false, because this runs for any staff row
        // that matched the password.
        String base32Secret = updateBase32Secret(staff.getId());
        profile.setBase32Secret(base32Secret);
        return profile;
    }

    @Override
    public String updateBase32Secret(Long staffId) {
        // 更新base32Secret密钥
        StaffSecret staffSecret = dao.findOne(StaffSecret.class, Arrays.asList(new SimpleExpression[]{Restrictions.eq("staff.id", staffId)}));
        // The existing StaffSecret row found by staff id is reused, and every call overwrites its
        // secret with a fresh random value, so a previously returned secret no longer matches the
        // stored one.
        staffSecret.setStaffId(staffId);
        String base32Secret = SmartCodeHelper.generateRandomBase32Secret();
        staffSecret.setBase32Secret(base32Secret);
        dao.saveOrUpdate(staffSecret);
        return base32Secret;
    }
}
