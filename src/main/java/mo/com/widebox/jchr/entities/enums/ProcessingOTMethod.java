package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>加班交收</h1>
 * <pre>
 * MONEY
 * TIME
 * </pre>
 */
public enum ProcessingOTMethod
{
	/**
	 * <pre>计算金钱</pre>
	 */
	MONEY,
	/**
	 * <pre>换取时间</pre>
	 */
	TIME
}
