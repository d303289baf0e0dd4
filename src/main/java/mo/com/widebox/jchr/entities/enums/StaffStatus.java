/*
 * Four staff states, ACTIVE through SEPARATED; StaffStatus2 adds a combined value.
 */
package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>员工状态</h1>
 */
public enum StaffStatus
{
	ACTIVE,PROBATION,SUSPENDED,SEPARATED
}
