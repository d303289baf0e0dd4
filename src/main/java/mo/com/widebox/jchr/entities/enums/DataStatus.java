/*
 * Four data states, from SUBMITTED at ordinal 0 to CANCELLATION at ordinal 3.
 */
package mo.com.widebox.jchr.entities.enums;

public enum DataStatus
{
	SUBMITTED,REJECTED,APPROVED,CANCELLATION//已退单.已撤消(待审核)
}
