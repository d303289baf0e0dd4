/*
 * Two account states, NORMAL and DISABLED, with ordinals 0 and 1.
 */
package mo.com.widebox.jchr.entities.enums;

public enum AccountStatus
{
	NORMAL,DISABLED
}
