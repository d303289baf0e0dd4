package mo.com.widebox.jchr.entities.enums;

/**
 * This pairs with PayrollMainType but has no ALL constant.
 */
public enum SalaryMainType
{
	/**
	 * <pre>
	 * 统计出来的常规人事资料档
	 * </pre>
	 */
	REGULAR_PAYROLL,
	/**
	 * <pre>
	 * 其它
	 * </pre>
	 */
	OTHER_PAYROLL
}
