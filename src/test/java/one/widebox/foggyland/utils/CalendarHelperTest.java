/*
 * Fixes the calendar helper's conventions. createDate and firstDayOfMonth take zero-based months,
 * and days or months out of range roll over into the next or previous month and year. The range
 * helpers return whole days with the time of day dropped.
 */
package one.widebox.foggyland.utils;

import static one.widebox.foggyland.utils.CalendarHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CalendarHelperTest {

	private Date at(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTime();
	}

	@Test
	public void monthsAreZeroBasedAndRollOverMonthAndYearEnds() {
		// Day 0 of month 2 (March) is the day before March 1, which is 29 February in the leap
		// year 2024.
		Date lastDayOfFebruary = createDate(2024, 2, 0);
		assertEquals(at(2024, 1, 29, 0, 0), lastDayOfFebruary);
		assertEquals(1, (int) getMonth(lastDayOfFebruary));
		assertEquals(at(2025, 0, 1, 0, 0), createDate(2024, 12, 1));
		assertEquals(at(2024, 11, 31, 0, 0), createDate(2025, 0, 0));
		assertEquals(at(2024, 9, 1, 0, 0), firstDayOfMonth(2024, 9));
		// daysOfMonth takes a one-based month, unlike createDate. Month 2 here is February: 29
		// days in 2024 and 28 in 2023.
		assertEquals(29, (int) daysOfMonth(2024, 2));
		assertEquals(28, (int) daysOfMonth(2023, 2));
		assertEquals(at(2021, 0, 1, 7, 30), createDate(2020, 11, 32, 7, 30));
		// Adding one month to 31 January clamps to the last day of February, which is the 28th in
		// 2021.
		assertEquals(at(2021, 1, 28, 0, 0), increaseMonths(at(2021, 0, 31, 0, 0), 1));
		assertEquals(at(2021, 0, 1, 0, 15), increaseMinutes(at(2020, 11, 31, 23, 45), 30));
	}

	@Test
	public void datesBetweenIncludeBothEndsAndIgnoreTimes() {
		// From 18:00 on 30 December to 09:00 on 2 January gives four midnights: the 30th, the
		// 31st, the 1st and the 2nd.
		Date[] dates = getDatesBetween(at(2020, 11, 30, 18, 0), at(2021, 0, 2, 9, 0));
		assertEquals(4, dates.length);
		assertEquals(at(2020, 11, 30, 0, 0), dates[0]);
		assertEquals(at(2021, 0, 2, 0, 0), dates[3]);
		assertEquals(366, getDatesBetween(firstDayOfYear(2024), lastDayOfYear(2024)).length);
		// A start after the end gives an empty array.
		assertEquals(0, getDatesBetween(at(2021, 0, 2, 0, 0), at(2021, 0, 1, 0, 0)).length);
		assertTrue(isSameDay(at(2021, 0, 1, 0, 0), at(2021, 0, 1, 23, 59)));
		assertFalse(isSaturdayOrSunday(at(2021, 0, 1, 0, 0)));
		assertTrue(isSaturdayOrSunday(at(2021, 0, 2, 0, 0)));
		// 1 January 2021 was a Friday. getDayOfWeek returns 6, which matches Calendar.FRIDAY.
		assertEquals(6, (int) getDayOfWeek(at(2021, 0, 1, 12, 0)));
	}
}
