/*
 * Holds three BigDecimal constants, each with scale 2.
 */
package mo.com.widebox.jchr.internal;

import java.math.BigDecimal;

public interface BigDecimalConstants {
	/**
	 * Because of the scale, BigDecimal.ZERO.equals(this) is false even though compareTo returns 0.
	 */
	public static final BigDecimal ZERO = new BigDecimal("0.00");
	public static final BigDecimal HALF = new BigDecimal("0.50");
	public static final BigDecimal ONE = new BigDecimal("1.00");
}
