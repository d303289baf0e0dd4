/*
 * Subtracts two nullable Integers, counting null as zero, e.g. subtract(null, 3) gives -3.
 */
package mo.com.widebox.jchr.internal;

public class IntegerHelper
{

  public static Integer subtract(Integer a, Integer b)
  {
    Integer result = new Integer(0);
    if (a != null) {
      result += a;
    }
    if (b != null) {
      result -= b;
    }
    return result;
  }
}
