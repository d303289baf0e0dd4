/*
 * Serves the JSON calls of scan point devices. Each public method decodes its body with
 * StandardGsonSupport, checks the request, calls an abstract hook that a subclass implements, and
 * wraps the outcome in a ResponseMessage, either built or taken from its fixed codes. The
 * DeviceProfile names the calling device. registerDevice and findDevice first need hrManagerLogin
 * to accept the credentials in the body.
 */
package one.widebox.smartime.api.services.scanpoint;

import java.util.Date;

import one.widebox.privonor.tapestry5.services.StandardGsonSupport;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.ResponseMessageBuilder;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;
import one.widebox.smartime.api.dtos.scanpoint.PunchCardRequestDto;
import one.widebox.smartime.api.dtos.scanpoint.PunchCardRequestWrapper;
import one.widebox.smartime.api.dtos.scanpoint.PunchCodeRequestWrapper;
import one.widebox.smartime.api.dtos.scanpoint.PunchCodeResponseWrapper;
import one.widebox.smartime.api.dtos.scanpoint.RegisterDeviceRequestWrapper;
import one.widebox.smartime.api.dtos.scanpoint.RegisterDeviceResponseWrapper;
import one.widebox.smartime.api.dtos.scanpoint.RegisterDeviceResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.scanpoint.StaffRequestWrapper;
import one.widebox.smartime.api.dtos.scanpoint.StaffResponseDto;
import one.widebox.smartime.api.dtos.scanpoint.StaffResponseWrapperBuilder;

import org.apache.tapestry5.ioc.annotations.Inject;

public abstract class AbstractScanpointApiService implements ScanpointApiService {
	/**
	 * Filled by Tapestry IoC injection; every public method except updateBase32Secret uses it to
	 * decode jsonData.
	 */
	@Inject
	private StandardGsonSupport standardGsonSupport;

	public ResponseMessage registerDevice(DeviceProfile deviceProfile, String jsonData) {
		RegisterDeviceRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, RegisterDeviceRequestWrapper.class);
		// Rejected credentials end the call with RESPONSE_9001 before any hook touches a device.
		if (!hrManagerLogin(wrapper.getCompanyId(), wrapper.getStaffNo(), wrapper.getPassword()))
			return ResponseMessage.RESPONSE_9001;

		// The company and display name come from the body, while the device id comes from the
		// calling profile.
		RegisterDeviceResponseWrapper data = registerDevice(wrapper.getCompanyId(), deviceProfile.getDeviceId(), wrapper.getDeviceDisplayName());
		return new ResponseMessageBuilder().setData(data).create();
	}

	public ResponseMessage findDevice(DeviceProfile deviceProfile, String jsonData) {
		RegisterDeviceRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, RegisterDeviceRequestWrapper.class);
		if (!hrManagerLogin(wrapper.getCompanyId(), wrapper.getStaffNo(), wrapper.getPassword()))
			return ResponseMessage.RESPONSE_9001;

		RegisterDeviceResponseWrapper data = findDevice(wrapper.getCompanyId(), deviceProfile.getDeviceId());
		// A null from the hook is answered with RESPONSE_9003 instead of an empty data payload.
		if (data == null)
			return ResponseMessage.RESPONSE_9003;
		return new ResponseMessageBuilder().setData(data).create();
	}

	public ResponseMessage updateBase32Secret(DeviceProfile deviceProfile, String jsonData) {
		// jsonData is not read; the profile's record id selects the device, and the answer carries
		// that id with the new secret.
		String base32Secret = updateBase32Secret(deviceProfile.getId());
		RegisterDeviceResponseWrapper data = new RegisterDeviceResponseWrapperBuilder().setId(deviceProfile.getId())
				.setBase32Secret(base32Secret).create();
		return new ResponseMessageBuilder().setData(data).create();
	}

	// "time" of the answer is the device's "time" for its next call, which then lists only the staff updated since
	public ResponseMessage listStaff(DeviceProfile deviceProfile, String jsonData) {
		// The clock is read before the lookup, so the time handed back is never later than the
		// start of the query. A change made during the lookup therefore still falls after it on
		// the next call.
		Date now = new Date();
		StaffRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, StaffRequestWrapper.class);
		// A null wrapper, as decoded from a missing body, passes a null time to the hook.
		StaffResponseDto[] dtos = listStaffDtoUpdatedAfter(deviceProfile, wrapper == null ? null : wrapper.getTime());
		return new ResponseMessageBuilder().setData(new StaffResponseWrapperBuilder().setTime(now).setStaffResponseDtos(dtos).create()).create();
	}

	public ResponseMessage uploadPunchCards(DeviceProfile deviceProfile, String jsonData) {
		PunchCardRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, PunchCardRequestWrapper.class);
		// The decoded array goes to save unchanged; RESPONSE_OK follows whenever save returns
		// without throwing.
		save(deviceProfile, wrapper.getPunchCardRequestDtos());
		return ResponseMessage.RESPONSE_OK;
	}

	public ResponseMessage punchWithCode(DeviceProfile deviceProfile, String jsonData) {
		PunchCodeRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, PunchCodeRequestWrapper.class);
		long numericCode;
		try {
			// Long.parseLong throws for a null or non-numeric code, so both get RESPONSE_8003. For
			// example, "12a" fails, while "00123" passes as 123, losing its leading zeros.
			numericCode = Long.parseLong(wrapper.getCode());
		} catch (NumberFormatException e) {
			return ResponseMessage.RESPONSE_8003;
		}

		PunchCodeResponseWrapper data = punchWithCode(deviceProfile, numericCode);
		// The hook must return a wrapper; a null staff id inside it gets the same RESPONSE_8003 as
		// an unreadable code.
		if (data.getStaffId() == null)
			return ResponseMessage.RESPONSE_8003;
		return new ResponseMessageBuilder().setData(data).create();
	}

	/**
	 * Returns true when the credentials may proceed; only registerDevice and findDevice consult
	 * it.
	 */
	protected abstract boolean hrManagerLogin(Long companyId, String staffNo, String password);
	protected abstract RegisterDeviceResponseWrapper registerDevice(Long companyId, String deviceId, String deviceDisplayName);
	protected abstract RegisterDeviceResponseWrapper findDevice(Long companyId, String deviceId);
	/**
	 * Receives the profile's record id and returns the new secret text.
	 */
	protected abstract String updateBase32Secret(Long punchClientDeviceId);
	/**
	 * time is null when the body decoded to null.
	 */
	protected abstract StaffResponseDto[] listStaffDtoUpdatedAfter(DeviceProfile deviceProfile, Date time);
	protected abstract void save(DeviceProfile deviceProfile, PunchCardRequestDto[] dtos);
	protected abstract PunchCodeResponseWrapper punchWithCode(DeviceProfile deviceProfile, long numericCode);
}
