/*
 * Two day-count choices, with CALENDAR_DAYS at ordinal 0 and THIRTY at ordinal 1.
 */
package mo.com.widebox.jchr.entities.enums;

public enum WorkingDay
{
	/**
	 * 日历天数
	 */
	CALENDAR_DAYS,
	/**
	 * 30天
	 */
	THIRTY
}
