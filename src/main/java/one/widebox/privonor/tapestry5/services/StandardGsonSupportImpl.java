/*
 * Implements both conversions with one Gson instance, built once per object.
 */
package one.widebox.privonor.tapestry5.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class StandardGsonSupportImpl implements StandardGsonSupport {
	/**
	 * Dates are written and parsed as yyyy-MM-dd HH:mm:ss. The pattern carries no zone and no
	 * milliseconds, so values use the JVM's time zone and lose their milliseconds.
	 */
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	@Override
	public String toJson(Object object) {
		return gson.toJson(object);
	}

	@Override
	public <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
