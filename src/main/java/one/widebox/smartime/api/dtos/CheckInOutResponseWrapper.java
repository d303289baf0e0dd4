/*
 * The answer to a check-in or check-out, giving the time both as a Date and as text; it has
 * setters only.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class CheckInOutResponseWrapper {
	private Date time;
	private String timeText;

	public void setTime(Date time) {
		this.time = time;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}
}
