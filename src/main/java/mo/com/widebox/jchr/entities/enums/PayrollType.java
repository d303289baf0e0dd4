package mo.com.widebox.jchr.entities.enums;

/**
 * Every type except REGULAR_PAYROLL and PREPAY relates to leaving employment. PayrollMainType
 * groups them as REGULAR and OTHER.
 */
public enum PayrollType
{
	
	/**
	 * <pre>
	 * 常规
	 * </pre>
	 */
	REGULAR_PAYROLL,
	
	/**
	 * <pre>
	 * 常规预支
	 * </pre>
	 */
	PREPAY,
	
	/**
	 * <pre>
	 * 离职
	 * </pre>
	 */
	RESIGN,
	
	/**
	 * <pre>
	 * 合约期满
	 * </pre>
	 */
	END_OF_CONTRACT,
	
	/**
	 * <pre>
	 * 解雇(有理由)
	 * </pre>
	 */
	TERM_W_CAUSE,
	/**
	 * <pre>
	 * 解雇(无理由)
	 * </pre>
	 */
	TERM_WO_CAUSE,
	/**
	 * <pre>
	 * 退休
	 * </pre>
	 */
	RETIREMENT,
	/**
	 * <pre>
	 * 立即终止聘用(无通知期)
	 * </pre>
	 */
	IMMEDIATE_SEPARATION,
	
	/**
	 * <pre>
	 * 离职但仍然在职
	 * </pre>
	 */
	UNPAID_INCOME
}
