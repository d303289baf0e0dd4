package mo.com.widebox.jchr.entities.enums;

/**
 * Two yes-or-no traits combine, midnight and mandatory, giving the four constants.
 */
public enum OverTimeType
{
	/**
	 * <pre>
	 * 加班
	 * </pre>
	 */
	OVERTIME,
	/**
	 * <pre>
	 * 强制加班
	 * </pre>
	 */
	MANDATORY_OVERTIME,
	/**
	 * <pre>
	 * 夜间加班
	 * </pre>
	 */
	MIDNIGHT_OVERTIME,
	/**
	 * <pre>
	 * 夜间强制加班
	 * </pre>
	 */
	MIDNIGHT_MANDATORY_OVERTIME
}
