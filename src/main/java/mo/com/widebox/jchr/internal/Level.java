/*
 * Holds six decimal amounts, one per band from 7 to 12, and applies the same arithmetic to all six
 * at once. divide and add return a new Level and leave this one unchanged, and every result is
 * scaled to two decimals with HALF_UP rounding.
 */
package mo.com.widebox.jchr.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Level
{
  private BigDecimal level7;
  private BigDecimal level8;
  private BigDecimal level9;
  private BigDecimal level10;
  private BigDecimal level11;
  private BigDecimal level12;

  public Level()
  {

  }

  public Level(BigDecimal level7, BigDecimal level8, BigDecimal level9,
      BigDecimal level10, BigDecimal level11, BigDecimal level12)
  {
    this.level7 = level7;
    this.level8 = level8;
    this.level9 = level9;
    this.level10 = level10;
    this.level11 = level11;
    this.level12 = level12;
  }

  public BigDecimal getLevel7()
  {
    return level7;
  }

  public void setLevel7(BigDecimal level7)
  {
    this.level7 = level7;
  }

  public BigDecimal getLevel8()
  {
    return level8;
  }

  public void setLevel8(BigDecimal level8)
  {
    this.level8 = level8;
  }

  public BigDecimal getLevel9()
  {
    return level9;
  }

  public void setLevel9(BigDecimal level9)
  {
    this.level9 = level9;
  }

  public BigDecimal getLevel10()
  {
    return level10;
  }

  public void setLevel10(BigDecimal level10)
  {
    this.level10 = level10;
  }

  public BigDecimal getLevel11()
  {
    return level11;
  }

  public void setLevel11(BigDecimal level11)
  {
    this.level11 = level11;
  }

  public BigDecimal getLevel12()
  {
    return level12;
  }

  public void setLevel12(BigDecimal level12)
  {
    this.level12 = level12;
  }

  /**
   * Divides every band by the same integer, e.g. 164000.00 divided by 12 gives 13666.67.
   */
  public Level divide(Integer number)
  {
    return new Level(divide(level7, number), divide(level8, number), divide(
        level9, number), divide(level10, number), divide(level11, number),
        divide(level12, number));
  }
  
  /**
   * Shifts every band up by the same amount, so the gaps between bands stay the same.
   */
  public Level add(BigDecimal number)
  {
    return new Level(add(level7, number), add(level8, number), add(
        level9, number), add(level10, number), add(level11, number),
        add(level12, number));
  }

  private BigDecimal divide(BigDecimal number, Integer integer)
  {
    // Each of the six values must be set before divide or add is called, since each one is used
    // directly in BigDecimal arithmetic.
    return number.divide(new BigDecimal(integer), 2, RoundingMode.HALF_UP);
  }

  private BigDecimal add(BigDecimal a, BigDecimal b)
  {
    BigDecimal total = a.add(b);
    // The result is rescaled to two decimals even when the inputs have a different scale.
    return total.setScale(2, RoundingMode.HALF_UP);
  }
}
