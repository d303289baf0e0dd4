/*
 * Serves an image, given as a stream or a byte array, as a Tapestry stream response. The file name
 * decides whether the content type is PNG or JPEG. Before the stream is sent, the response gets a
 * length and an inline Content-Disposition header.
 */
package one.widebox.privonor.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class ImageStreamResponse implements StreamResponse {

    private InputStream inputStream;
    private String filename;

    public ImageStreamResponse(InputStream inputStream, String filename) {
        this.inputStream = inputStream;
        this.filename = filename;
    }

    public ImageStreamResponse(byte[] binary, String filename) {
        this.inputStream = new ByteArrayInputStream(binary);
        this.filename = filename;
    }

    @Override
    public String getContentType() {
        // A null name, or any name not ending in .png in any letter case, is served as image/jpeg;
        // for example "A.PNG" gives image/png.
        return (filename != null && filename.toLowerCase().endsWith(".png"))
                ? "image/png"
                : "image/jpeg";
    }

    @Override
    public InputStream getStream() throws IOException {
        return inputStream;
    }

    @Override
    public void prepareResponse(Response response) {
        try {
            // Turns the name's GBK bytes into ISO-8859-1 characters, one per byte, so the header
            // carries those raw bytes. A null filename throws here.
            String fn = new String(filename.getBytes("GBK"), "ISO8859-1");
            // For a ByteArrayInputStream, available() is the full remaining length.
            response.setContentLength(inputStream.available());
            response.setHeader("Content-Disposition", "inline; filename=\"" + fn + "\"");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
