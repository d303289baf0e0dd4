/*
 * Subclasses HourLeave and overrides only the DataStatus getter, which returns the parent's value
 * unchanged.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.HourLeave;
import mo.com.widebox.jchr.entities.enums.DataStatus;

public class HourLeaveExample extends HourLeave {
	private static final long serialVersionUID = 1L;

	@Override
	public DataStatus getStatus() {
		return super.getStatus();
	}
	
	
}
