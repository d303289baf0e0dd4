/*
 * A position is either PROBATION or REGULAR, in that order.
 */
package mo.com.widebox.jchr.entities.enums;

public enum PositionStatus
{
	PROBATION,REGULAR
}
