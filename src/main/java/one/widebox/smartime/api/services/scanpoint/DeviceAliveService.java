/*
 * Contract for recording a device's latest visit; the executor calls it after each validated call.
 */
package one.widebox.smartime.api.services.scanpoint;

import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;

public interface DeviceAliveService {
	void updateLastVisitTime(DeviceProfile deviceProfile);
}
