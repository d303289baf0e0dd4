/*
 * Two attendance method values, AUTO and MANUAL, in declared order.
 */
package mo.com.widebox.jchr.entities.enums;

public enum AttendanceMethod
{
	AUTO,
	MANUAL;
}
