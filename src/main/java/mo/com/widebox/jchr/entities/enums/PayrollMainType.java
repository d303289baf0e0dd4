package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>工资单主类型</h1>
 * <pre>
 * REGULAR
 * OTHER
 * </pre>
 */
public enum PayrollMainType
{
	/**
	 * <pre>
	 * 全部
	 * </pre>
	 */
	ALL, 
	/**
	 * <pre>
	 * 常规预支、常规
	 * </pre>
	 */
	REGULAR,
	/**
	 * <pre>
	 * 离职、离职但仍然在职、薪金
	 * </pre>
	 */
	OTHER
}
