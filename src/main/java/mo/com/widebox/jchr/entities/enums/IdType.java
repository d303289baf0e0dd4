/*
 * Four ID type values, from PERMANENT at ordinal 0 to SPECIAL_PERMIT.
 */
package mo.com.widebox.jchr.entities.enums;

public enum IdType
{
	PERMANENT,PERMIT,TEMP,SPECIAL_PERMIT
}
