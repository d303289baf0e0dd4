/*
 * Chainable builder for a PunchCodeResponseWrapper carrying a staff id and a Date. create() copies
 * both values into a new wrapper; any value never set stays null, since both are object types.
 */
package one.widebox.smartime.api.dtos.scanpoint;

import java.util.Date;

public class PunchCodeResponseWrapperBuilder {
	private Long staffId;
	private Date time;

	public PunchCodeResponseWrapper create(){
		PunchCodeResponseWrapper wrapper = new PunchCodeResponseWrapper();
		wrapper.setStaffId(staffId);
		wrapper.setTime(time);

		return wrapper;
	}

	public PunchCodeResponseWrapperBuilder setStaffId(final Long staffId) {
		this.staffId = staffId;
		return this;
	}

	public PunchCodeResponseWrapperBuilder setTime(final Date time) {
		this.time = time;
		return this;
	}
}
