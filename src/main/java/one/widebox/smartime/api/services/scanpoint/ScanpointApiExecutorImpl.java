/*
 * Runs a device's API call by looking up the ScanpointApiService method whose name equals apiName.
 * Before that, it settles which profile the call runs under. Calls listed in
 * API_NO_NEED_DEVICE_SECRET get a bare profile that holds only the device id. Every other call
 * must first pass DeviceValidator, which also records the visit and logs the company. Each failure
 * maps to a fixed ResponseMessage code.
 */
package one.widebox.smartime.api.services.scanpoint;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;

import mo.com.widebox.jchr.services.loggers.ApiLogger;

import org.apache.tapestry5.ioc.annotations.Inject;

public class ScanpointApiExecutorImpl implements ScanpointApiExecutor {
	// a device not registered yet (or that lost its secret) calls these with a manager's login instead
	private final static List<String> API_NO_NEED_DEVICE_SECRET = Arrays.asList("registerDevice", "findDevice");

	@Inject
	private ScanpointApiService scanpointApiService;

	@Inject
	private DeviceValidator deviceValidator;

	@Inject
	private DeviceAliveService deviceAliveService;

	@Inject
	private ApiLogger apiLogger;

	@Override
	public ResponseMessage execute(String deviceId, String deviceSecret, String apiName, String jsonData) {
		DeviceProfile deviceProfile;
		// The check uses equals, so a null apiName is not in the list and goes through validation.
		if (API_NO_NEED_DEVICE_SECRET.contains(apiName)) {
			deviceProfile = new DeviceProfile();
			deviceProfile.setDeviceId(deviceId);
		} else {
			deviceProfile = deviceValidator.findDeviceProfile(deviceId, deviceSecret);
			// An unknown id or a wrong secret stops here with 5001, before any visit time is
			// updated or anything is logged.
			if (deviceProfile == null)
				return ResponseMessage.RESPONSE_5001;

			// The secret is put on the returned profile so the service method sees the one the
			// device sent.
			deviceProfile.setDeviceSecret(deviceSecret);
			deviceAliveService.updateLastVisitTime(deviceProfile);
			apiLogger.log(deviceProfile.getCompanyId());
		}

		try {
			// The method is looked up by name on the service object's runtime class, with exact
			// parameters (DeviceProfile, String). An unknown name gives 4002. A null name makes
			// getMethod throw NullPointerException, which gives 4003.
			return (ResponseMessage) scanpointApiService.getClass().getMethod(apiName, DeviceProfile.class, String.class).
					invoke(scanpointApiService, deviceProfile, jsonData);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return ResponseMessage.RESPONSE_4002;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return ResponseMessage.RESPONSE_4003;
		} catch (IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
		// Exceptions thrown inside the service method arrive wrapped in InvocationTargetException
		// and end here as 6001.
		return ResponseMessage.RESPONSE_6001;
	}
}
