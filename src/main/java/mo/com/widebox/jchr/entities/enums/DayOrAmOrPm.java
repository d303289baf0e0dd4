/*
 * Three constants, DAY then AM then PM, with ordinals 0 to 2.
 */
package mo.com.widebox.jchr.entities.enums;

public enum DayOrAmOrPm
{
	DAY,AM,PM
}
