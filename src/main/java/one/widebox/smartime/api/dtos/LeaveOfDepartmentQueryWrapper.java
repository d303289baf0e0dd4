/*
 * A query narrowing a department's leave by year, month, status and leave id; fields are read
 * through getters, with no setters.
 */
package one.widebox.smartime.api.dtos;

public class LeaveOfDepartmentQueryWrapper {
	private Integer year;
	private Integer month;
	private String status;
	private Long leaveId;

	public Integer getYear() {
		return year;
	}

	public Integer getMonth() {
		return month;
	}

	public String getStatus() {
		return status;
	}

	public Long getLeaveId() {
		return leaveId;
	}
}
