/*
 * A request carrying a leave id, a status and a reject reason; fields are read through getters
 * only.
 */
package one.widebox.smartime.api.dtos;

public class ApproveLeaveRequestWrapper {
	private Long leaveId;
	private String status;
	private String rejectReason;

	public Long getLeaveId() {
		return leaveId;
	}

	public String getStatus() {
		return status;
	}

	public String getRejectReason() {
		return rejectReason;
	}
}
