/*
 * Dispatches a Weixin request to the SmartimeApiService method named by apiName. The API key must
 * pass KeyValidator; then, unless the name is exempt, the company and staff ids must pass
 * StaffValidator. A profile is built straight from the given ids, with Language.ZH, and passed
 * with the raw data to a reflective call whose failures map to response codes.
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

public class SmartimeWeixinApiExecutorImpl implements SmartimeWeixinApiExecutor {
	/**
	 * Names that skip StaffValidator.validate; matching is exact and case-sensitive.
	 */
	private final static List<String> API_NO_NEED_VALIDATE_STAFF = Arrays.asList("sayHello", "wxLogin","findStaff");

	@Inject
	private SmartimeApiService smartimeApiService;

	@Inject
	private KeyValidator keyValidator;

	@Inject
	private StaffValidator staffValidator;

	@Inject
	private ApiLogger apiLogger;

	private boolean needValidateStaff(String apiName) {
		return !API_NO_NEED_VALIDATE_STAFF.contains(apiName);
	}

	@Override
	public ResponseMessage execute(String apiKey, String apiName, Long companyId, Long staffId, String data) {
		if (!keyValidator.validate(apiKey))
			return ResponseMessage.RESPONSE_5001;

		if (needValidateStaff(apiName) && !staffValidator.validate(companyId, staffId))
			return ResponseMessage.RESPONSE_5002;
		// Runs for exempt names too, so sayHello logs whatever companyId arrived, null included.
		apiLogger.log(companyId);

		StaffProfile staffProfile = new StaffProfile();
		staffProfile.setCompanyId(companyId);
		staffProfile.setStaffId(staffId);
		// Always ZH here, since this path receives no language from the caller.
		staffProfile.setLanguage(Language.ZH);
		
		try {
			ResponseMessage msg = (ResponseMessage) smartimeApiService.getClass().getMethod(apiName, StaffProfile.class, String.class).
					invoke(smartimeApiService, staffProfile, data);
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
			// A failure thrown by the service method lands here and ends as RESPONSE_6001; only a
			// NullPointerException from the lookup itself, such as a null apiName, gives
			// RESPONSE_4003.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return ResponseMessage.RESPONSE_4003;
		}

		return ResponseMessage.RESPONSE_6001;
	}
}
