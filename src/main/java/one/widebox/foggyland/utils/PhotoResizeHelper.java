/*
 * The byte-array entry wraps its data in a stream and fits it into a 1200 by 1200 box. The stream
 * entry decodes the picture with ImageIO, derives one scale factor for both sides, draws onto a
 * new RGB canvas and encodes that canvas as JPEG.
 */
package one.widebox.foggyland.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

// Scales a picture down (never up) to fit the given box, keeping its proportions, and returns it as JPEG.
public class PhotoResizeHelper {
	private static final int DEFAULT_SIZE = 1200;

	public static byte[] resize(byte[] data) {
		return resize(new ByteArrayInputStream(data), DEFAULT_SIZE, DEFAULT_SIZE);
	}

	public static byte[] resize(InputStream is, Integer maxWidth, Integer maxHeight) {
		try {
			BufferedImage source = ImageIO.read(is);
			// ImageIO.read returns null when no installed reader recognizes the bytes.
			if (source == null) {
				throw new IllegalArgumentException("not an image");
			}
			int w = source.getWidth(), h = source.getHeight();
			// For example, 3000x2000 in a 1200x1200 box gives min(0.4, 0.6) = 0.4, so the result
			// is 1200x800. An 800x600 picture gives factors above 1, which are capped at 1.
			double scale = Math.min(1d, Math.min((double) maxWidth / w, (double) maxHeight / h));
			// A very thin picture can round to 0: 6000x2 scales by 0.2 to a height of 0.4. The
			// floor of 1 keeps BufferedImage from rejecting the size.
			int width = Math.max(1, (int) Math.round(w * scale)), height = Math.max(1, (int) Math.round(h * scale));
			BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = target.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// White fills transparent areas, because the RGB canvas has no alpha channel.
			g.drawImage(source, 0, 0, width, height, Color.WHITE, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(target, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
