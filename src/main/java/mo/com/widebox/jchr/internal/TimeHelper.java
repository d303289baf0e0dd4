/*
 * Treats Dates as times of day. countMinutes turns one into minutes since midnight in the JVM's
 * default time zone, ignoring the date and the seconds, and the plus and minus helpers combine two
 * such values. formatHour turns a count of minutes into hours.
 */
package mo.com.widebox.jchr.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

public class TimeHelper
{
  public static final Integer ZERO = 0;

  public static int plusMinutes(Date summandDate, Date addendDate)
  {
    int summandMinute = summandDate == null ? ZERO : countMinutes(summandDate);
    int addendMinute = addendDate == null ? ZERO : countMinutes(addendDate);
    return summandMinute + addendMinute;
  }

  /**
   * Null counts as zero, and the result is negative when the minuend is the earlier time of day.
   */
  public static int minusMinutes(Date minuendDate, Date subtrahendDate)
  {
    int minuendMinute = minuendDate == null ? ZERO : countMinutes(minuendDate);
    int subtrahendMinute = subtrahendDate == null ? ZERO : countMinutes(
        subtrahendDate);
    return minuendMinute - subtrahendMinute;
  }

  public static int countMinutes(Date date)
  {
    int hour = getHourOfDay(date);
    int minute = getMinute(date);
    return hour * 60 + minute;
  }

  public static int getHourOfDay(Date date)
  {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return c.get(Calendar.HOUR_OF_DAY);
  }

  public static int getMinute(Date date)
  {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return c.get(Calendar.MINUTE);
  }

  public static BigDecimal formatHour(Integer mins)
  {
    if(mins == null ){
      return BigDecimal.ZERO;
    }
    return formatHour(new BigDecimal(mins));
  }
  
  /**
   * Truncates to two decimals, e.g. 125 minutes gives 2.08 hours; null gives zero.
   */
  public static BigDecimal formatHour(BigDecimal mins)
  {
    if(mins == null ){
      return BigDecimal.ZERO;
    }
    return  mins.divide(new BigDecimal(60), 2, RoundingMode.DOWN);
  }
}
