/*
 * Static helpers for text. They wrap null-aware string utilities from Commons Lang, format dates
 * and numbers with fixed patterns, parse dates, and build random strings from one shared
 * SecureRandom. Each format or parse call builds a fresh SimpleDateFormat or DecimalFormat, so no
 * formatter object is shared between threads.
 */
package mo.com.widebox.jchr.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

// Formats print "" for a missing value; parses give null for a blank or unreadable text.
public class StringHelper {
	private static final String DATE = "yyyy-MM-dd";
	private static final String TIME = "HH:mm";
	private static final String DATE_AND_TIME = DATE + " " + TIME;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	public static String trim(String s) {
		return StringUtils.trim(s);
	}

	public static String toUpperCase(String s) {
		return StringUtils.upperCase(s);
	}

	public static String toLowerCase(String s) {
		return StringUtils.lowerCase(s);
	}

	public static String toString(Object o) {
		return ObjectUtils.toString(o);
	}

	/**
	 * There is no blank check here. A null throws NullPointerException on trim and unreadable text
	 * throws NumberFormatException, whereas the date parses return null.
	 */
	public static Integer parseInt(String s) {
		return Integer.valueOf(s.trim());
	}

	public static Long parseLong(String s) {
		return Long.valueOf(s.trim());
	}

	public static Double parseDouble(String s) {
		return Double.valueOf(s.trim());
	}

	// plain number with two decimals, e.g. for bank files and day counts
	public static String format(BigDecimal value) {
		// Rounds half up, so 2.345 becomes 2.35 and 7 becomes 7.00. Null becomes an empty string.
		return format(value, "0.00");
	}

	// amount with thousands separators, e.g. 1,234.50
	public static String formatNum(BigDecimal value) {
		// For example, 1234.5 gives 1,234.50, and 0.005 gives 0.01 under half-up rounding.
		return format(value, "#,##0.00");
	}

	public static String format(Date date) {
		return format(date, DATE, Locale.ENGLISH);
	}

	public static String formatTime(Date date) {
		return format(date, TIME, Locale.ENGLISH);
	}

	public static String formatDateAndTime(Date date) {
		return format(date, DATE_AND_TIME, Locale.ENGLISH);
	}

	public static String formatLogTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	}

	public static String formatMonthAndDay(Date date) {
		return format(date, "MM-dd", Locale.ENGLISH);
	}

	public static String formatDayOfWeekForEng(Date date) {
		return format(date, "EEEE", Locale.ENGLISH);
	}

	public static String formatShortDayOfWeek(Date date) {
		return format(date, "EEE", Locale.ENGLISH);
	}

	public static String formatDayOfWeekForChi(Date date) {
		// Gives the day name in Traditional Chinese, while every other date format here uses
		// English.
		return format(date, "EEEE", Locale.TRADITIONAL_CHINESE);
	}

	public static Date parseDate(String s) {
		return parse(s, DATE);
	}

	public static Date parseDateAndTime(String s) {
		return parse(s, DATE_AND_TIME);
	}

	// the day of date at the time of day given as HH:mm
	public static Date parseDateAndTimeToOthers(Date date, String time) {
		// Joins the yyyy-MM-dd text of date with the trimmed time, so a time of 08:30 yields that
		// day at 08:30. A blank time gives null. A null date leaves only the time text, which does
		// not match the pattern, so that case also gives null.
		return isBlank(time) ? null : parseDateAndTime(format(date) + " " + time.trim());
	}

	public static String generateInitialNumericPassword() {
		// Returns six digits drawn from the shared SecureRandom.
		return RandomStringUtils.random(6, 0, 0, false, true, null, RANDOM);
	}

	public static String generateRandomString() {
		// Returns 32 characters, letters and digits mixed.
		return RandomStringUtils.random(32, 0, 0, true, true, null, RANDOM);
	}

	private static String format(BigDecimal value, String pattern) {
		if (value == null) {
			return "";
		}
		DecimalFormat format = new DecimalFormat(pattern);
		// DecimalFormat rounds half-even by default. Half up makes 0.125 print as 0.13 rather than
		// 0.12. Separators still follow the JVM's default locale.
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	private static String format(Date date, String pattern, Locale locale) {
		return date == null ? "" : new SimpleDateFormat(pattern, locale).format(date);
	}

	private static Date parse(String s, String pattern) {
		if (isBlank(s)) {
			return null;
		}
		try {
			// Parses with the default locale in SimpleDateFormat's lenient mode, so out-of-range
			// fields roll over instead of failing. Any text left after a match is ignored.
			return new SimpleDateFormat(pattern).parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
