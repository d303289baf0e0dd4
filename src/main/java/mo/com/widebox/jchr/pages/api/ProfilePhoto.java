/*
 * Streams a staff member's photo as a JPEG to a scan device. The path must carry exactly three
 * values: device id, device secret and staff id. The device is looked up from its id and secret.
 * The photo is served only if it exists and its staff member belongs to the device's company.
 * Every failing step returns the same 404 constant.
 */
package mo.com.widebox.jchr.pages.api;

import mo.com.widebox.jchr.base.ApiPage;
import mo.com.widebox.jchr.entities.StaffPhoto;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.privonor.tapestry5.ImageStreamResponse;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;
import one.widebox.smartime.api.services.scanpoint.DeviceValidator;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ProfilePhoto extends ApiPage {
    @Inject
    private DeviceValidator deviceValidator;

    @Inject
    private StaffService staffService;

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Both fewer and more than three values are rejected.
        if (eventContext.getCount() != 3) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        String deviceId, deviceSecret;
        Long staffId;

        try {
            deviceId = eventContext.get(String.class, 0);
            deviceSecret = eventContext.get(String.class, 1);
            staffId = eventContext.get(Long.class, 2);
        } catch (Throwable e) {
            // A value that cannot be converted, such as a non-numeric staff id, is answered with
            // 404.
            return ApplicationConstants.HTTP_ERROR_404;
        }

        DeviceProfile deviceProfile = deviceValidator.findDeviceProfile(deviceId, deviceSecret);


        // A null profile means the id and secret did not match a device.
        if (deviceProfile == null) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        StaffPhoto photo = staffService.findStaffPhoto(staffId);
        // A null photo id means no photo is stored. The company comparison keeps a device from
        // reading photos of staff in other companies.
        if (photo.getId() == null || !deviceProfile.getCompanyId().equals(photo.getStaff().getCompanyId())) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        // The name comes from the staff id, for example 42 gives "42.jpg".
        String filename = staffId + ".jpg";

        return new ImageStreamResponse(photo.getData(), filename);
    }
}
