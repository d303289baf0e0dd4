/*
 * Contract for stamping text onto an image read from a stream and returning the encoded image as
 * bytes.
 */
package mo.com.widebox.jchr.services;

import java.io.InputStream;

public interface PhotoService {
    byte[] addWatermark(InputStream in, int fontSize, String text);
}
