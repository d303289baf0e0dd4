/*
 * Reads an image with ImageIO, draws the given text in translucent bold white Arial near the
 * bottom-right corner, and re-encodes the result as PNG bytes. addWatermark does the drawing on
 * the decoded image and then hands it to toByteArray for encoding. An IOException in either step
 * is rethrown wrapped in an unchecked RuntimeException, so callers see no checked exceptions.
 */
package mo.com.widebox.jchr.services;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class PhotoServiceImpl implements PhotoService {
    @Override
    public byte[] addWatermark(InputStream in, int fontSize, String text) {
        try {
            BufferedImage image = ImageIO.read(in);
            Graphics2D g = image.createGraphics();
            // SRC_OVER at 0.3 blends the text at 30 percent opacity over the existing pixels, so
            // the picture stays visible beneath it.
            AlphaComposite alpha = AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, 0.3f);
            g.setComposite(alpha);
            g.setColor(Color.WHITE);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Font font = new Font("Arial", Font.BOLD, fontSize);

            g.setFont(font);
            FontMetrics fontMetrics = g.getFontMetrics();

            Rectangle2D rect = fontMetrics.getStringBounds(text, g);
            // Puts the right end of the text fontSize/2 pixels in from the right edge; for an 800
            // px wide image, 200 px wide text and fontSize 20, x = 800 - 200 - 10 = 590.
            int x = image.getWidth() - (int) rect.getWidth() - fontSize/2;
            // drawString treats y as the baseline; for a 600 px tall image, 24 px text bounds and
            // fontSize 20, y = 600 - 24 + 10 = 586.
            int y = image.getHeight() - (int)rect.getHeight() + fontSize/2;
            g.drawString(text, x, y);
            // The graphics context is released before encoding, after all drawing on the image is
            // done.
            g.dispose();
            return toByteArray(image);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] toByteArray(BufferedImage image) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Output is always PNG whatever the input format, so a JPEG upload comes back as PNG
            // bytes.
            ImageIO.write(image, "png", os);
            return os.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
