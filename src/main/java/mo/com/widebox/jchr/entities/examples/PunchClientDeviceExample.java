/*
 * Subclasses PunchClientDevice and overrides the device-id and status getters, each of which
 * returns the parent's value.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.enums.PunchClientDeviceStatus;

public class PunchClientDeviceExample extends PunchClientDevice {
	private static final long serialVersionUID = 1L;

	@Override
	public String getDeviceId() {
		return super.getDeviceId();
	}

	@Override
	public PunchClientDeviceStatus getStatus() {
		return super.getStatus();
	}

}
