package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>打卡记录状态</h1>
 * <pre>
 * VALID
 * INVALID
 * </pre>
 */
public enum PunchCardStatus
{
	/**
	 * There are two states: VALID at ordinal 0 and INVALID at ordinal 1.
	 */
	VALID,
	INVALID
}
