/*
 * Computes banded salary tax for a year, quarter or month. calculate first cuts the salary by a
 * deduction rate that depends on the year. It then divides the annual band thresholds by the
 * number of periods and taxes the part of the salary in each band at that band's rate. Finally it
 * takes off a fixed discount and rounds up to a whole unit. From 2019, when a birth date is given,
 * the thresholds are raised for people aged 65 or older.
 */
package mo.com.widebox.jchr.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SalaryTaxCalculator
{
  /**
   * Annual lower thresholds of bands 7 to 12; a taxed salary below the first one gives zero tax.
   */
  private static final Level BASE_ANNUAL_TAX_LEVEL = new Level(new BigDecimal(
      "144000.00"), // 第七、八、九、十、十一、十二档的扣除数
      new BigDecimal("164000.00"), new BigDecimal("184000.00"), new BigDecimal(
          "224000.00"), new BigDecimal("304000.00"), new BigDecimal(
          "424000.00"));

  private static final Level RATE_LEVEL = new Level(new BigDecimal("0.07"), // 税率
      new BigDecimal("0.08"), new BigDecimal("0.09"), new BigDecimal("0.10"),
      new BigDecimal("0.11"), new BigDecimal("0.12"));
  
  private static final int SIXTY_FIVE = 65;

  // 每年增加扣减额
  private static final BigDecimal EXATR_OVER_65 = new BigDecimal("54000.00"); // 2019年

  // 每年调整扣减率
  private static final BigDecimal SUBTRACT_RATE_2019 = new BigDecimal("0.25");

  private static final BigDecimal SUBTRACT_RATE_2020 = new BigDecimal("0.30");
  
  private static final BigDecimal SUBTRACT_RATE_2021 = new BigDecimal("0.25");

  private static final BigDecimal DISCOUNT_RATE = new BigDecimal("0.30");

  /**
   * The deprecated overloads pass no birth date, so the base thresholds are used with no age-based
   * increase.
   */
  @Deprecated
  public static BigDecimal calculateMonthlyTax(BigDecimal taxedSalary,
      Integer year)
  {
    return calculate(taxedSalary, year, 12, null);
  }

  @Deprecated
  public static BigDecimal calculateQuarterlyTax(BigDecimal taxedSalary,
      Integer year)
  {
    return calculate(taxedSalary, year, 4, null);
  }

  @Deprecated
  public static BigDecimal calculateAnnualTax(BigDecimal taxedSalary,
      Integer year)
  {
    return calculate(taxedSalary, year, 1, null);
  }

  public static BigDecimal calculateMonthlyTax(BigDecimal taxedSalary,
      Integer year, Date dateOfBirth)
  {
    return calculate(taxedSalary, year, 12, dateOfBirth);
  }

  public static BigDecimal calculateQuarterlyTax(BigDecimal taxedSalary,
      Integer year, Date dateOfBirth)
  {
    return calculate(taxedSalary, year, 4, dateOfBirth);
  }

  public static BigDecimal calculateAnnualTax(BigDecimal taxedSalary,
      Integer year, Date dateOfBirth)
  {
    return calculate(taxedSalary, year, 1, dateOfBirth);
  }

  private static BigDecimal calculate(BigDecimal salary, int year,
      Integer divisor, Date dateOfBirth)
  {
    // Example for an annual salary of 200000 in 2021: the deduction is 200000 × 0.25 = 50000,
    // which leaves 150000 to be taxed.
    BigDecimal deduction = salary.multiply(getDeductionRate(year)).setScale(2,
        RoundingMode.HALF_UP);
    BigDecimal taxedSalary = salary.subtract(deduction).setScale(2,
        RoundingMode.HALF_UP);
    //应纳税级距
    Level taxLevel = getAnnualTaxLevel(year, dateOfBirth).divide(divisor);
    // 第七、八、九、十、十一、十二档的补差
    BigDecimal level7 = calculateLeveledSalary(subtract(taxedSalary,
        taxLevel.getLevel7()), subtract(taxLevel.getLevel8(),
        taxLevel.getLevel7()));
    // Each band takes the salary above its threshold, clamped between zero and the width up to the
    // next threshold; in the example band 7 gets min(6000, 20000) = 6000 and the higher bands get
    // zero.
    BigDecimal level8 = calculateLeveledSalary(subtract(taxedSalary,
        taxLevel.getLevel8()), subtract(taxLevel.getLevel9(),
        taxLevel.getLevel8()));
    BigDecimal level9 = calculateLeveledSalary(subtract(taxedSalary,
        taxLevel.getLevel9()), subtract(taxLevel.getLevel10(),
        taxLevel.getLevel9()));
    BigDecimal level10 = calculateLeveledSalary(subtract(taxedSalary,
        taxLevel.getLevel10()), subtract(taxLevel.getLevel11(),
        taxLevel.getLevel10()));
    BigDecimal level11 = calculateLeveledSalary(subtract(taxedSalary,
        taxLevel.getLevel11()), subtract(taxLevel.getLevel12(),
        taxLevel.getLevel11()));
    // The top band has no upper threshold, so it takes everything above its threshold, floored at
    // zero.
    BigDecimal level12 = subtract(taxedSalary, taxLevel.getLevel12());
    if (level12.compareTo(BigDecimal.ZERO) < 0) {
      level12 = BigDecimal.ZERO;
    }
    // 第七、八、九、十、十一、十二档各档的补差
    Level salaryLevel = new Level(level7, level8, level9, level10, level11,
        level12);
    Level rateLevel = getRateLevel();
    // 应纳税额
    BigDecimal tax = multiply(salaryLevel, rateLevel);
    // 实际纳税额
    BigDecimal discount = tax.multiply(getDiscountRate()).setScale(2,
        RoundingMode.FLOOR);
    // In the example the tax is 6000 × 0.07 = 420.00 and the discount is 126.00, so 294 is
    // returned; any fraction left after the discount is rounded up.
    return tax.subtract(discount).setScale(0, RoundingMode.CEILING);
  }

  /**
   * Returns zero for a negative amount, and otherwise the amount capped at the band width.
   */
  private static BigDecimal calculateLeveledSalary(BigDecimal original,
      BigDecimal upperBound)
  {
    return original.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : min(original,
        upperBound);
  }

  private static BigDecimal subtract(BigDecimal a, BigDecimal b)
  {
    return a.subtract(b).setScale(2, RoundingMode.HALF_UP);
  }

  private static BigDecimal min(BigDecimal a, BigDecimal b)
  {
    return a.compareTo(b) > 0 ? b : a;
  }

  /**
   * Multiplies band by band, truncating each product to four decimals and the sum to two, so this
   * rounding never raises the tax.
   */
  private static BigDecimal multiply(Level a, Level b)
  {
    BigDecimal num7 = a.getLevel7().multiply(b.getLevel7()).setScale(4,
        RoundingMode.FLOOR);
    BigDecimal num8 = a.getLevel8().multiply(b.getLevel8()).setScale(4,
        RoundingMode.FLOOR);
    BigDecimal num9 = a.getLevel9().multiply(b.getLevel9()).setScale(4,
        RoundingMode.FLOOR);
    BigDecimal num10 = a.getLevel10().multiply(b.getLevel10()).setScale(4,
        RoundingMode.FLOOR);
    BigDecimal num11 = a.getLevel11().multiply(b.getLevel11()).setScale(4,
        RoundingMode.FLOOR);
    BigDecimal num12 = a.getLevel12().multiply(b.getLevel12()).setScale(4,
        RoundingMode.FLOOR);
    return num7.add(num8).add(num9).add(num10).add(num11).add(num12).setScale(
        2, RoundingMode.FLOOR);
  }

  private static Level getAnnualTaxLevel(int year, Date dateOfBirth)
  {
    if (year < 2019 || dateOfBirth == null) {
      return BASE_ANNUAL_TAX_LEVEL;
    }
    // Age is only the difference in calendar years, so anyone born in the year 65 years earlier
    // counts as 65 for that whole year.
    int age = getAge(year, dateOfBirth);
    BigDecimal extraCut = EXATR_OVER_65;
    // In the year of turning 65, the extra 54000 is prorated over the days from the birthday to
    // the end of the year, counting the birthday itself; a birthday on day 365 of a 365-day year
    // gives 54000 × 1 / 365 = 147.95.
    if (age == SIXTY_FIVE) {
      int daysOfYear = daysOfYear(year);
      Date birthdayOfYear = increaseYears(dateOfBirth, SIXTY_FIVE);
      // 剩余的日子(含当天)
      extraCut = EXATR_OVER_65.multiply(new BigDecimal(daysOfYear + 1
          - getDayOfYear(birthdayOfYear)));
      extraCut = extraCut.divide(new BigDecimal(daysOfYear), 2,
          RoundingMode.HALF_UP);
    }
    // 年满65岁的追加扣减额
    return age < 65 ? BASE_ANNUAL_TAX_LEVEL : BASE_ANNUAL_TAX_LEVEL
        .add(extraCut);
  }

  private static Level getRateLevel()
  {
    return RATE_LEVEL;
  }

  /**
   * The rate is 0.25 up to 2019, 0.30 for 2020, and 0.25 for every later year.
   */
  private static BigDecimal getDeductionRate(int year)
  {
   if(year <2020)
     return SUBTRACT_RATE_2019;
   if(year == 2020)
     return SUBTRACT_RATE_2020;

   return SUBTRACT_RATE_2021;
  }

  private static BigDecimal getDiscountRate()
  {
    return DISCOUNT_RATE;
  }

  private static int daysOfYear(int year)
  {
    boolean leapYear = new GregorianCalendar().isLeapYear(year);
    return leapYear ? 366 : 365;
  }

  private static int getDayOfYear(Date date)
  {
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(date);
    return c.get(Calendar.DAY_OF_YEAR);
  }

  public static int getYear(Date date)
  {
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(date);
    return c.get(Calendar.YEAR);
  }

  private static int getAge(int year, Date dateOfBirth)
  {
    int yearOfBirth = getYear(dateOfBirth);
    return year - yearOfBirth;
  }

  private static Date increaseYears(Date date, Integer years)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.YEAR, years);
    return calendar.getTime();
  }

}
