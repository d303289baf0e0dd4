/*
 * The result of a code punch: a staff id and a time. A null staff id makes punchWithCode answer
 * with RESPONSE_8003.
 */
package one.widebox.smartime.api.dtos.scanpoint;

import java.util.Date;

public class PunchCodeResponseWrapper {
	private Long staffId;
	private Date time;

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
