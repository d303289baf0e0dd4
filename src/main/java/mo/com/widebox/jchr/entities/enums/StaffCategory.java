/*
 * Staff category is either FULL_TIME or PART_TIME, in that order.
 */
package mo.com.widebox.jchr.entities.enums;

public enum StaffCategory
{
	FULL_TIME,PART_TIME
}
