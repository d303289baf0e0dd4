/*
 * Defines running a named API call on a JSON payload.
 */
package mo.com.widebox.jchr.services;

import org.apache.tapestry5.json.JSONObject;

public interface JsApiService {
  JSONObject execute(String apiName, JSONObject data);
}
