/*
 * Two constants, AM and PM, with ordinals 0 and 1.
 */
package mo.com.widebox.jchr.entities.enums;

public enum AmOrPm
{
	AM,PM
}
