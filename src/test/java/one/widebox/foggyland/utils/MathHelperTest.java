/*
 * Fixes the math helper's handling of null. A null counts as zero in sums and differences, but any
 * null factor makes a product zero. BigDecimal results keep the scale that the inputs produce, and
 * equals checks that scale.
 */
package one.widebox.foggyland.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class MathHelperTest {

	@Test
	public void missingAmountsCountAsZero() {
		assertEquals(new BigDecimal("3.50"), MathHelper.sum(null, new BigDecimal("1.25"), null, new BigDecimal("2.25")));
		assertEquals(BigDecimal.ZERO, MathHelper.sum((BigDecimal) null, null));
		assertEquals(Integer.valueOf(45), MathHelper.sum(null, 30, 15));
		assertEquals(new BigDecimal("-2.5"), MathHelper.subtract(null, new BigDecimal("2.5")));
		assertEquals(new BigDecimal("2.5"), MathHelper.subtract(new BigDecimal("2.5"), null));
		// The scale of a product is the sum of the input scales, 2 + 2, so 1.50 × 7.50 is 11.2500.
		assertEquals(new BigDecimal("11.2500"), MathHelper.product(new BigDecimal("1.50"), new BigDecimal("7.50")));
		assertEquals(BigDecimal.ZERO, MathHelper.product(new BigDecimal("1.5"), null, BigDecimal.TEN));
		// 120 × 1.5 is 180.0, which keeps the single decimal of the BigDecimal factor.
		assertEquals(new BigDecimal("180.0"), MathHelper.multiply(120, new BigDecimal("1.5")));
		assertEquals(BigDecimal.ZERO, MathHelper.multiply(null, new BigDecimal("1.5")));
	}
}
