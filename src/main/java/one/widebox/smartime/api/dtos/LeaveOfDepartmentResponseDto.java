/*
 * One leave row for a department listing, filled through setters only. It holds the leave id,
 * department, staff number and name, type, begin and end dates, date range, day and days text,
 * balance, status, remark, reject reason and attached files. Apart from the id and files, every
 * field is a String.
 */
package one.widebox.smartime.api.dtos;

public class LeaveOfDepartmentResponseDto {
	private Long leaveId;
	private String departmentName;
	private String staffNo;
	private String staffName;
	private String type;
	/**
	 * Dates, the day count and the balance are kept as strings, so any formatting happens before
	 * they are set.
	 */
	private String beginDate;
	private String endDate;
	private String dateRange;
	private String day;
	private String daysText;
	private String balance;
	private String status;
	private String remark;
	private String rejectReason;
	private LeaveFileResponseDto[] leaveFileResponseDtos;

	public void setLeaveId(Long leaveId) {
		this.leaveId = leaveId;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setDaysText(String daysText) {
		this.daysText = daysText;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	/**
	 * The array is kept as given, not copied, so later changes to it show in this object.
	 */
	public void setLeaveFileResponseDtos(LeaveFileResponseDto[] leaveFileResponseDtos) {
		this.leaveFileResponseDtos = leaveFileResponseDtos;
	}
}
