/*
 * Returns the system clock's current instant as a new Date on each call.
 */
package one.widebox.foggyland.tapestry5.services;

import java.util.Date;

public class TimeSupportImpl implements TimeSupport {

	@Override
	public Date getCurrentTime() {
		return new Date();
	}
}
