/*
 * A query filtering leave by year and status, read through getters.
 */
package one.widebox.smartime.api.dtos;

public class LeaveQueryWrapper {
	private Integer year;
	private String status;

	public Integer getYear() {
		return year;
	}

	public String getStatus() {
		return status;
	}
}
