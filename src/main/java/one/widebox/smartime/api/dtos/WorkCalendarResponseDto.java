/*
 * One day of a work calendar: the date, its day of month, text, a roster string, a remindPoint
 * flag and an array of item texts, set through setters only. dayOfMonth is stored as given, not
 * derived from date.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class WorkCalendarResponseDto {
	private Date date;
	private Integer dayOfMonth;
	private String dateText;
	private String roster;
	private boolean remindPoint;
	private String[] items;

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDayOfMonth(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setRoster(String roster) {
		this.roster = roster;
	}

	public void setRemindPoint(boolean remindPoint) {
		this.remindPoint = remindPoint;
	}

	public void setItems(String[] items) {
		this.items = items;
	}
}
