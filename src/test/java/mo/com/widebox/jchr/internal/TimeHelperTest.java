/*
 * Checks TimeHelper's minute arithmetic, where a null time counts as zero minutes, and its
 * conversion of minutes to hours.
 */
package mo.com.widebox.jchr.internal;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeHelperTest {

	private Date at(int hour, int minute) {
		return new GregorianCalendar(2021, 0, 1, hour, minute).getTime();
	}

	@Test
	public void minutesAcrossHoursAndMissingTimes() {
		// 8 h 15 min is 495 minutes.
		assertEquals(495, TimeHelper.minusMinutes(at(17, 30), at(9, 15)));
		// Null counts as 0, so 0 - 30 = -30.
		assertEquals(-30, TimeHelper.minusMinutes(null, at(0, 30)));
		// 10:30 is 630 minutes past midnight, and adding null adds nothing.
		assertEquals(630, TimeHelper.plusMinutes(at(10, 30), null));
	}

	@Test
	public void hoursAreRoundedDown() {
		// 80 / 60 = 1.333..., cut to 1.33.
		assertEquals(new BigDecimal("1.33"), TimeHelper.formatHour(80));
		// BigDecimal equals also compares scale, so the null case must return exactly ZERO.
		assertEquals(BigDecimal.ZERO, TimeHelper.formatHour((Integer) null));
	}
}
