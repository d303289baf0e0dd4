/*
 * Groups one day's punch cards: the day as a Date and as text, plus an array of
 * PunchCardResponseDto items. The array is stored and returned as is, not copied.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class DailyPunchCardResponseDto {
	private Date date;
	private String dateText;
	private PunchCardResponseDto[] items;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateText() {
		return dateText;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public PunchCardResponseDto[] getItems() {
		return items;
	}

	public void setItems(PunchCardResponseDto[] items) {
		this.items = items;
	}
}
