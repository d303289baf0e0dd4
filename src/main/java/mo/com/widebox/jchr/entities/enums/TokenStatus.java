package mo.com.widebox.jchr.entities.enums;

public enum TokenStatus
{
	/**
	 * There are two states: VALID at ordinal 0 and INVALID at ordinal 1.
	 */
	VALID, //有效
	INVALID//无效
}
