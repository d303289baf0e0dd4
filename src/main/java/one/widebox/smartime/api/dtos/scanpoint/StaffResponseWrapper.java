/*
 * Pairs a Date with a StaffResponseDto array. Date is mutable and getTime returns the stored
 * instance, so a caller changing it alters this wrapper's time.
 */
package one.widebox.smartime.api.dtos.scanpoint;

import java.util.Date;

public class StaffResponseWrapper {
	private Date time;
	private StaffResponseDto[] staffResponseDtos;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public StaffResponseDto[] getStaffResponseDtos() {
		return staffResponseDtos;
	}

	public void setStaffResponseDtos(StaffResponseDto[] staffResponseDtos) {
		this.staffResponseDtos = staffResponseDtos;

	}
}
