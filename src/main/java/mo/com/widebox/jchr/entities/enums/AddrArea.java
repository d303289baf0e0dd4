/*
 * Three address areas, MACAU, TAIPA and COLOANE, in declared order.
 */
package mo.com.widebox.jchr.entities.enums;

public enum AddrArea
{
	MACAU,
	TAIPA,
	COLOANE
}
