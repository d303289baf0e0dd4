/*
 * Accepts or rejects an API key; the Weixin executor answers RESPONSE_5001 on false.
 */
package one.widebox.smartime.api.services;

public interface KeyValidator {
	boolean validate(String apiKey);
}
