/*
 * Four staff types: OPERATION, OFFICE, OTHER1 and OTHER2, in that order.
 */
package mo.com.widebox.jchr.entities.enums;

public enum StaffType
{
	OPERATION,OFFICE,OTHER1,OTHER2
}
