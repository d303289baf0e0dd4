/*
 * Converts form text in the pattern yyyy-MM-dd HH:mm to a Date and back, for use as a Tapestry
 * field translator.
 */
package mo.com.widebox.jchr.services.translators;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DateTimeTranslator implements FieldTranslator<Date> {
        private static String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm";
        @Inject
        private Messages messages;

        @Override
        public Class<Date> getType() {
                return Date.class;
        }

        @Override
        public Date parse(String input) throws ValidationException {
                // A new formatter per call avoids sharing a SimpleDateFormat, which is not
                // thread-safe, between requests.
                SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_PATTERN);
                try {
                        // The input is trimmed first. Any failure, including text that does not
                        // match the pattern, becomes a ValidationException with the localized
                        // message. The default lenient parser rolls out-of-range fields over, so
                        // minute 75 becomes the next hour plus 15.
                        return format.parse(input.trim());
                } catch (Exception e) {
                        throw new ValidationException(messages.format("date-time-format-exception", input));
                }
        }

        @Override
        public String toClient(Date value) {
                SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_PATTERN);
                // A null value shows as an empty field rather than failing.
                return (value == null) ? "" : format.format(value);
        }

        @Override
        public void render(MarkupWriter writer) {
        }
}
