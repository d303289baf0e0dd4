/*
 * Pins SalaryTaxCalculator's tax on fixed incomes: the yearly deduction rate, the first level
 * above 144000, the 30% discount, the monthly split and the age allowance. A null birth date
 * behaves like a younger taxpayer's.
 */
package mo.com.widebox.jchr.internal;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import org.junit.Test;

public class SalaryTaxCalculatorTest {

	@Test
	public void annualTaxOnTheFirstLevelAfterDeductionAndDiscount() {
		// 200000 less 25% = 150000; (150000 - 144000) x 7% = 420; less 30% = 294
		assertEquals(new BigDecimal("294"), SalaryTaxCalculator.calculateAnnualTax(new BigDecimal("200000"), 2021, null));
	}

	@Test
	public void yearChangesTheDeductionRate() {
		// 2020 deducts 30%: 210000 - 63000 = 147000; 3000 x 7% = 210; less 30% = 147
		assertEquals(new BigDecimal("147"), SalaryTaxCalculator.calculateAnnualTax(new BigDecimal("210000"), 2020, null));
		// 2021 deducts 25%, leaving 157500. Then 13500 x 7% = 945, and less 30% gives 661.5, which
		// comes out as 662.
		assertEquals(new BigDecimal("662"), SalaryTaxCalculator.calculateAnnualTax(new BigDecimal("210000"), 2021, null));
	}

	@Test
	public void monthlyTaxSpansTwoLevels() {
		// 15000 taxed: 1666.67 x 7% + 1333.33 x 8% = 223.33, less 66.99, rounded up
		assertEquals(new BigDecimal("157"), SalaryTaxCalculator.calculateMonthlyTax(new BigDecimal("20000"), 2021, null));
	}

	@Test
	public void noTaxBelowTheFirstLevel() {
		// 150000 less 25% is 112500, below the 144000 where tax starts.
		assertEquals(new BigDecimal("0"), SalaryTaxCalculator.calculateAnnualTax(new BigDecimal("150000"), 2021, null));
	}

	@Test
	public void overSixtyFiveGetsTheExtraAllowance() {
		// Month 5 is June. A 1950 birth puts the taxpayer over 65 in 2021, and the allowance
		// brings the first test's 200000 down to no tax.
		GregorianCalendar born = new GregorianCalendar(1950, 5, 1);
		assertEquals(new BigDecimal("0"), SalaryTaxCalculator.calculateAnnualTax(new BigDecimal("200000"), 2021, born.getTime()));
		GregorianCalendar young = new GregorianCalendar(1990, 5, 1);
		// Born 1990, the same income pays the 294 of the null-birth case.
		assertEquals(new BigDecimal("294"), SalaryTaxCalculator.calculateAnnualTax(new BigDecimal("200000"), 2021, young.getTime()));
	}
}
