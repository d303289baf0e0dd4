/*
 * Contract for running one named device API call with its JSON data and returning a response code.
 */
package one.widebox.smartime.api.services.scanpoint;

import one.widebox.smartime.api.ResponseMessage;

public interface ScanpointApiExecutor {
	ResponseMessage execute(String deviceId, String deviceSecret, String apiName, String data);
}
