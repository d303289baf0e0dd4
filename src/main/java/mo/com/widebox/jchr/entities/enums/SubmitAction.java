package mo.com.widebox.jchr.entities.enums;

/**
 * 提交操作动作类型
 *
 */
public enum SubmitAction
{
	/**
	 * The three PAY_ actions settle payment, while the other actions save or change data.
	 */
	SAVE,
	CONFIRMED,//已确认
	UPLOAD,//上传
	ADD,//添加
	REMOVE,//移去
	PAY_BOC,//中国银行
	PAY_CHEQUE,//支票
	PAY_CASH//现金
}
