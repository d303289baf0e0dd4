/*
 * Holds the time a device passes to listStaff, taken from that method's previous answer.
 */
package one.widebox.smartime.api.dtos.scanpoint;

import java.util.Date;

public class StaffRequestWrapper {
	private Date time;

	public Date getTime() {
		return time;
	}
}
