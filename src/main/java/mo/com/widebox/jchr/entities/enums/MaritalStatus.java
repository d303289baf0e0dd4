/*
 * Five marital states, with SINGLE first and DOMESTIC_PARTNERSHIP last.
 */
package mo.com.widebox.jchr.entities.enums;

public enum MaritalStatus
{
	SINGLE,MARRIED,DIVORCED,WIDOWED,DOMESTIC_PARTNERSHIP
}
