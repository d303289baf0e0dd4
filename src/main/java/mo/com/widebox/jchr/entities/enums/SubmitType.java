package mo.com.widebox.jchr.entities.enums;

/**
 * 提交类型
 *
 */
public enum SubmitType
{
	/**
	 * SUBMIT is a plain submission, while UPDATE and CANCELLATION propose changing or voiding one.
	 */
	SUBMIT,
	//拟改单
	UPDATE,
	//拟作废
	CANCELLATION
}
