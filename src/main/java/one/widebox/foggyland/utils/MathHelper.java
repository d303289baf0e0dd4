/*
 * Null-tolerant arithmetic on BigDecimal and Integer. sum skips nulls, and subtract passes each
 * side through sum first, while product collapses to zero on any null factor.
 */
package one.widebox.foggyland.utils;

import java.math.BigDecimal;

// A missing (null) amount counts as zero.
public class MathHelper {

	public static BigDecimal sum(BigDecimal... values) {
		BigDecimal result = BigDecimal.ZERO;
		for (BigDecimal value : values) {
			if (value != null) {
				result = result.add(value);
			}
		}
		return result;
	}

	public static Integer sum(Integer... values) {
		// Plain int addition, so a total past Integer.MAX_VALUE wraps to a negative number.
		int result = 0;
		for (Integer value : values) {
			if (value != null) {
				result += value;
			}
		}
		return result;
	}

	public static BigDecimal subtract(BigDecimal minuend, BigDecimal subtrahend) {
		return sum(minuend).subtract(sum(subtrahend));
	}

	public static BigDecimal product(BigDecimal... values) {
		BigDecimal result = BigDecimal.ONE;
		for (BigDecimal value : values) {
			if (value == null) {
				// A single null factor makes the whole result zero, so product(2, null, 3) is 0;
				// with no arguments the result is 1.
				return BigDecimal.ZERO;
			}
			result = result.multiply(value);
		}
		return result;
	}

	public static BigDecimal multiply(Integer times, BigDecimal value) {
		return product(times == null ? null : new BigDecimal(times), value);
	}
}
