/*
 * Turns a device id and secret into a DeviceProfile for an ENABLED punch client device, or returns
 * null when no such device is found.
 */
package one.widebox.smartime.api.services.scanpoint;

import java.util.Arrays;

import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.enums.PunchClientDeviceStatus;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class DeviceValidatorImpl implements DeviceValidator {
    @Inject
    private Dao dao;

    @Override
    public DeviceProfile findDeviceProfile(String deviceId, String deviceSecret) {
        // All three conditions must hold, so a disabled device or a wrong secret is
        // indistinguishable from an unknown device id.
        PunchClientDevice clientDevice = dao.findOne(PunchClientDevice.class,
                Arrays.asList(new SimpleExpression[]{Restrictions.eq("deviceId", deviceId),
                        Restrictions.eq("deviceSecret", deviceSecret),
                        Restrictions.eq("status", PunchClientDeviceStatus.ENABLED)}));

        // A result with a null id counts as no match.
        if (clientDevice.getId() == null) {
            return null;
        }
        // Only the database id, company id, device id and display name are copied; the secret
        // stays out of the profile.
        DeviceProfile profile = new DeviceProfile();
        profile.setId(clientDevice.getId());
        profile.setCompanyId(clientDevice.getCompanyId());
        profile.setDeviceId(clientDevice.getDeviceId());
        profile.setDeviceDisplayName(clientDevice.getDeviceDisplayName());
        return profile;
    }
}
