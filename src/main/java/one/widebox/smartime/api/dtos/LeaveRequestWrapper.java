/*
 * A leave application: a leave type code, begin and end dates each paired with an am/pm marker, a
 * remark and raw bytes. With getters only, its fields are set by reflection.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class LeaveRequestWrapper {
	private String leaveTypeCode;
	private Date beginDate;
	private String beginAmOrPm;
	private Date endDate;
	private String endAmOrPm;
	private String remark;
	private byte[] binary;

	public String getLeaveTypeCode() {
		return leaveTypeCode;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public String getBeginAmOrPm() {
		return beginAmOrPm;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getEndAmOrPm() {
		return endAmOrPm;
	}

	public String getRemark() {
		return remark;
	}

	public byte[] getBinary() {
		return binary;
	}
}
