/*
 * Backs the scanpoint device API: it checks HR manager logins, registers and looks up punch
 * devices with their secrets, lists staff changed since a given time for device sync, and stores
 * punch cards. Punch cards come from two paths: records uploaded by a device, and one-time numeric
 * codes checked on the server. Every read and write goes through the injected Dao. The
 * device-facing methods take a DeviceProfile, whose company id scopes the staff queries and whose
 * display name becomes the punch terminal. Both createPunchCard overloads cut the time down to the
 * minute and keep the exact time as originalTime.
 */
package one.widebox.smartime.api.services.scanpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffPhoto;
import mo.com.widebox.jchr.entities.StaffSecret;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.PunchCardMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.enums.PunchClientDeviceStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.api.ProfilePhoto;
import mo.com.widebox.jchr.services.PasswordService;
import mo.com.widebox.jchr.services.UserService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;
import one.widebox.smartime.api.dtos.scanpoint.PunchCardRequestDto;
import one.widebox.smartime.api.dtos.scanpoint.PunchCodeResponseWrapper;
import one.widebox.smartime.api.dtos.scanpoint.PunchCodeResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.scanpoint.RegisterDeviceResponseWrapper;
import one.widebox.smartime.api.dtos.scanpoint.RegisterDeviceResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.scanpoint.StaffResponseDto;
import one.widebox.smartime.api.utils.SmartCodeHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Fills in the protected hooks declared by AbstractScanpointApiService.
 */
public class ScanpointApiServiceImpl extends AbstractScanpointApiService {
    @Inject
    private Dao dao;

    @Inject
    private PasswordService passwordService;

    @Inject
    private UserService userService;

    @Inject
    private WebSupport webSupport;

    /**
     * Matches on both company and id, so a staff id that belongs to another company finds nothing.
     * Callers then test for null or a null id.
     */
    private Staff findStaff(Long companyId, Long staffId) {
        Object o = dao.findOne(Staff.class, Arrays.asList(
                Restrictions.eq("company.id", companyId),
                Restrictions.idEq(staffId)
        ));
        return (Staff) o;
    }

    @Override
    protected boolean hrManagerLogin(Long companyId, String staffNo, String password) {

        if ("support".equals(staffNo)) {
            User user = userService.login(Company.SUPER_COMPANY_ID, staffNo, password);
            if (user != null) {
                return true;
            }
        }


        // The password is digested first and matched against the stored digest, together with
        // company and staff number, so the plain password is never compared directly.
        String digest = passwordService.digest(password);
        Staff staff = dao.find(Staff.class, Arrays.asList(
                Restrictions.eq("company.id", companyId),
                Restrictions.eq("staffNo", staffNo),
                Restrictions.eq("digest", digest)
        ));

        if (staff == null) {
            return false;
        }

        // The company must have NORMAL status before any staff flag is looked at.
        Company company = dao.findById(Company.class, companyId);
        boolean companyActive = AccountStatus.NORMAL.equals(company.getStatus());
        if (!companyActive) {
            return false;
        }

        // Staff count as active in ACTIVE or PROBATION. All three flags must hold, so a probation
        // staff member with a NORMAL account is still refused unless smartimeHrManager is YES.
        boolean staffActive = StaffStatus.ACTIVE.equals(staff.getStaffStatus()) || StaffStatus.PROBATION.equals(staff.getStaffStatus());
        boolean accountActive = AccountStatus.NORMAL.equals(staff.getStatus());
        boolean hrManager = YesOrNo.YES.equals(staff.getSmartimeHrManager());

        if (staffActive && accountActive && hrManager) {
            return true;
        }

        return false;
    }

    @Override
    protected RegisterDeviceResponseWrapper registerDevice(Long companyId, String deviceId, String deviceDisplayName) {

        // A device is identified by the pair of company and deviceId. A result with a null id is
        // treated as a new device.
        PunchClientDevice punchClientDevice =
                dao.findOne(PunchClientDevice.class,
                        Arrays.asList(
                                Restrictions.eq("company.id", companyId),
                                Restrictions.eq("deviceId", deviceId)
                        )
                );
        // On re-registration only the display name changes. The stored secrets are returned
        // unchanged, so registering again does not rotate them.
        if (punchClientDevice.getId() != null) {
            punchClientDevice.setDeviceDisplayName(deviceDisplayName);
            dao.saveOrUpdate(punchClientDevice);
            return new RegisterDeviceResponseWrapperBuilder()
                    .setId(punchClientDevice.getId())
                    .setDeviceSecret(punchClientDevice.getDeviceSecret())
                    .setBase32Secret(punchClientDevice.getBase32Secret())
                    .create();
        }

        // A new device starts ENABLED with a fresh random device secret and base32 secret. The id
        // in the response is read after saveOrUpdate, once it has been assigned.
        PunchClientDevice device = new PunchClientDevice();
        device.setCompanyId(companyId);
        device.setDeviceId(deviceId);
        device.setStatus(PunchClientDeviceStatus.ENABLED);
        String deviceSecret = StringHelper.generateRandomString();
        String base32Secret = SmartCodeHelper.generateRandomBase32Secret();
        device.setDeviceSecret(deviceSecret);
        device.setBase32Secret(base32Secret);
        device.setDeviceDisplayName(deviceDisplayName);

        dao.saveOrUpdate(device);

        return new RegisterDeviceResponseWrapperBuilder()
                .setId(device.getId())
                .setDeviceSecret(deviceSecret)
                .setBase32Secret(base32Secret)
                .create();

    }

    @Override
    protected RegisterDeviceResponseWrapper findDevice(Long companyId, String deviceId) {
        // Uses the same lookup as registerDevice, but returns null instead of creating a device.
        // It also includes the display name.
        PunchClientDevice punchClientDevice =
                dao.findOne(PunchClientDevice.class,
                        Arrays.asList(
                                Restrictions.eq("company.id", companyId),
                                Restrictions.eq("deviceId", deviceId)
                        )
                );
        if (punchClientDevice.getId() != null) {
            return new RegisterDeviceResponseWrapperBuilder()
                    .setId(punchClientDevice.getId())
                    .setDeviceSecret(punchClientDevice.getDeviceSecret())
                    .setBase32Secret(punchClientDevice.getBase32Secret())
                    .setDeviceDisplayName(punchClientDevice.getDeviceDisplayName())
                    .create();
        }

        return null;
    }


    @Override
    protected String updateBase32Secret(Long punchClientDeviceId) {
        // Replaces the device's base32 secret with a new random one and returns it, so the old
        // secret no longer matches what is stored.
        PunchClientDevice device = dao.findById(PunchClientDevice.class, punchClientDeviceId);
        String base32Secret = SmartCodeHelper.generateRandomBase32Secret();
        device.setBase32Secret(base32Secret);
        dao.saveOrUpdate(device);

        return base32Secret;
    }

    @Override
    protected StaffResponseDto[] listStaffDtoUpdatedAfter(DeviceProfile deviceProfile, Date time) {

        // With no time given, the query falls back to the fixed cutoff from
        // CalendarHelper.firstDayOfYear(2000), so it always has a lower bound.
        if (time == null) {
            time = CalendarHelper.firstDayOfYear(2000);
        }

        Long companyId = deviceProfile.getCompanyId();
        List<StaffResponseDto> dtos = new ArrayList<>();
        // Only ACTIVE or PROBATION staff are listed. The ge test is inclusive, so a row updated
        // exactly at the given time is sent again. Ordering by id keeps the output in a stable
        // order.
        List<Staff> list = dao.list(Staff.class, Arrays.asList(
                Restrictions.in("staffStatus", new Object[]{StaffStatus.ACTIVE, StaffStatus.PROBATION}),
                Restrictions.eq("company.id", companyId),
                Restrictions.ge("lastUpdateTime", time)
        ), Order.asc("id"));
        for (Staff staff : list) {
            dtos.add(convert(deviceProfile, staff));
        }
        return dtos.toArray(new StaffResponseDto[]{});
    }


    @Override
    protected void save(DeviceProfile deviceProfile, PunchCardRequestDto[] dtos) {
        // Each entry is saved on its own, in array order. Entries with no time or an unknown staff
        // id are skipped, and the rest are still saved.
        for (PunchCardRequestDto dto : dtos) {
            save(deviceProfile, dto);
        }
    }

    private void save(DeviceProfile deviceProfile, PunchCardRequestDto dto) {
        Long companyId = deviceProfile.getCompanyId();
        // The device display name is stored as the punch card's terminal.
        String terminal = deviceProfile.getDeviceDisplayName();

        PunchCard punchCard = createPunchCard(companyId, dto.getStaffId(), dto.getTime(), terminal);

        if (punchCard != null) {
            dao.saveOrUpdate(punchCard);
        }
    }

    /**
     * Zeroes seconds and milliseconds using the default time zone calendar. For example,
     * 09:15:42.317 becomes 09:15:00.000.
     */
    private Date accurateToMinute(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private PunchCard createPunchCard(Long companyId, Long staffId, Date originalTime, String terminal) {
        // Returns null for a missing time or for staff not found in the company. save() skips a
        // null result.
        if (originalTime == null) {
            System.out.println("originalTime null");
            return null;
        }

        Staff staff = findStaff(companyId, staffId);
        if (staff == null || staff.getId() == null) {
            System.out.println("staff null");
            return null;
        }

        Date time = accurateToMinute(originalTime);
        // The lookup uses the exact, untruncated originalTime. The record it returns is
        // overwritten with IC method and VALID status, so a punch sent again with the same staff
        // and timestamp targets the same match.
        PunchCard punchCard = dao.findOne(PunchCard.class, Arrays.asList(
                Restrictions.eq("staff.id", staffId),
                Restrictions.eq("originalTime", originalTime)
        ));
        punchCard.setStaffId(staff.getId());
        punchCard.setOriginalTime(originalTime);
        punchCard.setTime(time);
        punchCard.setTerminal(terminal);
        punchCard.setMethod(PunchCardMethod.IC);
        punchCard.setStatus(PunchCardStatus.VALID);
        return punchCard;
    }


    /**
     * The name comes from the preferred name, and all three card numbers are copied.
     */
    private StaffResponseDto convert(DeviceProfile deviceProfile, Staff staff) {
        StaffResponseDto dto = new StaffResponseDto();
        dto.setId(staff.getId());
        dto.setStaffNo(staff.getStaffNo());
        dto.setCardNo(staff.getCardNo());
        dto.setCardNo2(staff.getCardNo2());
        dto.setCardNo3(staff.getCardNo3());
        dto.setName(staff.getPreferredName());

        String photoUrl = getStaffPhotoUrl(deviceProfile, staff.getId());
        dto.setPhotoUrl(photoUrl);

        return dto;
    }

    private String getStaffPhotoUrl(DeviceProfile deviceProfile, Long staffId) {

        // A photo counts only if its data is not null. A result with a null id means there is no
        // URL.
        StaffPhoto photo = dao.findOne(StaffPhoto.class, Arrays.asList(
                Restrictions.eq("staff.id", staffId),
                Restrictions.isNotNull("data")
        ));

        if (photo.getId() == null) {
            return null;
        }

        // The ProfilePhoto page link carries the device id, the device secret and the staff id as
        // context, so the URL itself holds this device's credentials.
        String photoUrl = webSupport.createPageRenderLinkUrl(ProfilePhoto.class,
                new Object[]{deviceProfile.getDeviceId(),
                deviceProfile.getDeviceSecret(),
                staffId}
        );

        return photoUrl;
    }

    @Override
    protected PunchCodeResponseWrapper punchWithCode(DeviceProfile deviceProfile, long numericCode) {
        Date originalTime = new Date();
        long currentTimeMillis = originalTime.getTime();

        Long companyId = deviceProfile.getCompanyId();
        String terminal = deviceProfile.getDeviceDisplayName();

        Long staffId = SmartCodeHelper.findMemberSequence(numericCode);
        Staff staff = findStaff(companyId, staffId);
        // An unknown staff id gives an empty response instead of an error.
        if (staff.getId() == null) {
            return new PunchCodeResponseWrapper();
        }

        // The secret is looked up by staff id. A blank secret means codes cannot be verified, so
        // the method returns an empty response.
        StaffSecret staffSecret = dao.findOne(StaffSecret.class, Arrays.asList(
                Restrictions.eq("staff.id", staff.getId())
        ));
        String base32Secret = staffSecret.getBase32Secret();
        if (StringHelper.isBlank(base32Secret)) {
            return new PunchCodeResponseWrapper();
        }

        // Verification uses the milliseconds of the same Date that is stored as originalTime, so
        // the checked time and the recorded time agree.
        boolean ok = SmartCodeHelper.verify(staffId, base32Secret, currentTimeMillis, numericCode);
        if (ok) {

            PunchCard punchCard = createPunchCard(staff, originalTime, terminal);
            dao.saveOrUpdate(punchCard);

            // The response carries the minute-truncated time, for example 09:15 for a code checked
            // at 09:15:42.
            return new PunchCodeResponseWrapperBuilder()
                    .setStaffId(staffId)
                    .setTime(punchCard.getTime())
                    .create();
        }

        return new PunchCodeResponseWrapper();
    }

    /**
     * Always builds a new record marked CODE. Unlike the IC overload, it does no lookup of an
     * existing punch.
     */
    private PunchCard createPunchCard(Staff staff, Date originalTime, String terminal) {
        Date time = accurateToMinute(originalTime);

        PunchCard punchCard = new PunchCard();
        punchCard.setStaffId(staff.getId());
        punchCard.setOriginalTime(originalTime);
        punchCard.setTime(time);
        punchCard.setTerminal(terminal);
        punchCard.setMethod(PunchCardMethod.CODE);
        punchCard.setStatus(PunchCardStatus.VALID);
        return punchCard;
    }

}
