/*
 * Accepts an API key only when it is non-null and exactly equals the configured smartimeApiKey
 * value, which is read afresh on each call.
 */
package one.widebox.smartime.api.services;

import mo.com.widebox.jchr.services.AppConfigService;

import org.apache.tapestry5.ioc.annotations.Inject;

public class KeyValidatorImpl implements KeyValidator {
	@Inject
	private AppConfigService appConfigService;

	@Override
	public boolean validate(String apiKey) {
		if (apiKey != null && apiKey.equals(appConfigService.findAppConfig().getSmartimeApiKey())) {
			return true;
		}
		return false;
	}
}
