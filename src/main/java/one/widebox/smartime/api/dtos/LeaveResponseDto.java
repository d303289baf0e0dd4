/*
 * One leave as sent back: an id, then type, begin and end dates, date range, day and days text,
 * all as strings, so dates arrive already formatted. It has setters only and no getters.
 */
package one.widebox.smartime.api.dtos;

public class LeaveResponseDto {
	private Long leaveId;
	private String type;
	private String beginDate;
	private String endDate;
	private String dateRange;
	private String day;
	private String daysText;

	public void setLeaveId(Long leaveId) {
		this.leaveId = leaveId;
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
}
