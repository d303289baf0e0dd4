/*
 * Serves bytes or a stream as an application/octet-stream download. Its Content-Disposition header
 * carries the file name twice: as a plain quoted value and in the UTF-8 extended form.
 */
package one.widebox.foggyland.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class OctetStreamResponse implements StreamResponse {
	private final InputStream inputStream;
	private final String filename;

	public OctetStreamResponse(InputStream inputStream, String filename) {
		this.inputStream = inputStream;
		this.filename = filename;
	}

	public OctetStreamResponse(byte[] binary, String filename) {
		this(new ByteArrayInputStream(binary), filename);
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public InputStream getStream() throws IOException {
		return inputStream;
	}

	@Override
	public void prepareResponse(Response response) {
		try {
			// URLEncoder writes spaces as "+", which would show literally in the saved name, so
			// they become %20; "my report.xls" is sent as "my%20report.xls".
			String fn = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + fn + "\"; filename*=UTF-8''" + fn);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
