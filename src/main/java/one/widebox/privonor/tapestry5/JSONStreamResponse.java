/*
 * Wraps ready JSON text as a Tapestry StreamResponse. The text is fixed at construction, and each
 * getStream call encodes it afresh as UTF-8, the charset that getContentType declares.
 */
package one.widebox.privonor.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.Response;

public class JSONStreamResponse implements StreamResponse {
	private final String json;

	public JSONStreamResponse(String json) {
		this.json = json;
	}

	public JSONStreamResponse(JSONObject json) {
		// toCompactString renders the JSONObject without indentation or line breaks.
		this(json.toCompactString());
	}

	@Override
	public String getContentType() {
		return "application/json; charset=UTF-8";
	}

	@Override
	public InputStream getStream() throws IOException {
		return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Adds no headers and leaves the response untouched.
	 */
	@Override
	public void prepareResponse(Response response) {
	}
}
