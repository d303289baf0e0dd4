/*
 * A holiday entry: the date as a Date and as text, an amOrPm value and a description, all written
 * through setters with no getters.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class HolidayResponseDto {
	private Date date;
	private String dateText;
	private String amOrPm;
	private String description;

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setAmOrPm(String amOrPm) {
		this.amOrPm = amOrPm;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
