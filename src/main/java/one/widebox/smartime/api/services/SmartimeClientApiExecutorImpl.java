/*
 * Checks the API key, resolves the caller's staff profile, then calls, by reflection, the public
 * smartime API service method named by apiName with that profile and the JSON string. Names in the
 * no-token list get a fresh profile holding only the device id. Any other name needs an enabled
 * profile bound to the same device.
 */
package one.widebox.smartime.api.services;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import one.widebox.smartime.api.Language;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.dtos.StaffProfile;

import mo.com.widebox.jchr.services.loggers.ApiLogger;

import org.apache.tapestry5.ioc.annotations.Inject;

public class SmartimeClientApiExecutorImpl implements SmartimeClientApiExecutor {
	/**
	 * Every other apiName, unknown ones included, must pass the staff checks before any method
	 * lookup.
	 */
	private final static List<String> API_NO_NEED_TOKEN = Arrays.asList("sayHello", "login");

	@Inject
	private SmartimeApiService smartimeApiService;

	@Inject
	private StaffValidator staffValidator;

	@Inject
	private ApiLogger apiLogger;

	@Inject
	private KeyValidator keyValidator;

	private boolean validate(String apiKey) {
		return keyValidator.validate(apiKey);
	}

	@Override
	public ResponseMessage execute(String apiKey, String apiName, String token, String deviceId, Language language, String jsonData) {
		if (!validate(apiKey))
			return ResponseMessage.RESPONSE_5001;

		StaffProfile staffProfile = null;
		boolean needToken = !API_NO_NEED_TOKEN.contains(apiName);
		if (needToken) {
			staffProfile = staffValidator.findStaffProfile(token);
			if (staffProfile == null)
				return ResponseMessage.RESPONSE_5003;

			if (!staffProfile.isEnable())
				return ResponseMessage.RESPONSE_5004;

			// A token tied to another device gets the same code as an unknown token.
			if (!staffProfile.getDeviceId().equals(deviceId))
				return ResponseMessage.RESPONSE_5003;
			apiLogger.log(staffProfile.getCompanyId());
		} else
			staffProfile = createStaffProfile(deviceId);

		// Both kinds of profile receive the language before dispatch.
		staffProfile.setLanguage(language);
		try {
			// Only a public method taking exactly (StaffProfile, String) matches; any other
			// signature ends in 4002.
			ResponseMessage msg = (ResponseMessage) smartimeApiService.getClass().getMethod(apiName, StaffProfile.class, String.class).
					invoke(smartimeApiService, staffProfile, jsonData);
			return msg;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return ResponseMessage.RESPONSE_4002;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return ResponseMessage.RESPONSE_4003;
		}

		return ResponseMessage.RESPONSE_6001;
	}

	private StaffProfile createStaffProfile(String deviceId) {
		StaffProfile profile=new StaffProfile();
		profile.setDeviceId(deviceId);
		return profile;
	}
}
