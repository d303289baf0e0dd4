/*
 * Fetches the current Unix time from a configured HTTP endpoint that answers JSON, reading its
 * "unixtime" field, and turns any failure into 0 so callers never see an exception.
 */
package mo.com.widebox.jchr.services.web;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;

import com.google.gson.JsonParser;

public class WorldTimeApiSupportImpl implements WorldTimeApiSupport {
	/**
	 * Bounds both the connect and each blocking read, so an unreachable endpoint ends in the 0
	 * fallback rather than hanging the caller.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * A malformed URL in this symbol is also caught below and yields 0.
	 */
	@Inject
	@Symbol("jchr.world-time-url")
	private String worldTimeUrl;

	// the service answers JSON with the current Unix time in "unixtime" (worldtimeapi.org); 0 when it cannot be had
	@Override
	public long getUnixtime() {
		try {
			URLConnection connection = new URL(worldTimeUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
				// A missing "unixtime" key makes get return null and the call throw, which the
				// catch turns into 0.
				return JsonParser.parseReader(reader).getAsJsonObject().get("unixtime").getAsLong();
			}
		} catch (Exception e) {
			return 0L;
		}
	}
}
