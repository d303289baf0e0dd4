/*
 * Fixes StringHelper's text forms: yyyy-MM-dd dates, minute-precision date-times, null and
 * unparseable input, and two-decimal amounts.
 */
package mo.com.widebox.jchr.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class StringHelperTest {

	@Test
	public void datesAndTimesRoundTrip() {
		Date date = new GregorianCalendar(2021, 0, 31).getTime();
		Date time = new GregorianCalendar(2021, 0, 31, 18, 5).getTime();
		assertEquals("2021-01-31", StringHelper.format(date));
		assertEquals("2021-01-31 18:05", StringHelper.formatDateAndTime(time));
		// Parsing drops the seconds: 18:05:59 yields the same instant as 18:05.
		assertEquals(time, StringHelper.parseDateAndTime("2021-01-31 18:05:59"));
		// Joining a date with a formatted time gives back the full date-time.
		assertEquals(time, StringHelper.parseDateAndTimeToOthers(date, StringHelper.formatTime(time)));
		// A null time formats to something that parses back to null.
		assertNull(StringHelper.parseDateAndTimeToOthers(date, StringHelper.formatTime(null)));
		// A day/month/year string gives null rather than an exception.
		assertNull(StringHelper.parseDateAndTime("31/01/2021"));
	}

	@Test
	public void amountsPrintWithTwoDecimals() {
		// Thousands are grouped, and .885 rounds up to .89.
		assertEquals("1,234,567.89", StringHelper.formatNum(new BigDecimal("1234567.885")));
		// format pads to two decimals without grouping.
		assertEquals("1234.50", StringHelper.format(new BigDecimal("1234.5")));
		assertEquals("", StringHelper.formatNum(null));
	}
}
