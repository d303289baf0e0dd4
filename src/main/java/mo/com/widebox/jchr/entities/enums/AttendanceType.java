package mo.com.widebox.jchr.entities.enums;

/**
 * LEAVE_AM and LEAVE_PM mark half-day leave beside whole-day LEAVE. PENDING is declared first.
 */
public enum AttendanceType
{
	/**
	 * <pre>待处理</pre>
	 */
	PENDING,
	/**
	 * <pre>正常</pre>
	 */
	NORMAL,
	/**
	 * <pre>节假日</pre>
	 */
	HOLIDAY,
	/**
	 * <pre>事假</pre>
	 */
	LEAVE,
	/**
	 * <pre>上午事假</pre>
	 */
	LEAVE_AM,
	/**
	 * <pre>下午事假</pre>
	 */
	LEAVE_PM,
	/**
	 * <pre>休息日</pre>
	 */
	DAY_OFF,
	/**
	 * <pre>免卡</pre>
	 */
	EXEMPTION,
	/**
	 * <pre>停职</pre>
	 */
	INTERDICTED;
}
