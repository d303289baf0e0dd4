/*
 * One punch uploaded by a device: a staff id and the punch time, read through getters.
 */
package one.widebox.smartime.api.dtos.scanpoint;

import java.util.Date;

public class PunchCardRequestDto {
	private Long staffId;
	private Date time;

	public Long getStaffId() {
		return staffId;
	}

	public Date getTime() {
		return time;
	}
}
