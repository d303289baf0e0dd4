/*
 * Converts between form field text and java.util.Date with the fixed yyyy-MM-dd pattern. Parsing
 * is strict, and any failure becomes a validation error that carries the field's message.
 */
package one.widebox.foggyland.tapestry5;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.Field;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.Translator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.services.FormSupport;

public class DateTranslator implements Translator<Date> {
	private static String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

	@Override
	public String getName() {
		return "date";
	}

	@Override
	public Class<Date> getType() {
		return Date.class;
	}

	@Override
	public String getMessageKey() {
		return "date-format-exception";
	}

	@Override
	public Date parseClient(Field field, String clientValue, String message) throws ValidationException {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; being
		// non-lenient, it rejects month 13 or day 30 of February instead of rolling them over.
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_PATTERN);
		format.setLenient(false);
		try {
			// Surrounding spaces are trimmed; a null value throws here and is reported as the same
			// validation error.
			return format.parse(clientValue.trim());
		} catch (Exception e) {
			throw new ValidationException(message);
		}
	}

	@Override
	public String toClient(Date value) {
		return (value == null) ? "" : new SimpleDateFormat(DEFAULT_DATE_PATTERN).format(value);
	}

	@Override
	public void render(Field field, String message, MarkupWriter writer, FormSupport formSupport) {
	}
}
