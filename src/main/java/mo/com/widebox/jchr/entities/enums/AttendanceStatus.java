/*
 * Attendance status is either NORMAL or ABNORMAL; there is no third value.
 */
package mo.com.widebox.jchr.entities.enums;

public enum AttendanceStatus
{
	NORMAL,
	ABNORMAL;
}
