/*
 * A query giving a begin time and an end time as Dates, read through getters.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class PunchCardQueryWrapper {
	private Date beginTime;
	private Date endTime;

	public Date getBeginTime() {
		return beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}
}
