/*
 * Shared application-wide values: size and format settings, validation regular expressions, select
 * models for year, month, hour and cutoff pickers, a 404 error and the list of accepted file
 * extensions. Interface fields are implicitly public static final, so classes read them as plain
 * constants.
 */
package mo.com.widebox.jchr.internal;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import one.widebox.foggyland.tapestry5.IntegerSelectModel;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.services.HttpError;

public interface ApplicationConstants {
	public static final boolean EMAIL_ENABLED = false;
	
	
	/**
	 * Evaluates to 2,097,152 (2 × 1024 × 1024).
	 */
	public static final Long FILE_SIZE_LIMIT = 2 * 1024 * 1024L;
	public static final String DEFAULT_LOCK_USER = "system";
	public static final Long MAXIMUM_ADMIN_ID = -1000L;
	public static final String SUPPORT_USERNAME = "support";
	public static final String RESOURCE_PATH = "mo/com/widebox/jchr/services/resources";
	public static final String DAY_OFF_LABEL = "O-Day off";
	public static final String DEFAULT_DATA_FORMAT = "YYYY-MM-DD";
	public static final String DEFAULT_TIME_FORMAT = "YYYY-MM-DD HH:MM";
	public static final String TICK = "\u2713";
	public static final Long NEGATIVE_ONE = -1L;
	public static final Integer DEFAULT_MONTH_DAYS = 30;
	/**
	 * 60 × 24 = 1440.
	 */
	public static final Integer MINUTES_OF_DAY = 60 * 24;
	public static final Integer DEFAULT_HOUR_OF_DAY = 24;
	public static final Integer DEFAULT_GEO_RADIUS = 150;
	
	/**
	 * The scale is 2, so BigDecimal.equals against a value such as new BigDecimal("0.5") is false.
	 * Use compareTo for numeric comparison.
	 */
	public static final BigDecimal HALF = new BigDecimal("0.50");

	/**
	 * Matches exactly eight digits beginning with 6, for example "61234567".
	 */
	public static final String MOBILE_REGEX = "^6[0-9]{7}$";
	/**
	 * Accepts two eight-digit forms: "28" followed by six digits, or "8" followed by seven digits.
	 */
	public static final String TELNO_REGEX = "^(28[0-9]{6}|8[0-9]{7})$";
	public static final String FAXNO_REGEX = "^28[0-9]{6}$";
	public static final String EMAIL_REGEX = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";

	public static final Integer MIN_YEAR = 2014;

	public static final Integer XLS_MAX_COUNT = 60000;

	/**
	 * Index 0 is "Jan", so month number m maps to index m - 1.
	 */
	public static final String[] MONTH_ARRAY = new String[] { "Jan", "Feb",
			"Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };
	/**
	 * The upper bound is computed once, when the interface is initialised, so it stays at that
	 * year + 1 until the application restarts.
	 */
	public static final SelectModel YEAR_MODEL = new IntegerSelectModel(
			MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR) + 1);
	public static final SelectModel MONTH_MODEL = new IntegerSelectModel(1, 12);
	public static final SelectModel INCREASE_MODEL_FOR_REPORT = new IntegerSelectModel(0, 2);
	public static final SelectModel CUTOFF_DATE_MODEL = new IntegerSelectModel(0, 28);

	public static final SelectModel SELECT_HOUR_MODEL = new IntegerSelectModel(
			0, 4);
	public static final HttpError HTTP_ERROR_404 = new HttpError(404,
			"Page not found");

	public static final String PDF = "pdf";
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> FILES = Arrays.asList(PDF, "jpg", "jpeg",
			"png");
}
