/*
 * Checks whether a millisecond timestamp lies within a given number of minutes before or after the
 * current system time.
 */
package mo.com.widebox.jchr.internal;

public class TimeStampHelper
{

  private static final long ONE_MINUTE = 1000 * 60;

  public static boolean diffLessThanFifteenMinutes(long timeStamp)
  {
    return diffLessThanInMinutes(timeStamp, 15);
  }

  public static boolean diffLessThanInMinutes(long timeStamp, int minutes)
  {
    long now = System.currentTimeMillis();
    long diff = ONE_MINUTE * minutes;
    long lo = now - diff;
    long hi = now + diff;
    // Both bounds are inclusive.
    if (lo <= timeStamp && timeStamp <= hi) {
      return true;
    }
    return false;
  }

}
