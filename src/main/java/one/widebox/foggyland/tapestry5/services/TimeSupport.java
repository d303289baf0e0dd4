/*
 * Supplies the current time to callers through one service.
 */
package one.widebox.foggyland.tapestry5.services;

import java.util.Date;

public interface TimeSupport {

	Date getCurrentTime();
}
