/*
 * Chainable builder that collects a time and a StaffResponseDto array for a StaffResponseWrapper.
 */
package one.widebox.smartime.api.dtos.scanpoint;

import java.util.Date;

public class StaffResponseWrapperBuilder {
	private Date time;
	private StaffResponseDto[] staffResponseDtos;

	/**
	 * Sets the time, then the array, on a new wrapper; since both setters only assign, builder and
	 * wrapper share the same Date and array objects.
	 */
	public StaffResponseWrapper create(){
		StaffResponseWrapper wrapper = new StaffResponseWrapper();
		wrapper.setTime(time);
		wrapper.setStaffResponseDtos(staffResponseDtos);

		return wrapper;
	}

	public StaffResponseWrapperBuilder setTime(final Date time) {
		this.time = time;
		return this;
	}

	public StaffResponseWrapperBuilder setStaffResponseDtos(final StaffResponseDto[] staffResponseDtos) {
		this.staffResponseDtos = staffResponseDtos;
		return this;
	}
}
