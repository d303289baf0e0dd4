/*
 * Runs a client API call by name, taking key, operation name, token, device id, language and
 * payload, and returns a ResponseMessage.
 */
package one.widebox.smartime.api.services;

import one.widebox.smartime.api.Language;
import one.widebox.smartime.api.ResponseMessage;

public interface SmartimeClientApiExecutor {
	ResponseMessage execute(String apiKey, String apiName, String token, String deviceId, Language language, String data);
}
