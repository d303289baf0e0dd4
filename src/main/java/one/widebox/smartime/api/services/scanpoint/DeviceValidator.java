/*
 * Contract for turning a device id and secret into its profile; the executor treats null as a
 * rejection.
 */
package one.widebox.smartime.api.services.scanpoint;

import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;

public interface DeviceValidator {
	DeviceProfile findDeviceProfile(String deviceId, String deviceSecret);
}
