/*
 * StaffStatus values with ACTIVE_AND_PROBATION placed first, so each shared ordinal is one higher.
 */
package mo.com.widebox.jchr.entities.enums;

public enum StaffStatus2
{
	ACTIVE_AND_PROBATION,ACTIVE,PROBATION,SUSPENDED,SEPARATED
}
