/*
 * Static shortcut that passes a stream, font size and text to a new PhotoServiceImpl's
 * addWatermark and returns its bytes.
 */
package one.widebox.smartime.api.utils;

import java.io.InputStream;

import mo.com.widebox.jchr.services.PhotoServiceImpl;

public class PhotoHelper {
	public static byte[] addWatermark(InputStream in, Integer fontSize, String text) {
		return new PhotoServiceImpl().addWatermark(in, fontSize, text);
	}
}
