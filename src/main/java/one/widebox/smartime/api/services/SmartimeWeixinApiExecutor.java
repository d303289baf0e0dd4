/*
 * Runs a named API call for a caller identified by company and staff ids.
 */
package one.widebox.smartime.api.services;

import one.widebox.smartime.api.ResponseMessage;

public interface SmartimeWeixinApiExecutor {
	ResponseMessage execute(String apiKey, String apiName, Long companyId, Long staffId, String data);
}
