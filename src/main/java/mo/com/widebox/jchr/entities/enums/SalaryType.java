/*
 * Salary basis values HOURLY, DAILY and MONTHLY, with ordinals 0 to 2.
 */
package mo.com.widebox.jchr.entities.enums;

public enum SalaryType
{
	HOURLY,DAILY,MONTHLY
}
