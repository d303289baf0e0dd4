package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>打卡客户端设备状态</h1>
 * <pre>
 * PENDING(待审核)
 * ENABLED(已启用)
 * DISABLED(已禁用)
 * </pre>
 */
public enum PunchClientDeviceStatus
{
	/**
	 * PENDING is declared first, at ordinal 0, and ENABLED and DISABLED follow.
	 */
	PENDING,
	ENABLED,
	DISABLED
}
