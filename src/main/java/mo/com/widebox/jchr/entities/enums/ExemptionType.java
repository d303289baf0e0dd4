package mo.com.widebox.jchr.entities.enums;

/**
 * MIDDLE exempts only part of the day, and the midday break is kept.
 */
public enum ExemptionType
{
	//全免, 部分免(有中午休息)
	ALL,MIDDLE
}
