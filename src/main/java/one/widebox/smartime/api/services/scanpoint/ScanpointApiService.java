/*
 * Device API operations, each taking the caller's profile and a data string and returning a
 * response. The executor reaches them by method name, so renaming one changes the API name a
 * device must send.
 */
package one.widebox.smartime.api.services.scanpoint;

import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;

public interface ScanpointApiService {
	ResponseMessage registerDevice(DeviceProfile deviceProfile, String param);

	ResponseMessage findDevice(DeviceProfile deviceProfile, String param);

	ResponseMessage updateBase32Secret(DeviceProfile deviceProfile, String param);

	ResponseMessage listStaff(DeviceProfile deviceProfile, String param);

	ResponseMessage uploadPunchCards(DeviceProfile deviceProfile, String param);

	ResponseMessage punchWithCode(DeviceProfile deviceProfile, String param);
}
