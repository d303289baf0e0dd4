/*
 * Serves bytes or a stream as application/pdf with no Content-Disposition header, so browsers
 * usually show it inline instead of downloading it; the byte-array constructor wraps the bytes in
 * a stream.
 */
package one.widebox.foggyland.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class PdfStreamResponse implements StreamResponse {
	private final InputStream inputStream;

	public PdfStreamResponse(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public PdfStreamResponse(byte[] binary) {
		this(new ByteArrayInputStream(binary));
	}

	@Override
	public String getContentType() {
		return "application/pdf";
	}

	@Override
	public InputStream getStream() throws IOException {
		return inputStream;
	}

	@Override
	public void prepareResponse(Response response) {
	}
}
