/*
 * Static date helpers built on java.util.Calendar and Commons Lang DateUtils, and every one works
 * in the JVM's default time zone. The builders turn a year, month and day into a midnight Date.
 * The readers pull one calendar field each through the private get. The shifters add days, months
 * or minutes. getDatesBetween combines truncation with one-day steps to list a range.
 */
package one.widebox.foggyland.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

// Months are 0-based (January = 0) as in java.util.Calendar, except daysOfMonth (1-based).
public class CalendarHelper {

	/**
	 * Midnight at the start of the current day; a call at 14:35 returns 00:00:00.000 of that same
	 * day.
	 */
	public static Date today() {
		return getExactDate(new Date());
	}

	public static Integer yearOfToday() {
		return getYear(new Date());
	}

	/**
	 * Returns a 0-based month, so a call in March returns 2.
	 */
	public static Integer monthOfToday() {
		return getMonth(new Date());
	}

	public static Integer dayOfToday() {
		return getDayOfMonth(new Date());
	}

	/**
	 * Returns midnight of the given day with a 0-based month. For example, createDate(y, 1, 29) is
	 * 29 February in a leap year, and by the leniency noted below it is 1 March otherwise.
	 */
	public static Date createDate(Integer year, Integer month, Integer day) {
		return createDate(year, month, day, 0, 0);
	}

	// lenient: day 0 is the last day of the previous month, month 12 is January of the next year
	public static Date createDate(Integer year, Integer month, Integer day, Integer hourOfDay, Integer minute) {
		// Seconds and milliseconds are always zero here.
		return new GregorianCalendar(year, month, day, hourOfDay, minute).getTime();
	}

	public static Date firstDayOfMonth(Integer year, Integer month) {
		return createDate(year, month, 1);
	}

	/**
	 * Unlike firstDayOfMonth, this starts from the current moment and zeroes every field below the
	 * month, which gives 00:00 on day 1.
	 */
	public static Date firstDayOfThisMonth() {
		return DateUtils.truncate(new Date(), Calendar.MONTH);
	}

	public static Date firstDayOfYear(Integer year) {
		return createDate(year, Calendar.JANUARY, 1);
	}

	public static Date lastDayOfYear(Integer year) {
		// The result is 00:00 at the start of 31 December, so any later time on that day compares
		// as after() it.
		return createDate(year, Calendar.DECEMBER, 31);
	}

	/**
	 * Takes a 1-based month and subtracts 1 for GregorianCalendar. daysOfMonth(y, 2) builds the
	 * first of February and returns 29 or 28, and daysOfMonth(y, 12) returns 31.
	 */
	public static Integer daysOfMonth(Integer year, Integer month) {
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	// every day from begin to end, both included (times of day ignored); empty when end is before begin
	public static Date[] getDatesBetween(Date begin, Date end) {
		List<Date> dates = new ArrayList<Date>();
		// Truncating both ends compares day against day. If only end were truncated, a begin at
		// 15:00 would step to 15:00 on the end day, which is after that day's midnight, so the
		// last day would be dropped. For example, a begin at 15:00 and an end at 08:00 two days
		// later yields three midnights.
		Date last = getExactDate(end);
		for (Date date = getExactDate(begin); !date.after(last); date = increaseDays(date, 1)) {
			dates.add(date);
		}
		return dates.toArray(new Date[0]);
	}

	public static Date getExactDate(Date date) {
		return DateUtils.truncate(date, Calendar.DATE);
	}

	public static Integer getYear(Date date) {
		return get(date, Calendar.YEAR);
	}

	public static Integer getMonth(Date date) {
		return get(date, Calendar.MONTH);
	}

	public static Integer getDayOfMonth(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	// Sunday = 1 ... Saturday = 7
	public static Integer getDayOfWeek(Date date) {
		return get(date, Calendar.DAY_OF_WEEK);
	}

	public static Integer getHourOfDay(Date date) {
		return get(date, Calendar.HOUR_OF_DAY);
	}

	public static Integer getMinute(Date date) {
		return get(date, Calendar.MINUTE);
	}

	public static boolean isSaturdayOrSunday(Date date) {
		int dayOfWeek = getDayOfWeek(date);
		return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
	}

	public static boolean isSameDay(Date date1, Date date2) {
		// True when both fall on the same calendar day in the default time zone, whatever their
		// times of day.
		return DateUtils.isSameDay(date1, date2);
	}

	public static Date increaseDays(Date date, int amount) {
		return DateUtils.addDays(date, amount);
	}

	public static Date increaseMonths(Date date, int amount) {
		// Calendar arithmetic clamps at the end of the month, so adding one month to 31 January
		// gives the last day of February.
		return DateUtils.addMonths(date, amount);
	}

	public static Date increaseMinutes(Date date, int amount) {
		return DateUtils.addMinutes(date, amount);
	}

	private static int get(Date date, int field) {
		// Creates a fresh Calendar on each call, so callers share no instance.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}
}
